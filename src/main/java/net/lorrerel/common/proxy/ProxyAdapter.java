/*
 * Builds dynamic proxies that implement one interface by forwarding each call to a method with the
 * same name and parameter types on an adapter object or one of several adaptees. Handler indexes
 * those methods by MethodSignature when created and dispatches through reflection. A no-argument
 * close call empties the table, so later calls throw AlreadyDisposedException, except a
 * no-argument isControlAvailable, which then returns false.
 */
package net.lorrerel.common.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyAdapter {

    /**
     * The proxy is defined in the calling thread's context class loader, so the interface must be
     * visible there.
     */
    public static <I> I clientInterface(
            Class<I> interfaceClass, Object adapterInstance, Object... adaptees) {
        if (!interfaceClass.isInterface()) {
            throw new IllegalArgumentException(
                    "interfaceClass must be a interface. " + interfaceClass);
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Object proxy = Proxy.newProxyInstance(classLoader,
                new Class[]{interfaceClass}, new Handler(adapterInstance, adaptees));
        return interfaceClass.cast(proxy);
    }

    static class Handler implements InvocationHandler {

        private Map<MethodSignature, ObjectMethod> implMap = new HashMap<MethodSignature, ObjectMethod>();

        /**
         * Adaptees' public methods, inherited ones included, go in first, with later adaptees
         * replacing earlier ones for the same signature; the adapter's own declared methods of any
         * visibility go in last and win. Object's public methods such as toString come in through
         * the adaptees, so the last adaptee answers them unless the adapter declares its own.
         */
        public Handler(Object adapterInstance, Object... adaptees) {
            for (Object adapter : adaptees) {
                for (Method m : adapter.getClass().getMethods()) {
                    this.implMap.put(new MethodSignature(m), new ObjectMethod(adapter, m));
                }
            }
            for (Method m : adapterInstance.getClass().getDeclaredMethods()) {
                this.implMap.put(new MethodSignature(m), new ObjectMethod(adapterInstance, m));
            }
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Lookup ignores the declaring class, so an implementation matches any interface
            // method with the same name and parameter types.
            ObjectMethod om = this.implMap.get(new MethodSignature(method));
            try {
                if (om == null) {
                    throw new AlreadyDisposedException(this);
                }
                return om.method.invoke(om.obj, args);
            } catch (InvocationTargetException ex) {
                // Unwraps the target's exception so callers see it as thrown by the
                // implementation.
                throw ex.getTargetException();
            } catch (IllegalAccessException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                        "IllegalAccessException. Method: " + om.method.getName());
                throw ex;
            } finally {
                // Runs even when close itself throws, so the proxy is disposed either way.
                if ("close".equals(method.getName()) && method.getParameterTypes().length == 0) {
                    this.implMap.clear();
                    this.implMap = Collections.emptyMap();
                }
                // A return from finally discards any exception in flight, including
                // AlreadyDisposedException, so after disposal this call yields false.
                if ("isControlAvailable".equals(method.getName()) && method.getParameterTypes().length == 0) {
                    if (implMap.isEmpty()) {
                        return Boolean.FALSE; // Avoid AlreadyDisposedException of this method
                    }
                }
            }
        }
    }

    private static class ObjectMethod {

        final Object obj;
        final Method method;

        public ObjectMethod(Object obj, Method method) {
            this.obj = obj;
            this.method = method;
        }
    }

    private static class MethodSignature {

        final String name;
        final Class[] parameters;

        public MethodSignature(Method method) {
            this.name = method.getName();
            this.parameters = method.getParameterTypes();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MethodSignature that = (MethodSignature) o;

            if (!name.equals(that.name)) {
                return false;
            }
            if (!Arrays.equals(parameters, that.parameters)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + Arrays.hashCode(parameters);
            return result;
        }
    }
}
