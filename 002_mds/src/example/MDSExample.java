import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.bali.xml.grammar.ElementDef;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.Predicate;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CacheHint;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.query.NameCondition;
import oracle.mds.query.Query;
import oracle.mds.query.SearchResult;

/**
 * Example of the MDS library: loads an mds-config, reads /mysite/page.xml with the customization
 * layers of the groups "staff" and "admin" and the French translation applied, prints it, its type
 * and extended metadata, and lists the documents of the store. Run from the repository root (see
 * README.md).
 */
public class MDSExample
{
  /**
   * Customization class of the layer "group": its values are the session property "groups", a
   * comma-separated list applied in order.
   */
  public static class GroupCC extends CustomizationClass
  {
    public String getName()
    {
      return "group";
    }

    public CacheHint getCacheHint()
    {
      return CacheHint.USER;
    }

    public String[] getValue(RestrictedSession session, MetadataObject mo)
    {
      String groups = (String)session.getProperty("groups");
      return (groups == null) ? null : groups.split(",");
    }
  }

  public static void main(String[] args) throws Exception
  {
    // the cust-config's classes are loaded through the context class loader
    Thread.currentThread().setContextClassLoader(MDSExample.class.getClassLoader());
    String configPath = (args.length > 0) ? args[0] : "002_mds/src/example/mds-config.xml";
    MDSConfig config = new MDSConfig(new File(configPath).toURI().toURL());

    MDSInstance mds = MDSInstance.getOrCreateInstance("example", config);
    MDSSession session = mds.createSession(IsolationLevel.READ_COMMITTED, Locale.FRENCH, null, null);
    session.setProperty("groups", "staff,admin");

    MetadataObject mo = session.getMetadataObject("/mysite/page.xml");
    Transformer out = TransformerFactory.newInstance().newTransformer();
    out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    out.transform(new DOMSource(mo.getDocument()), new StreamResult(System.out));
    System.out.println();

    ElementDef type = mo.getTypeDef();
    System.out.println("type: {" + mo.getTypeNamespaceURI() + "}" + mo.getTypeQName() +
                       ", schema element " + ((type == null) ? null : type.getName()));
    System.out.println("title: " + mo.getExtendedMetadata().getValue(Predicate.TITLE));

    Query query = Query.create(mds, new NameCondition("/mysite", "%"), false);
    for (Iterator it = query.listDocuments(); it.hasNext(); )
    {
      System.out.println("stored: " + ((SearchResult)it.next()).getDocumentName().getAbsoluteName());
    }
    query.close();
    MDSInstance.releaseInstance("example");
  }
}
