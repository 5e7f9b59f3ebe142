package net.lorrerel.io.http;

import java.io.IOException;

/**
 * Marker interface for {@link java.net.URLConnection} classes which can be used
 * along with the static convenience methods in {@link HttpUtilities}.
 *
 */
public interface HttpURLConnectionEx {

    /**
     * Returns the HTTP header.
     *
     * @return the HTTP header.
     * @throws IOException if an IO error occurs.
     */
    HttpHeader getHeader() throws IOException;

}
