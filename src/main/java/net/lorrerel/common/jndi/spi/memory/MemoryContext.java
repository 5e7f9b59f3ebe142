package net.lorrerel.common.jndi.spi.memory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;
import javax.naming.spi.NamingManager;

import net.lorrerel.common.jndi.SingletonName;

/**
 * An in memory implementation of {@link javax.naming.Context}.
 */
public class MemoryContext implements EventContext {
    /** The name parser. */
    private static final NameParser parser = new MemoryContextNameParser();

    /** The local bindings. */
    private final Map<String, Object> bindings;
    /** The parent context. */
    private final MemoryContext parent;
    /** The name of this context within its parent. */
    private final String contextName;
    /** The JNDI environment. */
    private Hashtable environment;
    /** Whether this context owns the environment. */
    private boolean ownsEnvironment;
    /** The event model. */
    private final MemoryContextEventModel eventModel;

    /**
     * Creates a new empty context.
     *
     * @param parent The parent context.
     * @param contextName The name of this context within its parent.
     * @param environment The JNDI environment.
     * @param ownsEnvironment Whether this context owns the environment.
     */
    MemoryContext(final MemoryContext parent, final String contextName, final Hashtable environment, final boolean ownsEnvironment) {
        // The new context starts with an empty insertion-ordered map, so list and listBindings
        // return names in the order they were bound, and it gets its own event model, so listeners
        // added here stay separate from every other context.
        this(parent, contextName, environment, ownsEnvironment, new LinkedHashMap<String, Object>(), new MemoryContextEventModel());
    }

    /**
     * Creates a new context.
     *
     * @param parent The parent context.
     * @param contextName The name of this context within its parent.
     * @param environment The JNDI environment.
     * @param ownsEnvironment Whether this context owns the environment.
     * @param bindings The local bindings.
     * @param eventModel The event model.
     */
    MemoryContext(final MemoryContext parent, final String contextName, final Hashtable environment,
            final boolean ownsEnvironment, final Map<String, Object> bindings, final MemoryContextEventModel eventModel) {
        // Only bindings is checked here, since parser is a static final field set when the class
        // loads; parent, contextName, environment and eventModel may be null, and a null parent
        // marks the root.
        if (parser == null || bindings == null) {
            throw new NullPointerException();
        }

        this.parent = parent;
        this.contextName = contextName;
        this.bindings = bindings;
        this.ownsEnvironment = ownsEnvironment;
        this.environment = environment;
        this.eventModel = eventModel;
    }

    // JNDI Methods
    // ----------------------------------------------------------------

    @Override
    public Object addToEnvironment(final String propName, final Object propVal)
            throws NamingException {
        // The environment may be shared with the parent or with views returned by lookup(""), so
        // it is cloned the first time it is written, before the put; this keeps the change from
        // showing up in those contexts. Returns the previous value, or null if there was none.
        return getOwnEnvironment().put(propName, propVal);
    }

    @Override
    public void bind(final Name name, final Object obj)
            throws NamingException {
        if (obj == null) {
            throw new NullPointerException("obj");
        }

        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot bind empty name");
        }

        // A single-element composite name is turned into a compound name here, and one with more
        // elements is refused, so the code below only ever sees names from this namespace.
        Name parsedName = parseName(name);
        if (parsedName.size() == 1) {
            /* If it's a single element, we can handle it ourselves.  */
            String bindingName = parsedName.get(0);

            // Only an existing non-null value counts as bound; the map never holds null because
            // obj is checked above.
            if (bindings.get(bindingName) != null) {
                throw new NameAlreadyBoundException(name + " is already bound");
            }

            putBinding(bindingName, obj);
        } else {
            // Multi-part names are passed to the context that holds the last part. That context is
            // closed afterwards, but close has no effect, so the shared bindings are not touched.
            Context context = lookupContext(getPrefix(parsedName));
            try {
                context.bind(getAtomicName(parsedName), obj);
            } finally {
                context.close();
            }
        }

    }

    @Override
    public void bind(final String name, final Object obj) throws NamingException {
        bind(createName(name), obj);
    }

    @Override
    public void close() throws NamingException {
        // ignored
    }

    @Override
    public Name composeName(Name name, Name prefix)
            throws NamingException {
        // An empty name or prefix comes back unchanged, without parsing, so either one can be a
        // composite name here.
        if (name.isEmpty()) {
            return prefix;
        }

        if (prefix.isEmpty()) {
            return name;
        }

        name = parseName(name);
        prefix = parseName(prefix);

        // Reached only when both names are non-empty. A composite name left over from parsing
        // means another naming system, which this context does not handle.
        if (name instanceof CompositeName || prefix instanceof CompositeName) {
            throw new OperationNotSupportedException("Doesn't support federation");
        }

        Name result = (Name) prefix.clone();
        result.addAll(name);

        // The joined compound name is wrapped as a single component of a composite name, so the
        // result remains one name in this namespace.
        return new CompositeName().add(result.toString());
    }

    @Override
    public String composeName(final String name, final String prefix)
            throws NamingException {
        return composeName(createName(name), createName(prefix)).toString();
    }

    @Override
    public Context createSubcontext(final Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("Can't bind empty name");
        }

        // The size is taken from the name as passed in, without parseName, so a composite name
        // holding a dotted string still counts as one part.
        if (name.size() == 1) {
            String atomicName = getAtomicName(name);
            // The child shares this context's environment and does not own it, so its first
            // environment write clones it.
            Context subContext = createChild(atomicName);
            // The child is created before it is bound. If the name is already taken, bind throws
            // and the new child is dropped.
            bind(atomicName, subContext);

            return subContext;
        } else {
            Context ctx = lookupContext(getPrefix(name));
            return ctx.createSubcontext(getAtomicName(name));
        }
    }

    /**
     * Creates a child of this context.
     *
     * @param name The child's name relative to this context.
     *
     * @return The newly created context.
     */
    private MemoryContext createChild(final String name) {
        return new MemoryContext(this, name, environment, false);
    }

    @Override
    public Context createSubcontext(final String name) throws NamingException {
        return createSubcontext(createName(name));
    }

    @Override
    public void destroySubcontext(final Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot destroy empty name");
        }

        Name parsedName = parseName(name);

        if (parsedName.size() == 1) {
            // If there's only one... we can do it.
            String bindingName = parsedName.get(0);
            // Reads the raw value without following links or references, so a LinkRef is reported
            // as not a context rather than resolved to its target.
            Object obj = getBinding(bindingName, false, false);

            // Destroying a name that is not bound does nothing and throws no error.
            if (obj != null) {
                if (!(obj instanceof Context)) {
                    throw new NotContextException(bindingName + " isn't a context");
                }

                Context context = (Context) obj;

                // Context cannot be non-empty
                if (context.list("").hasMore()) {
                    throw new ContextNotEmptyException(name + " isn't empty");
                }

                removeBinding(bindingName, context);
            }
        } else {
            Context context = lookupContext(getPrefix(parsedName));
            try {
                context.destroySubcontext(getAtomicName(parsedName));
            } finally {
                context.close();
            }
        }
    }

    @Override
    public void destroySubcontext(final String name) throws NamingException {
        destroySubcontext(createName(name));
    }

    @Override
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        // Callers get a copy, so changing the returned table cannot alter this context's
        // environment.
        return (Hashtable) environment.clone();
    }

    @Override
    public String getNameInNamespace() throws NamingException {
        // The root has no name and returns the empty string.
        if (parent == null) {
            return "";
        }

        Name name = getParser().parse("");
        name.add(contextName);

        MemoryContext ancestor = parent;
        // The walk stops at the first ancestor with a null name, which is the root made by the
        // factory; that ancestor is left out. For example, for c under b under a under the root,
        // the result is a.b.c, joined by the parser's separator.
        while (ancestor != null && ancestor.contextName != null) {
            name.add(0, ancestor.contextName);
            ancestor = ancestor.parent;
        }

        return name.toString();
    }

    @Override
    public NameParser getNameParser(final Name name) throws NamingException {
        return getParser();
    }

    @Override
    public NameParser getNameParser(final String name) throws NamingException {
        return getNameParser(createName(name));
    }

    @Override
    public NamingEnumeration<NameClassPair> list(final String name) throws NamingException {
        return list(createName(name));
    }

    @Override
    public NamingEnumeration<NameClassPair> list(final Name name) throws NamingException {
        if (name.isEmpty()) {
            // The keys are copied first, so binding or unbinding while an enumeration is open
            // cannot break its iterator.
            return new NameIterator(new ArrayList<>(bindings.keySet()));
        } else {
            Context context = lookupContext(name);

            try {
                return context.list("");
            } finally {
                context.close();
            }
        }
    }

    @Override
    public NamingEnumeration<Binding> listBindings(final String name) throws NamingException {
        return listBindings(createName(name));
    }

    @Override
    public NamingEnumeration<Binding> listBindings(final Name name) throws NamingException {
        if (name.isEmpty()) {
            return new BindingIterator(new ArrayList<>(bindings.keySet()));
        } else {
            Context context = lookupContext(name);

            try {
                return context.listBindings("");
            } finally {
                context.close();
            }
        }
    }

    @Override
    public Object lookup(final String name) throws NamingException {
        return lookup(createName(name));
    }

    @Override
    public Object lookup(final Name name) throws NamingException {
        if (name.isEmpty()) {
            // The empty name returns a new view that shares this context's bindings and event
            // model but not environment ownership, so changes to the environment through the view
            // clone it first.
            return new MemoryContext(parent, contextName, environment, false, bindings, getEventModel());
        }

        Name parsedName = parseName(name);
        if (parsedName.size() == 1) {
            // Links and references are resolved, so the caller gets the final object rather than a
            // LinkRef or Reference.
            Object result = getBinding(parsedName.get(0), true, true);
            if (result == null) {
                throw new NameNotFoundException(name + " not found");
            }
            return result;
        } else {
            // Only the first part is resolved here and the rest is passed on, so each level
            // resolves its own links and references.
            Context context = lookupSingleContext(parsedName.get(0));
            try {
                return context.lookup(parsedName.getSuffix(1));
            } finally {
                context.close();
            }
        }
    }

    @Override
    public Object lookupLink(final Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("Can't bind empty name");
        }

        Name parsedName = parseName(name);
        if (parsedName.size() == 1) {
            // Links are not followed, but references are still turned into objects. A name that is
            // not bound returns null instead of throwing.
            return getBinding(parsedName.get(0), false, true);
        } else {
            Context context = lookupContext(getPrefix(parsedName));
            try {
                return context.lookupLink(getAtomicName(parsedName));
            } finally {
                context.close();
            }
        }
    }

    @Override
    public Object lookupLink(final String name)
            throws NamingException {
        return lookupLink(createName(name));
    }

    @Override
    public void rebind(final String name, final Object obj)
            throws NamingException {
        rebind(createName(name), obj);
    }

    @Override
    public void rebind(final Name name, final Object obj)
            throws NamingException {
        if (obj == null) {
            throw new NullPointerException("obj");
        }

        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot destroy empty name");
        }

        Name parsedName = parseName(name);
        if (parsedName.size() == 1) {
            String bindingName = parsedName.get(0);
            // The old value is read without following links, so the removed event reports exactly
            // what was stored.
            Object oldBinding = getBinding(bindingName, false, false);
            if (oldBinding != null) {
                // Unlike unbind, this fires only the removed event; the changed event is fired
                // once by putBinding.
                fireObjectRemoved(bindingName, oldBinding);
            }
            putBinding(bindingName, obj);
        } else {
            Context context = lookupContext(getPrefix(parsedName));
            try {
                context.rebind(getAtomicName(parsedName), obj);
            } finally {
                context.close();
            }
        }
    }

    @Override
    public Object removeFromEnvironment(final String propName)
            throws NamingException {
        return getOwnEnvironment().remove(propName);
    }

    @Override
    public void rename(final Name oldName, final Name newName)
            throws NamingException {
        if (oldName.isEmpty() || newName.isEmpty()) {
            throw new InvalidNameException("Empty binding not supported");
        }

        Name parsedOldName = parseName(oldName);
        Name parsedNewName = parseName(newName);
        Context oldContext = null;
        Context newContext = null;

        try {
            if (parsedOldName.size() == 1) {
                oldContext = this;
            } else {
                oldContext = lookupContext(getPrefix(parsedOldName));
            }

            if (parsedNewName.size() == 1) {
                newContext = this;
            } else {
                newContext = lookupContext(getPrefix(parsedNewName));
            }

            String oldAtomicName = getAtomicName(parsedOldName);
            String newAtomicName = getAtomicName(parsedNewName);

            // lookupLink is used so a LinkRef moves as the link itself, not as its target.
            Object boundObject = oldContext.lookupLink(oldAtomicName);
            // The object is bound at the new name before the old one is removed, so bind fails if
            // the new name is taken and the old binding stays. If both names are the same, the
            // bind fails.
            newContext.bind(newAtomicName, boundObject);

            // The old name is removed only after the new binding has succeeded.
            oldContext.unbind(oldAtomicName);
        } finally {
            // When a name has one part, the context is this instance. Closing it is harmless
            // because close has no effect.
            if (oldContext != null) {
                oldContext.close();
            }

            if (newContext != null) {
                newContext.close();
            }
        }
    }

    @Override
    public void rename(final String oldName, final String newName)
            throws NamingException {
        rename(createName(oldName), createName(newName));
    }

    @Override
    public void unbind(final String name) throws NamingException {
        unbind(createName(name));
    }

    @Override
    public void unbind(final Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot destroy empty name");
        }

        Name parsedName = parseName(name);

        if (parsedName.size() == 1) {
            String bindingName = parsedName.get(0);
            Object obj = getBinding(bindingName, false, false);

            // Unbinding a name that is not bound does nothing and fires no events.
            if (obj != null) {
                removeBinding(bindingName, obj);
            }
        } else {
            Context context = lookupContext(getPrefix(parsedName));
            try {
                context.unbind(getAtomicName(parsedName));
            } finally {
                context.close();
            }
        }
    }

    @Override
    public String toString() {
        try {
            return getNameInNamespace();
        }
        catch (NamingException ex) {
            return "ERROR: " + ex;
        }
    }

    // NamingEvent Methods
    // ----------------------------------------------------------------

    @Override
    public void addNamingListener(final Name target, final int scope, final NamingListener l)
            throws NamingException {
        // Converted to a string with no parsing, so the event model compares it as plain dotted
        // text.
        addNamingListener(target.toString(), scope, l);
    }

    @Override
    public void addNamingListener(final String target, final int scope, final NamingListener l)
            throws NamingException {
        getEventModel().addNamingListener(target, scope, l);
    }

    @Override
    public void removeNamingListener(final NamingListener l) {
        getEventModel().removeNamingListener(l);
    }

    @Override
    public boolean targetMustExist() {
        // A listener may be registered for a name before anything is bound to it.
        return false;
    }

    // Implementation Methods
    // ----------------------------------------------------------------

    /**
     * Gets the event model.
     *
     * @return The event model.
     */
    private MemoryContextEventModel getEventModel() {
        return eventModel;
    }

    /**
     * Creates a name from a string.
     *
     * @param name The string.
     *
     * @return The name.
     *
     * @throws NamingException If there is a problem.
     */
    private Name createName(final String name) throws NamingException {
        return getParser().parse(name);
    }

    /**
     * Gets the shared instance of the name parser.
     *
     * @return The name parser.
     */
    private static NameParser getParser() {
        return parser;
    }

    /**
     * Parses the given name for use in this namespace.
     *
     * @param name A name.
     *
     * @return The parsed name.
     *
     * @throws NamingException If there is a problem.
     */
    private Name parseName(final Name name) throws NamingException {
        // Only a composite name with at most one element is accepted. Its single string is parsed
        // into this namespace's compound form, and any other Name is used as it is.
        if (name instanceof CompositeName) {
            if (name.size() > 1) {
                throw new InvalidNameException(name.toString() + " has more components than namespace can handle");
            }

            return getParser().parse(name.get(0));
        }

        return name;
    }

    /**
     * Gets the atomic part of a name.
     *
     * @param name A name.
     *
     * @return The atomic name.
     */
    private String getAtomicName(final Name name) {
        // The name must not be empty; an empty name would give index -1. Callers check for this
        // first.
        return name.get(name.size() - 1);
    }

    /**
     * Gets the prefix of a name (dropping the atomic part).
     *
     * @param name A name.
     *
     * @return The prefix.
     */
    private Name getPrefix(final Name name) {
        return name.getPrefix(name.size() - 1);
    }

    /**
     * Looks up a context binding.
     *
     * @param name The name to look up.
     *
     * @return The context binding.
     *
     * @throws NamingException If there is a problem.
     */
    private Context lookupContext(final Name name) throws NamingException {
        Object context = lookup(name);
        if (!(context instanceof Context)) {
            throw new NotContextException(name + " not a context");
        }

        return (Context) context;
    }

    /**
     * Looks up a binding by its simple name and then ensures that its a
     * context.
     *
     * @param name The name to look up.
     *
     * @return The context binding.
     *
     * @throws NamingException If there is a problem.
     */
    private Context lookupSingleContext(final String name) throws NamingException {
        Object context = getBinding(name, true, true);
        if (context == null) {
            throw new NameNotFoundException(name + " not found");
        }

        if (!(context instanceof Context)) {
            throw new NotContextException(name + " not a context");
        }

        return (Context) context;
    }

    /**
     * Gets the class name of an object.
     *
     * @param name The bound name of the object.
     *
     * @return The object's class name.
     *
     * @throws NamingException If there is a problem.
     */
    private String getBindingClassName(final String name) throws NamingException {
        // This looks at the raw stored value, so a name that is not bound is found without any
        // resolution taking place.
        Object binding = bindings.get(name);
        if (binding == null) {
            throw new NameNotFoundException(name + " not bound");
        }

        /* Optimize - get the class name from the binding if it's a reference
         * other than a link.
         */

        if (binding instanceof Reference && !(binding instanceof LinkRef)) {
            Reference ref = (Reference) binding;
            return ref.getClassName();
        }

        return getBinding(name, true, true).getClass().getName();
    }

    /**
     * Takes ownership of the environment. Every write to the environment
     * requires a clone of the environment. The clone only needs to be created
     * once.  Once the environment has been cloned, it is owned by this instance
     * and this flag is set to true. Doing so allows write methods to skip the
     * copy.
     *
     * @return Returns the owned copy of the environment.
     */
    private Hashtable getOwnEnvironment() {
        if (!ownsEnvironment) {
            // The clone happens only on the first write, and after that this instance writes
            // straight to its own copy.
            environment = (Hashtable) environment.clone();
            ownsEnvironment = true;
        }

        return environment;
    }

    /**
     * Gets an object from the local bindings.
     *
     * @param name The name to look up.
     * @param resolveLink Whether links should be resolved.
     * @param resolveReference Whether references should be converted into real object.
     *
     * @return The object.
     *
     * @throws NamingException if any references or links cannot be followed.
     */
    private Object getBinding(final String name, final boolean resolveLink, final boolean resolveReference)
            throws NamingException {
        Object binding = bindings.get(name);
        // Links are resolved before references, so a link pointing at a Reference is followed and
        // then turned into an object.
        if (resolveLink) {
            binding = resolveLink(binding);
        }

        if (resolveReference) {
            try {
                // The single atom is wrapped as a name relative to this context. Any exception
                // from the factory is rethrown as a NamingException with the original as its root
                // cause.
                binding = NamingManager.getObjectInstance(binding, new SingletonName(name), this, environment);
            } catch (Exception ex) {
                NamingException ne = new NamingException("getObjectInstance for " + name + " failed");
                ne.setRootCause(ex);
                throw ne;
            }
        }

        return binding;
    }

    /**
     * Resolve a link reference.
     *
     * @param linkData Non-link objects will be passed through unchanged.
     *
     * @return The resolved object.
     *
     * @throws NamingException If a resolution problem occurs.
     */
    private Object resolveLink(final Object linkData) throws NamingException {
        if (linkData instanceof LinkRef) {
            String link = ((LinkRef) linkData).getLinkName();
            // A leading dot means the link is resolved from this context, with the dot removed.
            // Any other link goes through a new InitialContext built from a copy of this
            // environment.
            if (link.startsWith(".")) {
                // local link
                return lookup(link.substring(1));
            } else {
                // global link
                Context context = new InitialContext(getEnvironment());

                try {
                    return context.lookup(link);
                } finally {
                    context.close();
                }
            }
        } else {
            return linkData;
        }
    }

    /**
     * Stores an object in the local bindings.
     *
     * @param name The name to bind.
     * @param object The object to bind.
     *
     * @throws NamingException if there is a problem.
     */
    private void putBinding(final String name, final Object object) throws NamingException {
        // State factories may replace the object, and what they return is both stored and sent in
        // the added event.
        Object objectToBind = NamingManager.getStateToBind(object, new SingletonName(name), this, environment);
        bindings.put(name, objectToBind);

        // The added event fires before the changed event, and both fire after the map is updated,
        // so listeners see the new state.
        fireObjectAdded(name, objectToBind);
        fireObjectChanged();
    }

    /**
     * Removes an object from the local bindings.
     *
     * @param name The bound name of the object.
     * @param object The object to remove.
     *
     * @throws NamingException if there is a problem.
     */
    private void removeBinding(final String name, final Object object) throws NamingException {
        // The binding is removed before the events fire, so listeners already see it as gone.
        bindings.remove(name);

        fireObjectRemoved(name, object);
        fireObjectChanged();
    }

    /**
     * Determines if this context or any ancestor context has a listener of the given type.
     *
     * @param type the type to check for
     *
     * @return <code>true</code> if this context or any ancestor context has a
     * listener of the given type, otherwise <code>false</code>.
     */
    private boolean hasListeners(final Class<? extends NamingListener> type) {
        boolean hasListeners = false;
        MemoryContext ctx = this;

        // Listeners on any ancestor can receive events from this context, so the check walks up to
        // the root and stops at the first listener found.
        while (ctx != null) {
            if (ctx.getEventModel().hasListeners(type)) {
                hasListeners = true;
                break;
            }

            ctx = ctx.parent;
        }

        return hasListeners;
    }

    /**
     * Fire an objectAdded event.
     *
     * @param name The new object's name.
     * @param object The added object.
     *
     * @throws NamingException If a problem occurs.
     */
    private void fireObjectAdded(final String name, final Object object) throws NamingException {
        if (hasListeners(NamespaceChangeListener.class)) {
            MemoryContext ctx = this;
            String fullName = name;
            while (ctx != null) {
                // Each level gets the name relative to itself. For example, x bound in b under a
                // under the root is reported as x to b, a.x... more exactly: x to b, b.x to a, and
                // a.b.x to the root. The root's null name is added at the end but is never used.
                ctx.getEventModel().fireObjectAdded(ctx, fullName, object);
                fullName = ctx.contextName + "." + fullName;
                ctx = ctx.parent;
            }
        }
    }

    /**
     * Fire an objectRemoved event.
     *
     * @param name The deleted object's name.
     * @param object The removed object.
     *
     * @throws NamingException If a problem occurs.
     */
    private void fireObjectRemoved(final String name, final Object object) throws NamingException {
        if (hasListeners(NamespaceChangeListener.class)) {
            MemoryContext ctx = this;
            String fullName = name;
            while (ctx != null) {
                ctx.getEventModel().fireObjectRemoved(ctx, fullName, object);
                fullName = ctx.contextName + "." + fullName;
                ctx = ctx.parent;
            }
        }
    }

    /**
     * Fire an objectChanged event.
     *
     * @throws NamingException If a problem occurs.
     */
    private void fireObjectChanged() throws NamingException {
        if (hasListeners(ObjectChangeListener.class)) {
            MemoryContext ctx = this;
            // The changed event is reported with an empty name at this context, then with the path
            // from each ancestor down to this context. The event object is always this context,
            // not the binding.
            String fullName = "";
            while (ctx != null) {
                ctx.getEventModel().fireObjectChanged(ctx, fullName, this);
                if (fullName.length() == 0) {
                    fullName = ctx.contextName;
                } else {
                    fullName = ctx.contextName + "." + fullName;
                }
                ctx = ctx.parent;
            }
        }
    }

    // Inner Class
    // ----------------------------------------------------------------

    /**
     * An implementation of a naming enumeration.
     * @param <T> The type of objects returned by the enumeration
     */
    private abstract class NameIteratorBase<T> implements NamingEnumeration<T> {
        /** The internal iterator. */
        protected final Iterator<String> iter;

        /**
         * Creates a new iterator.
         *
         * @param names The bound names
         */
        protected NameIteratorBase(final Iterable<String> names) {
            iter = names.iterator();
        }

        @Override
        public void close() throws NamingException {
            // ignore
        }

        @Override
        public boolean hasMore() throws NamingException {
            return hasMoreElements();
        }

        @Override
        public boolean hasMoreElements() {
            return iter.hasNext();
        }

        @Override
        public abstract T next() throws NamingException;

        /**
         * next can throw a NamingException, but Enumeration cannot, so it is wrapped in a
         * NoSuchElementException with the original set as the cause.
         */
        @Override
        public T nextElement() {
            try {
                return next();
            }
            catch (NamingException ex) {
                NoSuchElementException nsee = new NoSuchElementException(ex.getMessage());
                nsee.initCause(ex);
                throw nsee;
            }
        }
    }

    /**
     * An iterator over names.
     */
    private class NameIterator extends NameIteratorBase<NameClassPair> {
        /**
         * Creates a new iterator.
         *
         * @param names The bound names
         */
        public NameIterator(final Iterable<String> names) {
            super(names);
        }

        @Override
        public NameClassPair next() throws NamingException {
            // Each class name is looked up as the enumeration moves forward. A name unbound after
            // the enumeration was made throws NameNotFoundException at that point.
            String name = iter.next();
            String clazz = getBindingClassName(name);

            return new NameClassPair(name, clazz);
        }
    }

    /**
     * An iterator over bindings.
     */
    private class BindingIterator extends NameIteratorBase<Binding> {
        /**
         * Creates a new iterator.
         *
         * @param names The bound names
         */
        public BindingIterator(final Iterable<String> names) {
            super(names);
        }

        @Override
        public Binding next() throws NamingException {
            String name = iter.next();
            // Each value is resolved as the enumeration moves forward, so a failing reference only
            // throws when its own element is reached.
            Object val = getBinding(name, true, true);

            return new Binding(name, val);
        }
    }
}
