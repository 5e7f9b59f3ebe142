/*
 * Lets a URL scheme reuse an ordinary context: each naming operation first turns its name into a
 * ResolveResult through the subclass's getRootURLContext, then calls the same operation on the
 * resolved context with the remaining name. String names go whole to the subclass as the URL,
 * while Name objects give their first component as the URL and append the rest to the remaining
 * name. The environment is copied at construction and passed to every resolution, so later
 * addToEnvironment calls affect the resolutions that follow. composeName, the environment methods,
 * close and getNameInNamespace work without resolving.
 */
package net.lorrerel.common.jndi.spi;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ResolveResult;

/**
 * Base of the contexts for URL names such as "conf:a.b": the URL is resolved by
 * {@link #getRootURLContext} to a context and the rest of the name, and each operation is then
 * carried out on that context. A composite name's first component is the URL; the other
 * components follow the part the URL names.
 */
public abstract class AbstractURLContext implements Context {
    /**
     * Raw Hashtable; never null after construction.
     */
    protected Hashtable environment;

    protected AbstractURLContext(Hashtable env) {
        // Cloning keeps later environment changes from reaching the caller's table; a null env
        // gives an empty table.
        environment = env == null ? new Hashtable() : (Hashtable) env.clone();
    }

    /** Resolves the URL to the context it starts in and the name that is left within that context. */
    protected abstract ResolveResult getRootURLContext(String url, Hashtable env) throws NamingException;

    /** The context and remaining name for a URL string. */
    private ResolveResult resolve(String url) throws NamingException {
        return getRootURLContext(url, environment);
    }

    /** The context and remaining name for a composite name whose first component is the URL. */
    private ResolveResult resolve(Name name) throws NamingException {
        // An empty name has no URL component to resolve.
        if (name.isEmpty()) {
            throw new InvalidNameException("Empty URL name");
        }
        ResolveResult result = resolve(name.get(0));
        if (name.size() > 1) {
            // E.g. the composite name conf:a.b/c/d resolves conf:a.b and then appends the
            // components c and d to its remaining name.
            result.appendRemainingName(name.getSuffix(1));
        }
        return result;
    }

    private static Context context(ResolveResult r) {
        // Assumes getRootURLContext put a Context into the result; any other object fails with
        // ClassCastException.
        return (Context) r.getResolvedObj();
    }

    public Object lookup(String name) throws NamingException {
        ResolveResult r = resolve(name);
        // The string goes whole to getRootURLContext, so any '/' in it is left for the subclass to
        // handle.
        return context(r).lookup(r.getRemainingName());
    }

    public Object lookup(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).lookup(r.getRemainingName());
    }

    public Object lookupLink(String name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).lookupLink(r.getRemainingName());
    }

    public Object lookupLink(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).lookupLink(r.getRemainingName());
    }

    public void bind(String name, Object obj) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).bind(r.getRemainingName(), obj);
    }

    public void bind(Name name, Object obj) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).bind(r.getRemainingName(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).rebind(r.getRemainingName(), obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).rebind(r.getRemainingName(), obj);
    }

    public void unbind(String name) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).unbind(r.getRemainingName());
    }

    public void unbind(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).unbind(r.getRemainingName());
    }

    public void rename(String oldName, String newName) throws NamingException {
        // Both strings become composite names so the Name form handles both ends.
        rename(new CompositeName(oldName), new CompositeName(newName));
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        ResolveResult from = resolve(oldName);
        ResolveResult to = resolve(newName);
        // Both names must resolve to the very same context object (identity, not equals);
        // otherwise the rename is refused rather than moved between contexts.
        if (from.getResolvedObj() != to.getResolvedObj()) {
            throw new OperationNotSupportedException("Renaming between contexts");
        }
        // Both remaining names are relative to that one shared context.
        context(from).rename(from.getRemainingName(), to.getRemainingName());
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).list(r.getRemainingName());
    }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).list(r.getRemainingName());
    }

    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).listBindings(r.getRemainingName());
    }

    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).listBindings(r.getRemainingName());
    }

    public void destroySubcontext(String name) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).destroySubcontext(r.getRemainingName());
    }

    public void destroySubcontext(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        context(r).destroySubcontext(r.getRemainingName());
    }

    public Context createSubcontext(String name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).createSubcontext(r.getRemainingName());
    }

    public Context createSubcontext(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).createSubcontext(r.getRemainingName());
    }

    public NameParser getNameParser(String name) throws NamingException {
        ResolveResult r = resolve(name);
        // The parser is whatever the resolved context gives for the remaining name, not a
        // composite-name parser.
        return context(r).getNameParser(r.getRemainingName());
    }

    public NameParser getNameParser(Name name) throws NamingException {
        ResolveResult r = resolve(name);
        return context(r).getNameParser(r.getRemainingName());
    }

    public String composeName(String name, String prefix) throws NamingException {
        // Plain string joining with '/', without parsing: e.g. prefix conf:a and name b give
        // conf:a/b; an empty side returns the other unchanged.
        if (prefix.length() == 0) {
            return name;
        }
        if (name.length() == 0) {
            return prefix;
        }
        return prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // Cloning leaves the caller's prefix unchanged; addAll returns the extended clone.
        return ((Name) prefix.clone()).addAll(name);
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // Changes reach only this context's copy and apply to resolutions made after them.
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return environment.remove(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        // A copy, so callers cannot edit the live environment.
        return (Hashtable) environment.clone();
    }

    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        return "";
    }
}
