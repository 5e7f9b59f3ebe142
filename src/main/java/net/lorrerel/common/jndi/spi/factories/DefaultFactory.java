/*
 * Builds an object from a Reference by loading its class through the plugin class loader and
 * calling its no-argument constructor, even a non-public one. Unless the reference opts out, the
 * result replaces the reference in the given context.
 */
package net.lorrerel.common.jndi.spi.factories;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import net.lorrerel.common.PluginClassLoader;

public class DefaultFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            Class clazz = Class.forName(ref.getClassName(), true, PluginClassLoader.getInstance());
            Constructor constr = clazz.getDeclaredConstructor();
            constr.setAccessible(true);
            Object result = constr.newInstance();
            if (cacheResult(ref) && nameCtx != null && name != null) {
                nameCtx.rebind(name, result);
            }
            return result;
        }
        return null;
    }
    /**
     * Caching is on when the "cacheResult" address is absent; otherwise only content whose text is
     * exactly "true" enables it, so "TRUE" or "yes" turn it off.
     */
    private boolean cacheResult(Reference ref) {
		RefAddr cacheResult = ref.get("cacheResult");
        if (cacheResult == null) {
            return true;
        }
        return cacheResult.getContent().toString().equals(Boolean.TRUE.toString());
    }
}
