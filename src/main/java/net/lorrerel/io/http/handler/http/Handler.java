/*
 * Creates the connection object for http URLs and reports the default port. openConnection
 * compares this handler's class loader with the current thread's context class loader. When they
 * are the same, it constructs the connection class directly; otherwise it loads that class by name
 * through this handler's own loader and calls its URL constructor by reflection. Subclasses
 * override createInstance and the one-argument createInstanceContextClassLoader to swap in another
 * connection class while keeping this dispatch.
 */
package net.lorrerel.io.http.handler.http;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.io.http.HttpConstants;
import net.lorrerel.io.http.NxNHttpURLConnection;

import org.jetbrains.annotations.NonNls;

/**
 * Default internal implementation for URLStreamHandler for http protocol
 */
public class Handler extends URLStreamHandler {

    protected int getDefaultPort() {
        return HttpConstants.DEFAULT_HTTP_PORT;
    }

    protected URLConnection openConnection(URL u) throws IOException {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        // Compares by identity: a context loader that is a different object, or null, takes the
        // reflective path even if it would find the same class.
        if (getClass().getClassLoader() == contextLoader) {
            return createInstance(u);
        } else {
            return createInstanceContextClassLoader(u);
        }
    }


    protected URLConnection createInstance(URL u) throws IOException {
        return new NxNHttpURLConnection(u);
    }

    protected URLConnection createInstanceContextClassLoader(URL u) throws IOException {
        return createInstanceContextClassLoader(u, NxNHttpURLConnection.class.getName());
    }

    /**
     * Loads the named class through this handler's loader and invokes its public constructor that
     * takes a URL, so the class must extend URLConnection and declare that constructor.
     */
    protected URLConnection createInstanceContextClassLoader(URL u, @NonNls String httpUrlConnection) throws IOException {
        Class<? extends URLConnection> httpcon;
        try {
            // Passing true runs the class's static initializers; asSubclass throws
            // ClassCastException if the loaded class does not extend URLConnection.
            httpcon = Class.forName(httpUrlConnection, true, getClass().getClassLoader()).asSubclass(URLConnection.class);
            Constructor<? extends URLConnection> init = httpcon.getConstructor(URL.class);
            return init.newInstance(u);
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        } catch (NoSuchMethodException ex) {
            throw new AssertionError(ex);
        } catch (InstantiationException ex) {
            throw new AssertionError(ex);
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        } catch (InvocationTargetException ex) {
            // An InvocationTargetException wraps whatever the constructor threw; it goes to the
            // two ExceptionUtilities calls first, and AssertionError is thrown only if neither of
            // them throws.
            ExceptionUtilities.forwardCauseOfType(ex, IOException.class);
            ExceptionUtilities.forwardUncheckedCause(ex);
            throw new AssertionError(ex);
        }
    }
}
