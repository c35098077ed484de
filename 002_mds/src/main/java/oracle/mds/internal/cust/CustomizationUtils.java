package oracle.mds.internal.cust;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.DocumentName;
import oracle.mds.core.MOName;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ReferenceException;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.util.NamingUtil;

public final class CustomizationUtils
{
  private CustomizationUtils()
  {
  }

  /**
   * Returns the layers of a customization class for a metadata object, in the order of the
   * class's layer values, or null when the class gives no value. The customization document of
   * value v of layer L for /p/doc.xml is /p/mdssys/cust/L/v/doc_xml.xml.
   */
  public static Iterator getCLIterator(RestrictedSession session, MetadataObject baseMO,
                                       CustomizationClass custClass)
  {
    String[] values = custClass.getValue(session, baseMO);
    if ((values == null) || (values.length == 0))
    {
      return null;
    }

    MOName moName = baseMO.getReference().getMOName();
    String pkg = moName.getPackageName();
    if (!pkg.endsWith("/"))
    {
      pkg = pkg + "/";
    }
    String localName = NamingUtil.generateCustDocLocalName(moName);
    List layers = new ArrayList(values.length);
    try
    {
      for (int i = 0; i < values.length; i++)
      {
        DocumentName ref = DocumentName.create(pkg + "mdssys/cust/" + custClass.getName() + "/" +
                                               values[i] + "/" + localName);
        layers.add(new CustomizationLayer(ref, custClass.getCacheHint()));
      }
    }
    catch (ReferenceException e)
    {
      throw new MDSRuntimeException(e);
    }
    return layers.iterator();
  }
}
