/*
 * Resolves EL variables for MDS. The name "mds" resolves to the resolver's whole map, whose only
 * entry is "value" mapped to a ResolverMap. Other names are looked up in the same map, so "value"
 * also resolves directly. ResolverMap.get parses a key of the form reference#localref/@attribute,
 * loads the metadata object through the session, goes down to the referenced element and returns
 * the attribute's value. Malformed keys and failed lookups surface as MDSRuntimeException wrapping
 * InvalidReferenceException, MetadataNotFoundException or ReferenceException.
 */
package oracle.mds.el;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

import oracle.mds.core.InvalidReferenceException;
import oracle.mds.core.LocalReference;
import oracle.mds.core.MDSReference;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ReferenceException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.melement.MElement;

public class  MDSResolver implements VariableResolver {

    private MDSSession mSession;
    private Map mMap = new HashMap();
    private static final String XMLNS_STR = "xmlns(";

    public MDSResolver( MDSSession session)
    {
        mSession = session;

        // The ResolverMap keeps this resolver so that its get can reach mSession.
        Map map = new ResolverMap(this, this);
        mMap.put("value", map);
    }            

    public Object resolveVariable(String name) throws ELException
    {
        Object found = null;
        // EL property access on the returned map calls get, so an expression like mds.value['key']
        // ends up in ResolverMap.get.
        if (name.equals ("mds"))
            found = mMap;
        else
            found = mMap.get(name);
        return found;
    }


    /**
     * Map that resolves a metadata reference key of the form
     * ref#localref/@attribute to the attribute value of the referenced element.
     */
    private static class  ResolverMap extends HashMap{
        
        final MDSResolver resolver;
      
        public ResolverMap(MDSResolver resolver, VariableResolver vr)
        {
            super();
            this.resolver = resolver;
        }

        public Object get( Object key)
        {
            int indexOfSeparator1;
            int indexOfSeparator2;
            String mdref = key.toString();

            indexOfSeparator1 =  mdref.indexOf ("#");
            indexOfSeparator2 =  mdref.indexOf ("/@");


            // Both "#" and "/@" must be present. The local reference is the text between the "#"
            // and the first "/@", and the attribute name is everything after that "/@".
            if ( indexOfSeparator1 == -1 || indexOfSeparator2 == -1)
                            throw  new MDSRuntimeException (new InvalidReferenceException( 
                                 mdref, "INVALID_REFERENCE", mdref, null, null) );


            // Example: "/a/b.xml#xmlns(p=urn:x)item/@p:attr" gives pkgref "/a/b.xml" and localref
            // "xmlns(p=urn:x)item". The xmlns block yields nsURI "urn:x" and localref "item", and
            // the name "p:attr" becomes "attr".
            String pkgref = mdref.substring(0, indexOfSeparator1);
            String localref = mdref.substring(indexOfSeparator1 + 1,  indexOfSeparator2);
            String nsURI = null;


            indexOfSeparator1 = localref.toLowerCase().indexOf(XMLNS_STR);

            if (indexOfSeparator1 != -1)
            {
                // validate XMLNS String
                int indexOfEquals =  localref.indexOf ('=');
                int indexOfSeparator3 =  localref.indexOf (')');

                // The xmlns( block has to start the local reference and contain both '=' and ')';
                // anything else is rejected.
                if ( indexOfEquals == -1 || indexOfSeparator3 == -1 || indexOfSeparator1 != 0)                            
                    throw  new MDSRuntimeException (new InvalidReferenceException( 
                              mdref, "INVALID_REFERENCE",mdref, null, null) );

                // xmlns case - nsURI is saved from the localref. Get the real localref 
                nsURI = localref.substring( indexOfEquals + 1, indexOfSeparator3);
                localref = localref.substring( indexOfSeparator3 + 1);
            }

            // The local reference is put back onto pkgref so MDSReference.create sees it; for a
            // key like "/a/b.xml#/@attr" pkgref stays without "#".
            if ( localref != null && localref.length() >0)
                pkgref = pkgref + "#" + localref;

            String name = mdref.substring(indexOfSeparator2 + 2);

            if (name == null ||  name.length() == 0)
                            throw  new MDSRuntimeException (new InvalidReferenceException( 
                              mdref, "INVALID_REFERENCE",mdref, null, null) );

            int mdxIndex = name.indexOf(':');

            // A prefixed name such as "p:attr" is accepted only when a non-empty namespace URI was
            // given; the prefix text itself is never checked. A name with no prefix is always
            // accepted, and then any namespace URI is dropped.
            if ((nsURI != null &&  nsURI.length() != 0) || mdxIndex== -1 ) 
            {
            
                if ( nsURI != null)
                {   
                   if (mdxIndex == -1 )
                       nsURI = null;
                   else
                       name = name.substring(mdxIndex+1);
                }

                Object value = null;

                MDSReference mdsref = null;
                Object o = null;
                MElement m = null;
                try{
                    // The object is looked up by its absolute name and its root element is taken
                    // first; a local reference then selects the element inside it.
                    mdsref =  MDSReference.create(pkgref);                            
                    o = resolver.mSession.
                                    getMetadataObject( mdsref.getMOName().getAbsoluteName()) ;

                    m = ((MetadataObject)o).getMElement();

                    LocalReference lref = mdsref.getLocalReference();

                    if ( lref != null)
                    {
                       m = ((MetadataObject)o).getMElement(m, lref.getLocalReferenceValue());
                    }

                }
                catch(MetadataNotFoundException mnfe)
                {
                     throw new MDSRuntimeException( mnfe );
                }
                catch(ReferenceException mnfe)
                {
                     throw new MDSRuntimeException( mnfe );
                }

                // An element the local reference does not match is reported as
                // MetadataNotFoundException for the whole reference.
                if (m ==  null)
                {
                    MetadataNotFoundException  mnfe = 
                        new MetadataNotFoundException(mdsref);
                    throw new MDSRuntimeException( mnfe );
                }

                // With a namespace URI the attribute is looked up by namespace and local name,
                // otherwise by plain name.
                if (nsURI != null && nsURI.length() > 0)
                    value = m.getAttributeValue( nsURI, name);
                else
                    value = m.getAttributeValue( name );


                return value;
             }
            else // error
            {           
                throw  new MDSRuntimeException (new InvalidReferenceException( 
                              mdref, "INVALID_REFERENCE",mdref, null, null) );
            }
        }
    }
}
