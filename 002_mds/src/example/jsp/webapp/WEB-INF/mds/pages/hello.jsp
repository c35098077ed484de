<?xml version="1.0" encoding="UTF-8"?>
<jsp:root xmlns:jsp="http://java.sun.com/JSP/Page" version="2.0">
  <html><body><p id="greeting">Hello to other containers</p></body></html>
</jsp:root>
