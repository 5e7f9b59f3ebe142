/*
 * Handles https URLs by reusing the http handler's class-loader dispatch, changing only the
 * default port and the connection class that the direct and reflective paths build.
 */
package net.lorrerel.io.http.handler.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import net.lorrerel.io.http.HttpConstants;
import net.lorrerel.io.http.NxNHttpsURLConnection;

public class Handler extends net.lorrerel.io.http.handler.http.Handler {

    protected int getDefaultPort() {
        return HttpConstants.DEFAULT_HTTPS_PORT;
    }

    protected URLConnection createInstance(URL u) throws IOException {
        return new NxNHttpsURLConnection(u);
    }

    protected URLConnection createInstanceContextClassLoader(URL u) throws IOException {
        // Passing the https class name makes the inherited reflective path load this class instead
        // of the http one.
        return createInstanceContextClassLoader(u, NxNHttpsURLConnection.class.getName());
    }
}
