/*
 * Each test starts from a parsed copy of a small document in which every element except n carries
 * an id. A listener on every event type that the DOMModelDocument dispatcher supports feeds each
 * DOM edit into the shared ChangeList. instructions() passes the collected events to a
 * CustDocChangeEventProcessor and returns the serialized customization. mDoc and mList are rebuilt
 * before every test, so edits never carry over between tests.
 */
package oracle.mds.internal.update;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

import oracle.mds.core.DocumentName;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.model.dom.DOMModelDocument;
import oracle.mds.internal.model.event.ChangeEvent;
import oracle.mds.internal.model.event.ChangeEventDispatcher;
import oracle.mds.internal.model.event.ChangeEventListener;
import oracle.mds.internal.model.event.EventType;
import oracle.mds.internal.util.DOMUtil;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DOM edits become change events, the change list combines them, and the customization
 * instructions generated for each kind of edit.
 */
public class CustInstructionGenTest
{
  private Document mDoc;
  private ChangeList mList;

  @Before
  public void setUp() throws Exception
  {
    // Only n lacks an id, so it is the one element that no instruction can name; the two failure
    // tests edit it.
    mDoc = DOMUtil.parse(new InputSource(new StringReader(
      "<r id='r'><a id='a' x='1'/><b id='b'/><c id='c'>one</c><n/></r>")));
    mList = new ChangeList();
    // The listener is added once for each supported type, so every kind of mutation reaches
    // mList.addEvent. Events are merged there, for example an insert followed by a delete of the
    // same node.
    ChangeEventDispatcher d = new DOMModelDocument(mDoc).getChangeEventDispatcher();
    ChangeEventListener l = new ChangeEventListener()
    {
      public void handleChangeEvent(ChangeEvent e)
      {
        mList.addEvent(e);
      }
    };
    for (Object t : d.getSupportedChangeEventTypes())
    {
      d.addChangeEventListener((EventType) t, l);
    }
  }

  private String instructions() throws Exception
  {
    // The first name is the customization document to generate and the second is the base document
    // it customizes. process must run before getUpdateDocument holds the instructions.
    CustDocChangeEventProcessor p = new CustDocChangeEventProcessor(
      DocumentName.create("/p/mdssys/cust/site/s1/d.xml.xml"), DocumentName.create("/p/d.xml"));
    p.process((ChangeEvent[]) toArray());
    StringWriter w = new StringWriter();
    DOMUtil.writeDocToStream(p.getUpdateDocument().getDocument(), new StreamResult(w));
    String s = w.toString();
    // Drops everything before the customization root, such as an XML declaration. If the root were
    // missing, indexOf would give -1 and substring would throw.
    return s.substring(s.indexOf("<customization"));
  }

  private ChangeEvent[] toArray()
  {
    // The array is sized from mList.size(), so the loop relies on the iterator yielding exactly
    // that many events.
    ChangeEvent[] a = new ChangeEvent[mList.size()];
    java.util.Iterator it = mList.getChangeEvents();
    for (int i = 0; it.hasNext(); i++)
    {
      a[i] = (ChangeEvent) it.next();
    }
    return a;
  }

  private Element el(String id)
  {
    // Scans only elements attached to the tree, in document order, and returns the first match or
    // null. A removed element cannot be found this way, which is why the move test keeps its own
    // reference.
    org.w3c.dom.NodeList all = mDoc.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++)
    {
      if (id.equals(((Element) all.item(i)).getAttribute("id")))
      {
        return (Element) all.item(i);
      }
    }
    return null;
  }

  @Test
  public void eachEditKind() throws Exception
  {
    el("a").setAttribute("x", "2");
    el("a").setAttribute("y", "3");
    el("a").removeAttribute("x");
    Element ins = mDoc.createElement("i");
    ins.setAttribute("id", "i");
    // i lands between a and b, so the insert is anchored after a, the previous sibling that has an
    // id.
    el("r").insertBefore(ins, el("b"));
    // A replace naming b with no content expresses the deletion of b.
    el("r").removeChild(el("b"));
    el("c").getFirstChild().setNodeValue("two");
    String s = instructions();
    assertTrue(s, s.contains("<insert after=\"a\"><i id=\"i\" xmlns=\"\"/></insert>"));
    assertTrue(s, s.contains("<replace node=\"b\"/>"));
    assertTrue(s, s.contains("<replace node=\"c/text()\">two</replace>"));
    // both attribute changes of a go into one modify, the earlier change of x is dropped
    assertTrue(s, s.contains("<modify element=\"a\"><attribute name=\"y\" value=\"3\"/>" +
                             "<removeAttribute name=\"x\"/></modify>"));
  }

  @Test
  public void removeThenInsertIsMove() throws Exception
  {
    Element a = el("a");
    el("r").removeChild(a);
    el("r").appendChild(a);
    // The removal and the re-append of the same node merge into a single event.
    assertEquals(1, mList.size());
    String s = instructions();
    // the new previous sibling n has no id, so the move names the parent
    assertTrue(s, s.contains("<move node=\"a\" parent=\"r\"/>"));
  }

  @Test
  public void insertBeforeOfAttachedNodeIsMove() throws Exception
  {
    // c is still attached, so insertBefore detaches it and reinserts it; the result is a move
    // rather than an insert. Either attribute order is accepted.
    el("r").insertBefore(el("c"), el("a"));
    String s = instructions();
    assertTrue(s, s.contains("<move before=\"a\" node=\"c\"/>") ||
                  s.contains("<move node=\"c\" before=\"a\"/>"));
  }

  @Test
  public void insertThenDeleteCancelsOut() throws Exception
  {
    Element e = mDoc.createElement("e");
    e.setAttribute("id", "e");
    el("r").appendChild(e);
    el("r").removeChild(e);
    // The list ends up empty, so nothing would reach the processor.
    assertEquals(0, mList.size());
  }

  @Test
  public void editOfElementWithoutIdFails() throws Exception
  {
    ((Element) mDoc.getElementsByTagName("n").item(0)).setAttribute("q", "1");
    // An attribute change on the id-less n can only be addressed by a path, and processing rejects
    // it with the key checked below.
    try
    {
      instructions();
      fail();
    }
    catch (MDSRuntimeException e)
    {
      assertEquals("XPATH_SUPPORT_NOT_IN_PLACE", e.getErrorMsgKey());
    }
  }

  @Test
  public void deleteOfElementWithoutIdFails() throws Exception
  {
    // Deleting the id-less n fails in the same way as editing it.
    el("r").removeChild(mDoc.getElementsByTagName("n").item(0));
    try
    {
      instructions();
      fail();
    }
    catch (MDSRuntimeException e)
    {
      assertEquals("XPATH_SUPPORT_NOT_IN_PLACE", e.getErrorMsgKey());
    }
  }
}
