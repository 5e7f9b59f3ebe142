/*
 * Gives read-only naming contexts a shared base: a subclass supplies only lookup, both lookupLink
 * forms forward to it, and every operation that would change or list bindings throws the
 * OperationNotSupportedException built by notSupported. Names are parsed and composed as composite
 * names, and each instance keeps its own environment table that callers can edit and read back as
 * a copy.
 */
package net.lorrerel.common.jndi.spi;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Base of read-only contexts: subclasses implement lookup; every changing operation and listing
 * is refused with OperationNotSupportedException. Names are composite names.
 */
public abstract class AbstractContext implements Context {
    /**
     * Per-instance table; addToEnvironment and removeFromEnvironment change it, getEnvironment
     * hands out copies, and nothing else in this class reads it.
     */
    private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();

    /**
     * Links are not followed separately: a link name resolves exactly as a plain lookup does.
     */
    public Object lookupLink(Name name) throws NamingException {
        return lookup(name);
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public void bind(Name name, Object obj) throws NamingException {
        throw notSupported();
    }

    public void bind(String name, Object obj) throws NamingException {
        throw notSupported();
    }

    public void rebind(Name name, Object obj) throws NamingException {
        throw notSupported();
    }

    public void rebind(String name, Object obj) throws NamingException {
        throw notSupported();
    }

    public void unbind(Name name) throws NamingException {
        throw notSupported();
    }

    public void unbind(String name) throws NamingException {
        throw notSupported();
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        throw notSupported();
    }

    public void rename(String oldName, String newName) throws NamingException {
        throw notSupported();
    }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        throw notSupported();
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        throw notSupported();
    }

    public NamingEnumeration<javax.naming.Binding> listBindings(Name name) throws NamingException {
        throw notSupported();
    }

    public NamingEnumeration<javax.naming.Binding> listBindings(String name) throws NamingException {
        throw notSupported();
    }

    public void destroySubcontext(Name name) throws NamingException {
        throw notSupported();
    }

    public void destroySubcontext(String name) throws NamingException {
        throw notSupported();
    }

    public Context createSubcontext(Name name) throws NamingException {
        throw notSupported();
    }

    public Context createSubcontext(String name) throws NamingException {
        throw notSupported();
    }

    /**
     * The name argument is ignored; every name gets a parser that builds CompositeName objects, so
     * '/' separates components.
     */
    public NameParser getNameParser(Name name) throws NamingException {
        return new NameParser() {
            public Name parse(String s) throws NamingException {
                return new CompositeName(s);
            }
        };
    }

    public NameParser getNameParser(String name) throws NamingException {
        return getNameParser(new CompositeName(name));
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned before addAll so the caller's Name is left unchanged; e.g. prefix
        // a/b and name c give a/b/c.
        return ((Name) prefix.clone()).addAll(name);
    }

    public String composeName(String name, String prefix) throws NamingException {
        // Both strings are parsed as composite names, so an empty prefix yields just the name.
        return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return environment.remove(propName);
    }

    public Hashtable<?, ?> getEnvironment() throws NamingException {
        // Returns a copy of the table so callers cannot change this context's environment through
        // it.
        return (Hashtable<?, ?>) environment.clone();
    }

    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        // Every context reports an empty full name.
        return "";
    }

    private NamingException notSupported() {
        // The message names the concrete subclass, so the error shows which context refused.
        return new OperationNotSupportedException(getClass().getName() + " is read only");
    }
}
