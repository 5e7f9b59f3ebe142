/*
 * Static helpers for JNDI contexts: walking or creating a chain of subcontexts, type-checked
 * lookups of Context and DirContext, and listing names or bound objects of a chosen type. Typed
 * lookups for Name and String arguments go through two private generic methods, which mirror the
 * two overloads of Context.lookup. BindingParser uses recursiveCreateContext to prepare parents
 * before it rebinds a value.
 */
package net.lorrerel.common.jndi;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.directory.DirContext;

import org.jetbrains.annotations.NonNls;

public class JNDIUtilities {
    private JNDIUtilities() {
    }

    /**
     * Each component is wrapped in a SingletonName, so it is looked up as one atomic name. A
     * missing component is created, and an existing non-context object makes lookupContext throw
     * NotContextException, which is not caught. For a/b/c where only a exists: a is looked up,
     * then b and c are created in turn, and c is returned. An empty name returns rootContext
     * itself.
     */
    public static Context recursiveCreateContext(Context rootContext, Name name) throws NamingException {
        Context context = rootContext;
        for (int i = 0; i < name.size(); i++) {
            Name component = new SingletonName(name.get(i));
            try {
                context = lookupContext(context, component);
            }
            catch (NameNotFoundException ex) {
                context = context.createSubcontext(component);
            }
        }
        return context;
    }

    public static Context lookupContext(Context context, Name name) throws NamingException {
        return lookupContext(context, name, Context.class);
    }

    public static Context lookupContext(Context context, @NonNls String name) throws NamingException {
        return lookupContext(context, name, Context.class);
    }

    public static DirContext lookupDirContext(DirContext context, @NonNls String name) throws NamingException {
        return lookupContext(context, name, DirContext.class);
    }

    public static DirContext lookupDirContext(DirContext context, Name name) throws NamingException {
        return lookupContext(context, name, DirContext.class);
    }

    /**
     * Fails with NotContextException, naming the child and the parent's full name, when the bound
     * object is not of the requested type.
     */
    private static <T extends Context> T lookupContext(Context context, Name name, Class<T> type) throws NamingException {
        Object subContext = context.lookup(name);
        if (!type.isInstance(subContext))
            throw new NotContextException("Child " + name + " of " + context.getNameInNamespace() + " isn't a " + type.getName());
        return type.cast(subContext);
    }

    private static <T extends Context> T lookupContext(Context context, String name, Class<T> type) throws NamingException {
        Object subContext = context.lookup(name);
        if (!type.isInstance(subContext))
            throw new NotContextException("Child " + name + " of " + context.getNameInNamespace() + " isn't a " + type.getName());
        return type.cast(subContext);
    }

    /**
     * Returns names as given by Context.list, which are relative to the listed context, not full
     * names.
     */
    public static List<String> listNames(Context rootContext, @NonNls String name) throws NamingException {
        List<String> names = new ArrayList<String>();
        NamingEnumeration<NameClassPair> e = rootContext.list(name);
        while (e.hasMore()) names.add(e.next().getName());
        return names;
    }

    /**
     * Collects every name before unbinding any, so the context is not changed while its
     * enumeration is still being read.
     */
    public static void unbindAll(Context context) throws NamingException {
        List<String> names = listNames(context, "");
        for (String name : names) context.unbind(name);
    }

    public static List<Context> listContexts(Context rootContext, @NonNls String name) throws NamingException {
        return listObjects(rootContext, name, Context.class);
    }

    public static <T> List<T> listObjects(Context rootContext, @NonNls String name, Class<T> type) throws NamingException {
        return listObjects(rootContext.listBindings(name), type);
    }

    /**
     * Objects of other types are skipped without error, so the result may be shorter than the
     * enumeration.
     */
    public static <T> List<T> listObjects(NamingEnumeration<? extends Binding> e, Class<T> type) throws NamingException {
        List<T> values = new ArrayList<T>();
        while (e.hasMore()) {
            Object value = e.next().getObject();
            if (type.isInstance(value)) values.add(type.cast(value));
        }
        return values;
    }


}
