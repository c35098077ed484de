package oracle.mds.persistence;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import oracle.mds.config.MetadataStoreConfig;
import oracle.mds.core.DocumentName;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.net.MDSURLStreamHandler;
import oracle.mds.internal.util.MDSLogger;
import oracle.mds.util.MessageFormatResource;

/**
  This is the base class for all metadata storage backends.
  <p>
  Metadata storage backends are implementations of the MDS persistence SPI,
  which allows interoperability between custom persistence implementations and
  MDS.  Backend implementations are dynamically configured and loaded by MDS.
  <p>
  Custom implementations must extend this base class <code>MetadataStore</code>,
  and concrete classes extending this abstract class must implement all abstract
  methods.
  <p>
  <h2>The Implementation's Constructor</h2>
  It is required that every sub-class of this base class implement a <b>public</b>
  constructor that takes a single argument, a <code>Map</code>.
  This single argument constructor will be used by MDS to configure MetadataStore
  instances.
  <p>
  The <code>Map</code> passed to the constructor is obtained directly from the configuration
  of the <code>MetadataStore</code> (see for example the configuration type
  <code>oracle.mds.config.ClassPathMetadataStoreConfig</code>to configure a class path metadata store).
  <p>
  Entries in this <code>Map</code> are essentially <code>Property</code>s: keys
  in this <code>Map</code> are of type <code>String</code> and their values
  are also of type <code>String</code>.  Example of an entry in this <code>Map</code>
  follows
  <p>
  <pre>
  {key='partition-id', value='1'}
  </pre>
  <h2>Document Names vs URLs</h2>
  <p>
  <code>MetadataStore</code>s bridges named resources names to resources URLs.
  At a logical level, named resource represent documents, which may be
  persisted and retrieved using a <code>MetadataStore</code>.  The logical name of a document
  which is used to store and retrieve it from a <code>MetadataStore</code> (
  typically a URI ). However, at a lower level we need a URL to represent
  this document, for purposes such as using it as an entity reference, fetching
  it using a URLConnection and so on.
  <p>
  Custom implementations need to transform, at demand, document names into URLs.
  They also must be able to determine, given a particular URL, the document name
  that it indicates.
  <p>
  Structural representation of metadata resources are represented by DOM
  <code>Document</code>s or by XML resources represented using a Java
  <code>Reader</code>.
  <p>
  <h2>Mandatory Methods and Post Conditions</h2>
  <p>
  The following methods must be implemented and are of paramount interest.
  <p>
  <code>MetadataStore</code>s must implement <code>MetadataStore.getConnection()</code>
  (which provides a connection with the underlying storage).
  <p>
  Other mandatory methods are <code>MetadataStore.toString()</code>,
  <code>MetadataStore.equals()</code>,  <code>MetadataStore.hashCode()</code>.
  <p>
  All implementations must be thread-safe.
  <p>
  <h2>Connection Best Practices</h2>
    The model defines the encapsulation of all connection resources into a
    <code>MetadataStoreConnection</code> interface. Acquiring this
    <code>MetadataStoreConnection</code> thus will imply acquiring the
    resources, and release of the <code>MetadataStoreConnection</code> will
    imply release of the same.
    <p>
    One could implement the <code>MetadataStore.getConnection()</code> in any of
    2 ways:
    <ol>
    <li>
      Lease a connection from a pool of available connections (failing this,
      creates a new connection).<br>
      This allows substantially faster connection resoruce acquisition for
      connections and is preferred when your host system has reasonable support
      for connection pools.
      <ol>
        <li><code>MetadataStore.getConnection()</code> most commonly originates from this
            <code>MetadataStore.getConnection()</code> implementation.</li>
        <li><code>MetadataStoreConnection.close()</code> just returns the
            connection to the pool of available connections, if needed with a
            rollback.</li>
      </ol>
    <li>
      Create a new connection to the database.<br>
      This implementation is simply faster and better suited to environments
      where the host system lacks support for connection pools.
      <ol>
        <li><code>MetadataStore.getConnection()</code> simply gets a new connection
            from a <code>DataSource</code> or a <code>Factory</code>.</li>
        <li><code>MetadataStoreConnection.close()</code> simply closes the connection,
            thus releasing resources.</li>
      </ol>
    </ol>
    <p>
    You need to weigh the advantages/disadvantages before selecting either of
    the above techniques.
    <p>
    Finally, a best practice recommendation to be followed by
    <code>MetadataStore</code> extenders is the <b>(a)</b> acquire the
    connection on demand (i.e. in the
    <code>MetadataStoreConnection.readDocument()</code> and
    <code>MetadataStoreConnection.saveDocument()</code> and release it shortly
    thereafter <b>(b)</b> implement a connection pool and <b>(c)</b> associate
    the state of a <code>MetadataStoreConnection</code> as the client interacts
    with a state automaton, thus ensuring that the state of a
    <code>MetadataStoreConnection.</code> is well defined at all times.
 */
public abstract class MetadataStore
{


  /**
     All implementations of this class must provide a public constructor taking as
     only argument a <code>Map</code>.
     All entries in this map are of type <code>java.lang.String</code>.
     It is recommended that custom construction-time logic and initialization is
     put in this constructor.
     @param writable True if this metadata store is to be writeable.
   */
  public MetadataStore(boolean writable)
  {
    // Subclasses pass the flag up from their Map constructor. It cannot change afterwards, because
    // the field is private and has no setter.
    mWritable = writable;
  }


  /**
     Return a new instance of <code>MetadataStore</code> according to the specified
     configuration.
     @param config The required metadata store configuration.
     @throws oracle.mds.exception.MDSException If an error (specified by another nested exception, if necessary)
                                    occurs.
     @return A valid <code>MetadataStore</code> instance.
   */
  public static MetadataStore create(MetadataStoreConfig config)
    throws MDSException
  {

    MetadataStore instance = null;
    java.lang.Class cls = null;

    // obtain the constructor parameters through the config object.
    Map params = config.getProperties();

    String impl = config.getClassName();

    // Validate properties values (non-null and non-empty).
    Iterator iter = params.keySet().iterator();
    // Every value must be a non-empty String before the class is even loaded. A key or value of
    // another type fails with ClassCastException.
    while (iter.hasNext())
    {
      String key = (String) iter.next();
      String value = (String) params.get(key);
      if (value == null)
        throw new MDSException("ERROR_MISSING_PROPERTY_VALUE",
                                new Object[]{key});
      // Empty is checked separately from null so the message says which case occurred.
      if (value.equals(""))
        throw new MDSException("ERROR_EMPTY_PROPERTY_VALUE",
                               new Object[]{key});
    }

    // Check class name
    try
    {
      // The single-argument forName resolves through the class loader of MetadataStore, so the
      // implementation class must be visible to it.
      cls = java.lang.Class.forName(impl);
    }
    catch (ClassNotFoundException e)
    {
      throw new MDSException(
        "ERROR_INVALID_PROPERTY_VALUE",
        new Object[] { impl, "class-name" });
    }

    try
    {
      if (cls != null)
      {
        Constructor constr=null;
        // The implementation needs a public constructor taking exactly a Map. getConstructor finds
        // only public ones, and a missing one lands in the catch below.
        constr  = cls.getConstructor (Map.class);
        Object[] pParams = new Object[] { params };
        instance = (MetadataStore) constr.newInstance (pParams);
      }
    }
    catch (Exception e)
    {
      // Reflection wraps an exception thrown by the constructor in InvocationTargetException. Its
      // cause is unwrapped so that an MDSException from the constructor reaches the caller
      // unchanged, while anything else is wrapped with the class name.
      Exception cause = (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
      // If cause is MDSException then throw
      if ( cause instanceof MDSException )
        throw (MDSException) cause;
      throw new MDSException(cause, "ERROR_INSTANTIATION_STORE",
                          new Object[]{impl});
    }

    return instance;
  }


  /** Return the connection resources required to operate on this metadata store.
      It is very rare that direct access to the database is needed
      from MDS applications.  Use of the <code>MetadataStore</code>
      interfaces is preferred, when available for the requested
      operation.
      <p>
      Creating a connection is typically much more expensive than
      actually using that connection to get actual data.
      Developers are strongly encouraged to share connection resources
      across calls.
      <p>
      Pay close attention to ensure that connections are not left
      open inadvertently, which can result in resource leaks.
      <p>
      <h2>Connection Best Practices</h2>
      The model defines the encapsulation of all connection resources
      into a <code>MetadataStoreConnection</code> interface.
      Acquiring this <code>MetadataStoreConnection</code> thus will
      imply acquiring the resources, and release of the
      <code>MetadataStoreConnection</code> will imply release of the same.
      <p>
      One could implement the <code>MetadataStore.getConnection()</code> in
      any of 2 ways:
      <ol>
      <li>Lease a connection from a pool of available connections
        (failing this, creates a new connection).<br>
        This allows substantially faster connection resource
        acquisition for connections and is preferred when your host
        system has reasonable support for connection pools.
        <ol>
          <li><code>MetadataStore.getConnection()</code> most
              commonly originates from this
              <code>MetadataStore.getConnection()</code>
              implementation.</li>
          <li><code>MetadataStoreConnection.close()</code> just
            returns the connection to the pool of available
            connections, if needed with a rollback.</li>
        </ol>
      <li>Create a new connection to the database.<br>
        This implementation is simply faster and better suited to
        environments where the host system lacks support for connection
        pools.
        <ol>
          <li><code>MetadataStore.getConnection()</code> simply gets a
            new connection from a DataSource or a Factory.</li>
          <li><code>MetadataStoreConnection.close()</code> simply
            closes the connection, thus releasing resources.</li>
        </ol>
      </ol>
      <p>
      You need to weigh the advantages/disadvantages before selecting
      either of the above techniques.
      <p>
      Finally, a best practice recommendation to be followed by
      <code>MetadataStore</code> extenders is the <b>(a)</b> acquire
      the connection on demand (i.e. in the
      <code>MetadataStoreConnection.readDocument()</code> and
      <code>MetadataStoreConnection.saveDocument()</code> and release it
      shortly thereafter <b>(b)</b> implement a connection pool and
      <b>(c)</b> associate the state of a
      <code>MetadataStoreConnection</code> as the client interacts with
      a state automaton, thus ensuring that the state of a
      <code>MetadataStoreConnection.</code> is well defined at all
      times.
      @return The connection resources to use with this store.
      @throws oracle.mds.persistence.MDSIOException if connection cannot be established.
   */
  public abstract MetadataStoreConnection getConnection() 
    throws MDSIOException;


  /** Get the persistence manager associated with this metadata store.
      @return The persistence manager used by this store.
    */
  public PManager getPManager()
  {
    // Null until a PManager registers this store.
    return mPManager;
  }

  
  /**
     Return writable state of this metadata store.
     @return True if this metadata store is writeable or false if it is read-only.
   */
  public final boolean isWritable()
  {
    // Final, so subclasses cannot report a writability different from the one given to the
    // constructor.
    return mWritable;
  }


  /**
     Smart implementation of toString().<br>
     The default implementation of this method will return the end of the canonical
     class name, without the parents: a class name of
     com.acme.persistence.MyMDSStore will thus return MyMDSStore.<br>
     Its primary use is for usage within logger implementations.
     @return The class name, without the parents.
   */
  public String toString()
  {
    // Example: "com.acme.persistence.MyMDSStore" gives "MyMDSStore". A name with no dot gives
    // lastIndexOf -1, plus 1 is 0, so the whole name is returned. Nested classes keep their "$"
    // part.
    String className = getClass().getName();
    return className.substring(className.lastIndexOf(".") + 1);
  }


  /**
    Extract a DocumentName from a given URL.
    This method is a helper that is delegated to by custom implementations,
    since by default, MetadataStore can only deal with MDS URLs as defined by <code>getURL(..)</code>.
    <P>
    Custom implementations that support other URL protocols should override this method.
    @param url The URL converted to a DocumentName
    @return The document name if the url was a valid MDS storage URL, null otherwise.
  */
  protected DocumentName getDocumentName(URL url)
  {
    // Only "mds" URLs are recognised here. Any other protocol gives null, as does a name that
    // DocumentName rejects.
    final String protocol = url.getProtocol();

    if (protocol.equals(MDS_URL_PROTOCOL))
    {
      final String file = url.getFile();
      // getURL builds the file part as "/" + hashCode + absolute name. The search starts at index
      // 1 to skip the leading slash and find the one after the hash code. Example:
      // "/12345/a/b.xml" gives pos 6 and the name "/a/b.xml".
      int pos           = file.indexOf ("/", 1);

      try
      {
        // The hash code is dropped, so this base version accepts an mds URL built by any store.
        return DocumentName.create (file.substring (pos));
      }
      catch (ReferenceException exc)
      {
        return null;
      }
    }
    
    return null;
  }



  /**
     Returns an instance of the MDS logger for use by implementations.
     @return The MDS logger.
   */
  final protected Logger getLogger()
  {
    // Final, so implementations share the MDS logger instead of supplying their own.
    return MDSLogger.getLogger ();
  }


  /**
     Creates an MDS URL for the document, using an <code>MDSURLStreamHandler</code>
     as its URL handler.
     @param doc The <code>PDocument</code> for which to return a URL.
     @throws java.net.MalformedURLException if the document name is invalid
     @return The URL corresponding to the document <code>doc</code>.
   */
  protected URL getURL(PDocument doc) throws MalformedURLException
  {
    // The file part is "/" + this store's hash code + the absolute document name.
    String aname = doc.getDocumentName().getAbsoluteName();
    // Example: hash code 12345 and document "/a/b.xml" give "/12345/a/b.xml", the shape
    // getDocumentName parses. A negative hash code adds a minus sign but no slash, so parsing
    // still works.
    String file  = new StringBuffer("/").append(hashCode()).append(aname)
                                        .toString();
    
    MDSURLStreamHandler handler = new MDSURLStreamHandler(doc);
    // Because the handler is passed directly, the "mds" protocol needs no global URL handler
    // registration. The host is null and port -1 means none.
    URL url = new URL(MDS_URL_PROTOCOL, null, -1, file, handler);
    
    return url;
  }
  
  
  /**
   * Package-private; PManager calls it when it registers the store. A delegating store overrides
   * it to reach the delegatee.
   */
  void setPManager(PManager pm)
  {
    mPManager = pm;
  }
  
  
  // The persistence manager associated with the store.
  private PManager mPManager;

  // Set from constructor
  private boolean mWritable;

  // message resource for resource bundle access
  protected static MessageFormatResource sMsgResource =
    new MessageFormatResource("oracle.mds.internal.MDSMessages");


  /**
     The protocol under which all backing stores are accessed using MDS URLs.<br>
     This value is "mds".
   */
  public static final String MDS_URL_PROTOCOL = "mds";
}
