package oracle.mds.config;

import oracle.mds.cust.CustClassList;

/**
 * One match of a cust-config: the customization classes for the documents whose names match a
 * path pattern and, optionally, whose root element has the given namespace and local name.
 */
public class CustClassListMapping
{
  public CustClassListMapping(String namePattern, String typeNamespace, String typeLocalName,
                              CustClassList custClassList)
  {
    mNamePattern = namePattern;
    mNamespace = typeNamespace;
    mLocalName = typeLocalName;
    mCustClassList = custClassList;
  }

  public String getNamePattern()
  {
    return mNamePattern;
  }

  public String getNamespace()
  {
    return mNamespace;
  }

  public String getLocalName()
  {
    return mLocalName;
  }

  public CustClassList getCustClassList()
  {
    return mCustClassList;
  }

  private final String mNamePattern;
  private final String mNamespace;
  private final String mLocalName;
  private final CustClassList mCustClassList;
}
