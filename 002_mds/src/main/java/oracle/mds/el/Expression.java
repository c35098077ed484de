/*
 * Wraps a parsed JSP EL expression with its source text and a target Class, and evaluates it
 * against a VariableResolver. getValue first evaluates the parsed expression. If that throws
 * ELException, it re-parses the source text as a String-typed expression and converts the
 * resulting text itself: to a Class through ClassCache, or through DatatypeConversion when a
 * builtin type name was given, and otherwise rethrows. ELException and ClassNotFoundException
 * leaving getValue are wrapped in MDSRuntimeException. setValue needs the wrapped expression to be
 * an OracleExpression.
 */
package oracle.mds.el;

import java.util.ArrayList;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

import oracle.jsp.el.OracleExpression;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.el.ELUtils;
import oracle.mds.internal.util.ClassCache;
import oracle.mds.internal.util.DatatypeConversion;

public  class  Expression  {

    private javax.servlet.jsp.el.Expression mExpression;
    private String mExprString;
    /**
     * Target type of the value; getValue compares it by identity with the Class objects for
     * java.lang.Class and java.util.ArrayList to pick a conversion.
     */
    private Class mClass;

    // colleciton builtin e.g. xsd:string
    private String mBuiltin; 


    // lazily loaded class objects
    static Class arrayListClass;
    /**
     * These two fields are filled on first use inside getValue and reused after that.
     */
    static Class classClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which lets
     * the call sit inside the conditional expressions in getValue.
     */
    static Class loadClass( String s )
    {
        try{
           return( Class.forName( s ) );
        }
        catch ( ClassNotFoundException e ) {
           throw new NoClassDefFoundError( e.getMessage() );
        }
    }




    public Expression( String exprString, javax.servlet.jsp.el.Expression expression, Class c )
    {
       mExpression = expression;
       mExprString = exprString;
       mClass = c;
       mBuiltin = null;
    }
    /**
     * builtinQName (such as xsd:string) is only used by getValue's fallback path; the
     * three-argument constructor leaves it null, so that path rethrows unless the target type is
     * Class.
     */
    public Expression( String exprString, javax.servlet.jsp.el.Expression expression, 
                       Class c, String builtinQName )

    {
       this( exprString, expression, c);
       mBuiltin = builtinQName;
    }

    /**
     *  Gets the value of the expression.
     *
     *  @param  resolver  the variable resolver
     *  @return    the value of the expression.
     */
    public Object getValue( VariableResolver resolver )

    {
        try {
            Object value = null;
            try {
               // Could be an expression or simple string.
               value = mExpression.evaluate( resolver );
            }
            catch (ELException e) {
                // re-parse the expression string as a plain string value
                // and evaluate that
                Expression el = ELUtils.parseExpression( mExprString, mExprString.getClass() );
                // The fallback expression is typed as String, so value here is the raw text, which
                // the branches below convert to mClass.
                value = el.mExpression.evaluate( resolver );
                                
                // Text that still begins with "${" is returned as is, with no conversion to
                // mClass.
                if (value != null && value.toString().startsWith("${"))
                {
                    return value;
                }
                else
                {
                    // For a Class target the text is taken as a class name and loaded through
                    // ClassCache; a ClassNotFoundException from that is wrapped in the outer
                    // catch.
                    if (mClass == (classClass == null ? (classClass = loadClass("java.lang.Class")) : classClass))
                        return  ClassCache.getClass( (String)value);
                    else
                    {
                        if ( mBuiltin != null)
                        {
                            // list type: split on whitespace and convert each element
                            if ( mClass == (arrayListClass == null ?
                            (arrayListClass = loadClass("java.util.ArrayList")) :
                                                   arrayListClass) )
                            {
                                // List target: "a b  c" splits on runs of whitespace into three
                                // tokens, and getSimpleTypeValue converts each one using mBuiltin.
                                String  stringValue =  value.toString();
                                // multiple elements
                                String[] splitStringArray = stringValue.split("\\s+");

                                ArrayList arrayList = new ArrayList(splitStringArray.length);
                                for (int i = 0; i < splitStringArray.length; i++)
                                {
                                    Object  objectValue = DatatypeConversion.getSimpleTypeValue(mBuiltin,
                                                                                        splitStringArray[i]);
                                    // A converted token that is itself an ArrayList has its
                                    // elements appended one by one; any other result is inserted
                                    // at index i.
                                    if ( objectValue.getClass() == (arrayListClass == null ?
                                     (arrayListClass = loadClass("java.util.ArrayList")) :
                                                            arrayListClass) )
                                     arrayList.addAll( (ArrayList)objectValue ); 
                                    else
                                    arrayList.add(i, objectValue);
                                }
                                return arrayList;
                            }
                            else // single element
                                  return  DatatypeConversion.getSimpleTypeValue(mBuiltin, 
                                                                                  value.toString());

                        }
                        else
                             throw  e;
                    }
                }
            }
            // Reached only when the first evaluation succeeded, so the value is returned exactly
            // as the EL implementation produced it.
            return value;
        } catch ( ELException e ) {
             throw new MDSRuntimeException(e); 
        }
        catch (ClassNotFoundException cfe) {

            throw new MDSRuntimeException(cfe);
        }

    }

    /**
     *  Sets the value of the expression.
     *
     *  @param  resolver  the variable resolver
     *  @param  value     the new value.
     *  @throws MDSRuntimeException 
     */    
    public void setValue (VariableResolver resolver, Object value){
         
        // The cast needs an OracleExpression; any other implementation fails with a
        // ClassCastException, which is not wrapped.
        try {
            ((OracleExpression)mExpression).setValue( resolver, value );
        }
        catch ( ELException e )
        {
             throw new MDSRuntimeException(e); 
        }
    }

               
    public String toString()
    {
        // Returns the unevaluated source text.
        return mExprString;
    }
}
