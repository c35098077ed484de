package oracle.mds.core;

import java.util.HashMap;
import java.util.Map;

/**
  An object representing a property name or predicate in an RDF triple. A null
  namespace can be used for a valid predicate, but XDM API only allows the
  specification of predicates for the Dublin Core namespace through this class.

  @see RDFTriple
  @see RDFTripleStore
*/
public final class Predicate
{
  ////////////////////////////////////////////////////////////////////////////
  // Public constants
  ////////////////////////////////////////////////////////////////////////////

  /**
    PREDICATE for a literal name.
  */
  public static final Predicate TITLE =
    new Predicate("title", "http://purl.org/dc/elements/1.1/");

  /**
    PREDICATE for the entity or organization most responsible for the object.
  */
  public static final Predicate CREATOR =
    new Predicate("creator", "http://purl.org/dc/elements/1.1/");

  /**
    PREDICATE for a subject heading or keywords that describes the object.
  */
  public static final Predicate SUBJECT =
    new Predicate("subject", "http://purl.org/dc/elements/1.1/");

  /**
    PREDICATE for a description of the object, e.g. abstract.
  */
  public static final Predicate DESCRIPTION =
    new Predicate("description", "http://purl.org/dc/elements/1.1/");

  /**
    PREDICATE for the entity responsible for making the object available but which is
    not responsible for its content.
  */
  public static final Predicate PUBLISHER =
    new Predicate("publisher", "http://purl.org/dc/elements/1.1/");

  /**
    PREDICATE for the entity responsible for creating a secondary
    contribution to the object.
  */
  public static final Predicate CONTRIBUTOR =
    new Predicate("contributor", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for a date associated with the object.
  */
  public static final Predicate DATE =
    new Predicate("date", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for the category of the object.

    Note: It is recommended to use terms from a controlled vocabulary, e.g.
    ITM workflow, Oracle workflow
  */
  public static final Predicate TYPE =
    new Predicate("type", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for the data type or data format of the object.

    Note: It is recommended to use terms from a controlled vocabulary, e.g.
    image/jpeg
  */
  public static final Predicate FORMAT =
    new Predicate("format", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for an unambiguous reference to the object within a given
    context.
  */
  public static final Predicate IDENTIFIER =
    new Predicate("identifier", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for a reference to a resource from which the object is
    derived.
  */
  public static final Predicate SOURCE =
    new Predicate("source", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for the language of the object, e.g. en, fr.

    Note: It is recommended to use terms from a controlled vocabulary, e.g.
    en (english), fr(francais)
  */
  public static final Predicate LANGUAGE =
    new Predicate("language", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for a reference to a related resource.
  */
  public static final Predicate RELATION =
    new Predicate("relation", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for the extent or scope of the object.

    Note: it is recommended to use the name of a geographic location.
  */
  public static final Predicate COVERAGE =
    new Predicate("coverage", "http://purl.org/dc/elements/1.1/");

  /**
    Predicate for information about the rights held in and over the object.
  */
  public static final Predicate RIGHTS =
    new Predicate("rights", "http://purl.org/dc/elements/1.1/");



  ////////////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////////////

  /* Private constructor */
  private Predicate(String name, String ns)
  {
    // The constructor is private, so instances come only from the constants above or from create.
    mPredicateName = name;
    mNameSpace = ns;
  }



  ////////////////////////////////////////////////////////////////////////////
  // Public static methods
  ////////////////////////////////////////////////////////////////////////////

  /**
    Create a <code>Predicate</code> with the given local name in the given 
    namespace.

    The predicate retrieved with this API can be used for selection criteria to
    retrieve metadata objects associated with the predicate.

    @param name name within namespace
    @param ns namespace for name
    @return a <code>Predicate</code>

    @see RDFTripleStore#listObjects(RDFTriple)
  */
  public static Predicate create(String name, String ns)
  {
    // The map is searched with the namespace:name form of the arguments. When nothing matches, a
    // new Predicate is returned on every call, and nothing is added to the map.
    Predicate ret = (Predicate)sPredicates.get(ns + ":" + name);

    if (ret == null)
      ret = new Predicate(name, ns);

    return (ret);
  }

  /**
    Get a <code>java.util.Map</code> of the standard Dublin Core predicates,
    keyed by their <code>toString()</code> form
    (<code>namespace:name</code>).  The standard Dublin Core
    properties are:
    <ul>
    <li> <b>title</b> - literal name
    <li> <b>creator</b> - entity or organization most responsible for the
      object
    <li> <b>subject</b> - subject heading or keywords that describes the object
    <li> <b>description</b> - description of the object, e.g., abstract
    <li> <b>publisher</b> - entity responsible for making the object available
       but who is not responsible for its content
    <li> <b>contributor</b> - entity responsible for making a secondary
         contribution to the object
    <li> <b>date</b> - date associated with the object
    <li> <b>type</b> - category of the object (see Note below)
    <li> <b>format</b> - data type or data format of the object (see Note
                         below)
    <li> <b>identifier</b> - unambiguous reference to the object within a given
       context
    <li> <b>source</b> - reference to a resource from which the object is
       derived
    <li> <b>language</b> - language of the object, e.g., en, fr
    <li> <b>relation</b> - reference to a related resource (either on the same
       or a different server)
    <li> <b>coverage</b> - extent or scope of the object (e.g., geographic
                           location)
    <li> <b>rights</b> - information about rights held in and over the object.
    </ul>

    Note: If a non-standard predicate name is used, the name will
    appear as is, but namespace may be <code>null</code> or a mutually
    agreed URI for a predicate schema. The namespace may be
    specified to guarantee that two predicates with the same name (but from
    different namespaces) are different. For example, you cannot really tell
    whether a property called "table" refers to a table within an HTML
    document or a table piece of furniture, but if you give the HTML
    "table" element a URI like 'http://www.w3.org/TR/REC-html40#table',
    then this gives it a name which is safe to mix with other vocabularies.

    @return a <code>java.util.Map</code> containing the Dublin Core standard
      <code>Predicate</code> objects
  */
  public static Map getDublinCorePredicates()
  {
    // Callers receive the shared static map itself, so any change they make is seen by create and
    // by every other caller.
    return (sPredicates);
  }

  /**
    Return the name of this <code>Predicate</code>.

    @return name of this <code>Predicate</code>
  */
  public String getName()
  {
    return (mPredicateName);
  }

  /**
    Return the namespace of this <code>Predicate</code>.  If a non-standard
    predicate name is used, the returned namespace value will be the namespace
    that was declared; however, the returned value may be <code>null</code> if
    a namespace was not declared when the <code>Predicate</code> was created.

    @return namespace of this <code>Predicate</code>
  */
  public String getNameSpace()
  {
    return (mNameSpace);
  }

  /**
    Return a <code>String</code> representation of this
    <code>Predicate</code>.

    @return <code>String</code> representation of this <code>Predicate</code>
  */
  public String toString()
  {
    // A null namespace prints as "null", for example "null:table".
    return (mNameSpace + ":" + mPredicateName);
  }



  ////////////////////////////////////////////////////////////////////////////
  // Class members
  ////////////////////////////////////////////////////////////////////////////

  // Predicate fields
  private String mPredicateName;
  private String mNameSpace;

  // standard Dublin Core properties
  private static HashMap sPredicates = new HashMap();

  // Static initialization
  static
  {
    // Add the Dublin Core properties to the map
    sPredicates.put(TITLE.toString(), TITLE);
    // The constants are created before this static block runs, so each key is their namespace:name
    // form, such as the Dublin Core URI followed by ":creator". All fifteen names differ, so no
    // entry overwrites another.
    sPredicates.put(CREATOR.toString(), CREATOR);
    sPredicates.put(SUBJECT.toString(), SUBJECT);
    sPredicates.put(DESCRIPTION.toString(), DESCRIPTION);
    sPredicates.put(PUBLISHER.toString(), PUBLISHER);
    sPredicates.put(CONTRIBUTOR.toString(), CONTRIBUTOR);
    sPredicates.put(DATE.toString(), DATE);
    sPredicates.put(TYPE.toString(), TYPE);
    sPredicates.put(FORMAT.toString(), FORMAT);
    sPredicates.put(IDENTIFIER.toString(), IDENTIFIER);
    sPredicates.put(SOURCE.toString(), SOURCE);
    sPredicates.put(LANGUAGE.toString(), LANGUAGE);
    sPredicates.put(RELATION.toString(), RELATION);
    sPredicates.put(COVERAGE.toString(), COVERAGE);
    sPredicates.put(RIGHTS.toString(), RIGHTS);
  }
}
