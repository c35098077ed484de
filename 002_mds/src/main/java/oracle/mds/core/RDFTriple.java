package oracle.mds.core;

/**
  An RDF Subject/Predicate/Value object for use in an <code>RDFTripleStore</code>
  search.

  @instance

  @see RDFTripleStore
*/
public final class RDFTriple
{
  /**
    Create a new RDF triple object consisting of the object <code>subject</code>, the
    predicate <code>predicate</code>, and the metadata object <code>value</code>.
    @param subject <code>MDSReference</code> of the subject
    @param predicate Predicate
    @param value metadata object
    @return an <code>RDFTriple</code> with the given subject-predicate-object values
  */
  public static RDFTriple create(
    MDSReference subject,
    Predicate predicate,
    Object value)
  {
    // Arguments are stored as given, with no null checks.
    return (new RDFTriple(subject, predicate, value));
  }

  /**
    Return the predicate or property name.

    @return predicate assigned to this object
  */
  public Predicate getPredicate()
  {
    return (mPredicate);
  }

  /**
    Return the reference of the metadata object to be annotated.

    @return reference of the object the annotation is about
  */
  public MDSReference getSubject()
  {
    return (mSubject);
  }

  /**
    Return the value associated with the annotation.

    @return value associated with the annotation
  */
  public Object getValue()
  {
    return (mValue);
  }

  /**
    Set the literal value associated with the annotation.

    @param value value associated with the annotation
  */
  public void setValue(Object value)
  {
    // Only the value can change after creation. The subject and predicate stay fixed.
    mValue = value;
  }

  /**
    Get a <code>String</code> representation of this RDF triple.
    @return String containing annotation content
  */
  public String toString()
  {
    // Every part is dereferenced, so a null subject, predicate or value makes toString throw
    // NullPointerException. The output looks like "<subject::ns:name::value>".
    return ("<" + getSubject().getAbsoluteReference() + "::" + getPredicate().toString() +
            "::" + getValue().toString() + ">");
  }


  ////////////////////////////////////////////////////////////////////////////
  // Private constructor
  ////////////////////////////////////////////////////////////////////////////

  /* Private constructor */
  private RDFTriple(MDSReference subject, Predicate predicate, Object value)
  {
    mSubject = subject;
    mPredicate = predicate;
    mValue = value;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Private members
  ////////////////////////////////////////////////////////////////////////////

  private MDSReference mSubject;
  private Predicate mPredicate;
  private Object mValue;
}
