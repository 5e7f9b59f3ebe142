/*
 * Resolves "l10n:" URLs against one L10nContext shared by all instances, after stripping the
 * prefix and an optional "//".
 */
package net.lorrerel.common.jndi.spi.l10n;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ResolveResult;

import net.lorrerel.common.jndi.spi.AbstractURLContext;

class L10nURLContext extends AbstractURLContext {
    private static final String L10N_URL_PREFIX = "l10n:";
    private static final Context root = new L10nContext();
    public L10nURLContext(Hashtable env) {
        super(env);
    }
    protected ResolveResult getRootURLContext(String url, Hashtable env) throws NamingException {
        if (!url.startsWith(L10N_URL_PREFIX)) {
            throw new InvalidNameException("Invalid l10n URL "+url);
        }
        String suffix = url.substring(L10N_URL_PREFIX.length());
        if (suffix.startsWith("//")) {
            suffix = suffix.substring(2);
        }
        Name name = new CompositeName().add(suffix);
        return new ResolveResult(root,name);
    }
}
