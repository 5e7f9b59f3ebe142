package net.lorrerel.common.jndi.spi;

import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * Base for URL context factories: subclasses supply only the concrete URL context, this class
 * handles the null, single-URL and URL-array cases.
 */
public abstract class AbstractURLContextFactory implements ObjectFactory {
    protected AbstractURLContextFactory() {
    }
    public Object getObjectInstance(
        Object obj, Name name, Context nameCtx, Hashtable environment)
        throws Exception {
        // A null object asks for the URL context itself rather than a resolved value.
        if (obj == null) {
            // Object is null; assume it's of type URLContext
            return createURLContext(environment);
        } else if (obj instanceof String) {
            // string URL
            Context urlContext = createURLContext(environment);
            // The context is closed even when lookup throws, so a failed lookup does not leak it.
            try {
                return urlContext.lookup((String) obj);
            } finally {
                // dereference URI context now that result is from that context

                urlContext.close();
            }
        } else if (obj instanceof String[]) {
            String[] urls = (String[]) obj;
            // string URLs
            if (urls.length == 0) {
                // An empty array is rejected instead of silently returning null.
                throw new ConfigurationException("Passed empty array");
            }
            // Try URLs until first one that works
            Context context = createURLContext(environment);
            try {
                NamingException ne = null;
                // URLs are tried in array order; the first successful lookup wins and later ones
                // are never consulted.
                for (int i = 0; i < urls.length; i++) {
                    try {
                        return context.lookup(urls[i]);
                    } catch (NamingException e) {
                        // remember the failure and try the next one
                        ne = e;
                    }
                }
                // All failed; rethrow the last failure
                throw ne;
            } finally {
                // dereference URI context now that result is from that context
                context.close();
            }
        }
        // Reached for unsupported object types.
        return null;
    }
    protected abstract Context createURLContext(Hashtable environment);
}
