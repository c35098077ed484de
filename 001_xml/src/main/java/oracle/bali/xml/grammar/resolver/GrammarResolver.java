package oracle.bali.xml.grammar.resolver;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.bali.share.event.ListenerManager;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDefProvider;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.QualifiedName;

/**
 * GrammarResolver connects GrammarExtensions to the Grammar Objects
 * supplied by a GrammarProvider.
 */
public class GrammarResolver {
  /**
   * Constructs a GrammarResolver, using a GrammarProvider to load
   * the Grammars.
   *
   * @param provider the GrammarProvider that supplies the Grammars
   */
  public GrammarResolver(GrammarProvider provider) {
    // provider must not be null. The listener is registered immediately, and this class never
    // removes it.
    _provider = provider;

    _provider.addGrammarProviderListener(_providerListener);
  }

  /**
   * Gets the Grammar for a namespace from the GrammarProvider used by this
   * GrammarResolver.
   *
   * @param targetNamespace the targetNamespace of the Grammar to get
   * @return the Grammar for the namespace, as supplied by the GrammarProvider
   */
  public Grammar getGrammarForNamespace(String targetNamespace) {
    // The result is whatever the provider returns, which may be null for an unknown namespace.
    return _provider.getGrammarForNamespace(targetNamespace);
  }

  /**
   * Convenience method to get a Collection of all the Grammars
   * available to this GrammarResolver.
   *
   * @return a {@link Collection} of all the {@link Grammar} instances available
   */
  public Collection getGrammars() {
    return _provider.getGrammars();
  }

  /**
   * Determines if there are {@link oracle.bali.xml.grammar.FixedAttribute Fixed Attributes}
   * for an ElementDef.
   *
   * @param elementDef the ElementDef to test
   * @return true  if the ElementDef has Fixed Attributes and there are
   *         relevant ElementDefs
   *         false otherwise
   */
  public final boolean hasFixedAttributeElementDefs(ElementDef elementDef) {
    // A null ElementDef gives false, because the provider lookup returns null for it.
    return getFixedAttributeElementDefProvider(elementDef) != null;
  }

  /**
   * Gets a QualifiedName corresponding to an attribute, which is a
   * FixedAttribute for an ElementDef. If no such FixedAttribute exists, this
   * method will return null.
   *
   * @param elementDef  the ElementDef to check
   * @return the name of the FixedAttribute if it exists, or null
   */
  public final QualifiedName getFixedAttributeName(ElementDef elementDef) {
    QualifiedName attrName = null;

    // A null ElementDef returns null instead of throwing.
    if (elementDef != null) {
      FixedAttributeElementDefProvider provider = getFixedAttributeElementDefProvider(elementDef);
      if (provider != null) {
        attrName = provider.getFixedAttributeName();
      }
    }

    return attrName;
  }

  /**
   * Gets a Collection of ElementDef Objects that have specific values
   * for the FixedAttribute. These ElementDefs presumably are all of the
   * same base type. If an ElementDef does not have a FixedAttribute,
   * then this method returns an empty Collection.
   *
   * @param  elementDef  the ElementDef to check
   * @return a Collection of ElementDef Objects, where the FixedAttribute is
   *         set to relevant values. If there is no FixedAttribute, the
   *         Collection is empty.
   */
  public final Collection getFixedAttributeElementDefs(ElementDef elementDef) {
    if (elementDef != null) {
      FixedAttributeElementDefProvider provider = getFixedAttributeElementDefProvider(elementDef);
      if (provider != null) {
        // The provider's collection is returned as is, without copying.
        return provider.getFixedAttributeElementDefs();
      }
    }

    // This empty list is immutable.
    return Collections.EMPTY_LIST;
  }

  /**
   * Returns an ElementDef Object in a
   * {@link oracle.bali.xml.grammar.FixedAttributeElementDefProvider FixedAttributeElementDefProvider}
   * that has a particular value for a FixedAttribute. This method allows the
   * mapping of a reference to a more specific ElementDef Object. It actually
   * follows a two-step process:
   *
   * <ol>
   * <li>Confirms that the FixedAttribute is present in the ElementDef. This 
   * searches for the attribute corresponding to the given QualifiedName
   * </li>
   * <li>Returns the ElementDef that satisfied the selection criteria</li>
   * </ol>
   * <p>
   * In case there is a problem with Steps 1 or 2, null is returned.
   *
   * @param elementDef  the ElementDef to check
   * @param attrName    the QualifiedName of the Fixed Attribute
   * @param attrValue   the value of the FixedAttribute
   * @return the matching FixedAttributeElementDef, or null
   */
  public final FixedAttributeElementDef
    getFixedAttributeElementDef(ElementDef  elementDef,
                                QualifiedName attrName,
                                String        attrValue)
  {
    FixedAttributeElementDef faElementDef = null;

    if (elementDef != null) {
      FixedAttributeElementDefProvider provider = getFixedAttributeElementDefProvider(elementDef);
      // attrName must equal the provider's fixed attribute name. Any other name yields null
      // without the value being looked up.
      if (provider != null && provider.getFixedAttributeName().equals(attrName)) {
        faElementDef = provider.getFixedAttributeElementDef(attrValue);
      }
    }
    return faElementDef;
  }

  /**
   * Maps an extension for a particular namespace. (If a Namespace needs
   * to be mapped to several Extensions, simply call this method several times
   * with each extension.)
   *
   * @param extension  the GrammarExtension to be linked with a Namespace
   */
  public final void addGrammarExtension(GrammarExtension extension)
  {
    // A null namespace is allowed, because HashMap keeps null as an ordinary key.
    String namespace = extension.getNamespace();
    Set namespaceExtensions = (Set)_grammarExtensions.get(namespace);

    if (namespaceExtensions == null) {
      // LinkedHashSet keeps attachment order, and that order decides which extension's provider
      // wins in getFixedAttributeElementDefProvider.
      namespaceExtensions = new LinkedHashSet(5);
      _grammarExtensions.put(namespace, namespaceExtensions);
    }

    // An extension that is already attached (by equals) is ignored, so its listener is never
    // registered twice.
    if (!namespaceExtensions.contains(extension)) {
      namespaceExtensions.add(extension);

      extension.addGrammarExtensionListener(_extensionListener);
    }
  }

  /**
   * Adds a GrammarResolverListener to this GrammarResolver.
   *
   * @param l the listener to add
   */
  public final void addGrammarResolverListener(GrammarResolverListener l)
  {
    // The ListenerManager is created on the first add. Until then, fireEvent delivers nothing.
    if (_listeners == null) {
      _listeners = new ListenerManager();
    }
    _listeners.addListener(l);
  }

  /**
   * Removes a GrammarResolverListener from this GrammarResolver.
   *
   * @param l the listener to remove
   */
  public final void removeGrammarResolverListener(GrammarResolverListener l)
  {
    // Removing a listener before any listener was added does nothing.
    if (_listeners != null) {
      _listeners.removeListener(l);
    }
  }

  /**
   * Returns the extensions that exist for a particular namespace.
   * If there are no extensions that correspond to that namespace, an
   * immutable empty Set is returned.
   * <p>
   * Don't modify the returned Set; it is the internal set of extensions.
   *
   * @param namespace the namespace for which to get the extensions. It can be
   *                  null.
   * @return a Set of each GrammarExtension, in the order in which
   *         they were attached.
   *
   * @see #addGrammarExtension(GrammarExtension)
   */
  protected final Set getGrammarExtensions(String namespace) {
    Set namespaceExtensions = (Set)_grammarExtensions.get(namespace);

    if (namespaceExtensions != null) {
      // This is the internal set, not a copy.
      return namespaceExtensions;
    } else {
      return Collections.EMPTY_SET;
    }
  }

  /**
   * Gets the relevant FixedAttributeElementDefProvider for a particular
   * ElementDef.
   *
   * @param  elementDef  the ElementDef to check
   * @return the FixedAttributeElementDefProvider if one is found for specific
   *         GrammarExtensions, or the ElementDef, if it implements the
   *         interface,
   *         or null otherwise.
   */
  protected FixedAttributeElementDefProvider
    getFixedAttributeElementDefProvider(ElementDef elementDef)
  {
    FixedAttributeElementDefProvider provider = null;

    if (elementDef != null) {
      // Extensions for the element's namespace are asked in attachment order, and the first
      // non-null provider ends the loop.
      Set grammarExtensions = getGrammarExtensions(elementDef.getQualifiedName().getNamespace());
      Iterator extensionIter = grammarExtensions.iterator();
      while (extensionIter.hasNext() && provider == null) {
        GrammarExtension extension = (GrammarExtension)extensionIter.next();
        provider = extension.getFixedAttributeElementDefProvider(elementDef);
      }

      // The ElementDef's own provider is used only when no extension supplies one, so an extension
      // takes precedence over it.
      if (provider == null && elementDef instanceof FixedAttributeElementDefProvider) {
        provider = (FixedAttributeElementDefProvider)elementDef;
      }
    }

    return provider;
  }

  /**
   * This method passes the GrammarProviderEvent onto GrammarResolverListeners
   * invoking {@link #fireEvent(Set, Set, Set)}.
   *
   * @param e the GrammarProviderEvent to pass to the
   *          {@link #fireEvent(Set, Set, Set) fireEvent(Set, Set, Set) } method.
   */
  protected void handleGrammarProviderChanged(GrammarProviderEvent e) {
    // Provider changes are passed on with this resolver as the event source.
    fireEvent(e.getGrammarsAdded(), e.getGrammarsRemoved(), e.getGrammarsChanged());
  }

  /**
   * Fires a GrammarResolverEvent where a GrammarExtension has changed
   * for a given grammar.
   *
   * @param e the GrammarExtensionEvent that wraps the relevant GrammarExtension
   *          change event.
   */
  protected void handleGrammarExtensionChanged(GrammarExtensionEvent e) {
    GrammarExtension extension = e.getGrammarExtension();
    // An extension change fires only when a Grammar is currently available for its namespace;
    // otherwise no event is sent.
    Grammar grammar = getGrammarForNamespace(extension.getNamespace());
    if (grammar != null) {
      fireGrammarChangedEvent(grammar);
    }
  }

  /**
   * Fires an event based on a GrammarResolverEvent.
   *
   * @param event the GrammarResolverEvent to pass onto
   *               GrammarResolverListeners.
   */
  protected void fireEvent(GrammarResolverEvent event) {
    if (_listeners != null && event != null) {
      // prepareForDelivery runs once, before any listener sees the event.
      event.prepareForDelivery();
      Enumeration iter = _listeners.getListeners();

      if (iter != null) {
        while (iter.hasMoreElements()) {
          GrammarResolverListener l = (GrammarResolverListener)iter.nextElement();
          // Listeners are called one after another on the current thread. An exception thrown by
          // one of them stops delivery to the listeners after it.
          l.grammarResolverChanged(event);
        }
      }
    }
  }

  /**
   * Helper method to fire a GrammarResolverEvent based on a
   * GrammarProviderEvent.
   *
   * @param grammarsAdded    list of grammars that were added
   * @param grammarsRemoved  list of grammars that were removed.
   * @param grammarsChanged  list of grammars that were changed.
   */
  protected void fireEvent(Set grammarsAdded, Set grammarsRemoved, Set grammarsChanged) {
    // The three sets are handed to the event as given.
    GrammarResolverEvent event = new GrammarResolverEvent(this, grammarsAdded, grammarsRemoved, grammarsChanged);

    fireEvent(event);
  }

  /**
   * Convenience method to fire a GrammarResolverEvent for a changed Grammar.
   *
   * @param grammar the Grammar that changed
   */
  protected void fireGrammarChangedEvent(Grammar grammar) {
    GrammarResolverEvent event = new GrammarResolverEvent(this);
    event.notifyGrammarChanged(grammar);
    fireEvent(event);
  }

  /**
   * This returns null until a listener has been added.
   */
  protected ListenerManager getListenerManager() {
    return _listeners;
  }


  // listener implementations -----------------------------------------

  private class ProviderChangedListener implements GrammarProviderListener {
    public void grammarProviderChanged(GrammarProviderEvent e) {
      handleGrammarProviderChanged(e);
    }
  }

  private class ExtensionChangedListener implements GrammarExtensionListener {
    public void grammarExtensionChanged(GrammarExtensionEvent e) {
      handleGrammarExtensionChanged(e);
    }
  }

  // instance variables -----------------------------------------------

  private ListenerManager _listeners = null;
  private GrammarProvider _provider = null;

  private GrammarProviderListener _providerListener = new ProviderChangedListener();
  private GrammarExtensionListener _extensionListener = new ExtensionChangedListener();

  /**
   * Maps each namespace, possibly null, to the LinkedHashSet of extensions attached for it.
   */
  private HashMap _grammarExtensions = new HashMap();
}
