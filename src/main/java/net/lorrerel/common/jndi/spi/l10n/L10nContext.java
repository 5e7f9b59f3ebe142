/*
 * Read-only context that maps names to localized strings. An empty name returns the context
 * itself, and a plain key goes through LocalizationHelper. "bundle!key" reads from the named
 * bundle in the default locale. Missing resources surface as NameNotFoundException.
 */
package net.lorrerel.common.jndi.spi.l10n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import net.lorrerel.common.LocalizationHelper;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.jndi.spi.AbstractContext;

class L10nContext extends AbstractContext {
    public Object lookup(String name) throws NamingException {
        return lookupObject(name);
    }
    public Object lookup(Name name) throws NamingException {
        return lookupObject(getName(name));
    }
    private Object lookupObject(String name) throws NamingException {
        if (name.length() == 0) {
            return this;
        }
        // "bundle!key" selects a specific bundle, a plain key uses the default one
        int separatorIndex = name.indexOf('!');
        try {
            if (separatorIndex<0) {
                return LocalizationHelper.getString(name);
            } else {
                String bundleName = name.substring(0,separatorIndex);
                String key = name.substring(separatorIndex+1);
                return ResourceBundle.getBundle(bundleName,Locale.getDefault(),PluginClassLoader.getInstance()).getString(key);
            }
        } catch (MissingResourceException mre) {
            NameNotFoundException nnfe = new NameNotFoundException(name);
            // The MissingResourceException is kept as the cause, so the missing bundle or key
            // stays traceable.
            nnfe.initCause(mre);
            throw nnfe;
        }
    }
    /**
     * Composite names with several components are rejected because keys are flat; other Name kinds
     * are flattened with toString.
     */
    private String getName(Name name) throws NamingException {
        if (name instanceof CompositeName) {
            if (name.size() > 1) {
                throw new InvalidNameException(
                    name.toString() + " has more "
                  + "components than namespace can handle");
            }
            return name.get(0);
        }
        return name.toString();
    }
}
