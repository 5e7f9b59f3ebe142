package net.lorrerel.io.http;

import java.io.IOException;
import java.net.URLConnection;

import org.jetbrains.annotations.NonNls;

/**
 * Helper methods for HTTP connectivity.
 *
 */
public class HttpUtilities {

    private HttpUtilities() {
    }

    /**
     * Returns the charset used in the content of given <code>connection</code>.
     * The charset is inferred from the <code>content-type</code> header.
     * If no charset parameter was found, the default <code>8859_1</code> is
     * returned.
     *
     * @param connection the URL connection.
     * @return the charset of the content, or the default <code>8859_1</code>.
     * @throws IOException if an IO error occurs.
     * @see #getContentCharset(java.net.URLConnection, String)
     */
    public static String getContentCharset(URLConnection connection) throws IOException {
        return getContentCharset(connection, "8859_1");
    }

    /**
     * Returns the charset used in the content of given <code>connection</code>.
     * The charset is inferred from the <code>content-type</code> header.
     * If no charset parameter was found, <code>defaultCharset</code> is used.
     *
     * @param connection     the URL connection.
     * @param defaultCharset the default charset.
     * @return the charset of the content, or <code>defaultCharset</code>.
     * @throws IOException if an IO error occurs.
     */
    public static String getContentCharset(URLConnection connection, String defaultCharset) throws IOException {
        String contentType = getContentType(connection);
        int semicolonIndex;
        int equalsIndex;
        if (contentType != null &&
            (semicolonIndex = contentType.indexOf(';')) != -1 &&
            (equalsIndex = contentType.indexOf('=', semicolonIndex)) != -1 &&
            contentType.substring(semicolonIndex + 1, equalsIndex).trim().equalsIgnoreCase("charset")) {

            return contentType.substring(equalsIndex + 1);
        }

        return defaultCharset;
    }


    /**
     * Returns the content type for the specified connection.
     *
     * @param connection the connection to use.
     * @return the content type for the specified connection.
     * @throws IOException if an IO error occurs.
     */
    public static String getContentType(URLConnection connection) throws IOException {
        // Connections that expose the parsed header use it directly instead of the URLConnection
        // accessors.
        if (connection instanceof HttpURLConnectionEx) {
            return ((HttpURLConnectionEx) connection).getHeader().getContentType();
        } else {
            return connection.getContentType();
        }
    }

    public static boolean isSuccessCode(int responseCode) {
        // Only 2xx codes count as success; redirects such as 304 do not.
        return responseCode >= 200 && responseCode < 300;
    }

    public static long getContentLength(URLConnection connection) throws IOException {
        if (connection instanceof HttpURLConnectionEx) {
            return ((HttpURLConnectionEx) connection).getHeader().getContentLength();
        } else {
            // Fall back to the connection's own value if the header is missing or not a number
            long length = getHeaderFieldLong(connection, "content-length", -1);
            if (length == -1) {
                // URLConnection.getContentLength returns an int, so it is only the fallback and
                // cannot report bodies of 2 GiB or more.
                length = connection.getContentLength();
            }
            return length;
        }
    }

    private static long getHeaderFieldLong(URLConnection connection, @NonNls String headerName, long defaultValue) {
        String value = connection.getHeaderField(headerName);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
