/*
 * Resolves "conf:" URLs against the shared root context from ConfInitialContextFactory, so conf
 * URL lookups and initial-context lookups see the same bindings.
 */
package net.lorrerel.common.jndi.spi.conf;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ResolveResult;

import net.lorrerel.common.jndi.spi.AbstractURLContext;

class ConfURLContext extends AbstractURLContext {
    private static final String CONF_URL_PREFIX = "conf:";
    public ConfURLContext(Hashtable env) {
        super(env);
    }
    protected ResolveResult getRootURLContext(String url, Hashtable env) throws NamingException {
        if (!url.startsWith(CONF_URL_PREFIX)) {
            throw new InvalidNameException("Invalid conf URL "+url);
        }
        String suffix = url.substring(CONF_URL_PREFIX.length());
        if (suffix.startsWith("//")) {
            suffix = suffix.substring(2);
        }
        Name name = new CompositeName().add(suffix);
        Context root = ConfInitialContextFactory.getRootContext(env);
        return new ResolveResult(root,name);
    }
}
