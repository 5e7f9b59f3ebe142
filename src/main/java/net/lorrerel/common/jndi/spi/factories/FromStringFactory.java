/*
 * Turns a Reference that carries a "param" address into an object by calling a public static
 * one-String method on the referenced class. That method is "valueOf" by default, or the one named
 * in "factoryMethod". References without "param", and any other objects, yield null.
 */
package net.lorrerel.common.jndi.spi.factories;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class FromStringFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            RefAddr paramAddr = ref.get("param");
            if (paramAddr != null) {
                RefAddr factoryMethodAddr = ref.get("factoryMethod");
                String factoryMethod = factoryMethodAddr != null ? factoryMethodAddr.getContent().toString() : "valueOf";
                // Unlike DefaultFactory, the class is loaded through this factory's own class
                // loader.
                Class<?> clazz = Class.forName(ref.getClassName(), true, FromStringFactory.class.getClassLoader());
                Method valueOf = clazz.getMethod(factoryMethod, String.class);
                // The static method is invoked with a null target; e.g. class java.lang.Integer
                // with param "42" calls Integer.valueOf("42") and returns 42.
                Object result = valueOf.invoke(null, paramAddr.getContent());
                // When a context and name are given, the result replaces the reference in the
                // context, unlike DefaultFactory which allows opting out.
                if (nameCtx != null && name != null) {
                    nameCtx.rebind(name, result);
                }
                return result;
            }
        }
        return null;
    }
}
