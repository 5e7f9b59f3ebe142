package net.lorrerel.io.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.common.ByteArrayBuffer;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Stores the header of an HTTP response.
 *
 */
public class HttpHeader {

    public static final HttpHeader EMPTY_HEADER = new HttpHeader();

    private final List<String> headerValues;
    private final List<String> headerKeys;


    private HttpHeader() {
        headerValues=Collections.emptyList();
        headerKeys=Collections.emptyList();
    }
    
    /**
     * Creates a new HttpHeader based on the headers in the given <code>httpIn</code> stream.
     *
     * @param httpIn the stream to read from that contains an HTTP response with headers.
     * @throws IOException if an IO error occurs.
     */
    HttpHeader(InputStream httpIn) throws IOException {
        ByteArrayBuffer buffer = new ByteArrayBuffer(128, 128);
        headerKeys = new ArrayList<String>();
        headerValues = new ArrayList<String>();

        // The first line must be a status line starting with "HTTP/"; anything else, including an
        // empty stream, which reads as an empty string, is rejected before any header field is
        // parsed.
        String responseLine = readLine(httpIn, buffer).trim();
        if (!responseLine.startsWith("HTTP/")) {
            throw new IOException("Invalid server response (" + responseLine.length() + " chars): " + responseLine);
        }
        // Index 0 always holds the status line under a null key, so field indexes line up with the
        // getHeaderField(int) contract and getHeaderField(null) returns the status line.
        headerKeys.add(null);
        headerValues.add(responseLine);

        // A field is only stored once the next field starts or the header ends, because
        // continuation lines may still extend its value.
        String headerKey = null;
        StringBuffer headerValue = null;

        while (true) {
            String headerField = readLine(httpIn, buffer);
            // An empty line ends the header; end of stream also yields an empty string, so a
            // truncated header ends here without error.
            if (headerField.length() == 0) {
                break;
            }
            // A line starting with a space or tab continues the previous field's value and is
            // joined with one space, e.g. "X: a" then "\tb" gives "a b".
            if (headerField.charAt(0) == ' ' || headerField.charAt(0) == '\t') {
                if (headerValue == null) {
                    throw new IOException("Header starts with continuation: " + headerField);
                }
                headerValue.append(' ').append(headerField.trim());
            } else {
                int index = headerField.indexOf(':');
                if (index == -1) {
                    throw new IOException("Invalid header field: " + headerField);
                }
                if (headerKey != null) {
                    headerKeys.add(headerKey);
                    headerValues.add(headerValue.toString());
                }
                // Only the first colon splits the line, so "Host: x:8080" gives key "Host" and
                // value "x:8080".
                headerKey = headerField.substring(0, index).trim();
                headerValue = new StringBuffer(headerField.substring(index + 1).trim());
            }
        }

        // Stores the last field, which no following field line pushed into the lists.
        if (headerKey != null) {
            headerKeys.add(headerKey);
            headerValues.add(headerValue.toString());
        }

        assert headerKeys.size() == headerValues.size() : "Key and value list length did not match";
    }

    /**
     * Reads bytes up to and including '\n' or end of stream, decodes them as ISO-8859-1 so each
     * byte maps to one char, then strips a trailing "\n" or "\r\n". A lone '\r' is kept.
     */
    private String readLine(InputStream in, ByteArrayBuffer buffer) throws IOException {
        buffer.reset();
        int b;
        while ((b = in.read()) != -1) {
            buffer.write(b);
            if (b == '\n') break;
        }
        String s = buffer.toString("8859_1");
        int len = s.length();
        if (len > 0 && s.charAt(len - 1) == '\n') {
            if (--len > 0 && s.charAt(len - 1) == '\r') {
                len--;
            }
        }
        if (len != s.length()) {
            s = s.substring(0, len);
        }
        return s;
    }

    /**
     * Returns the key for the nth header field, or <code>null</code> if there
     * are fewer than n+1 fields. Field 0 is the status line, whose key is
     * <code>null</code>.
     *
     * @param n an index, where n >= 0.
     * @return the key for the nth header field, or <code>null</code> if there
     * are fewer than n+1 fields.
     * @see #getHeaderField(int)
     */
    public String getHeaderFieldKey(int n) {
        if (n < 0 || n >= headerKeys.size()) {
            return null;
        }
        return headerKeys.get(n);
    }

    /**
     * Returns the value for the n<sup>th</sup> header field, or <code>null</code>
     * if there are fewer than n+1 fields.
     *
     * @param n an index, where n >= 0.
     * @return the value for the n<sup>th</sup> header field, or <code>null</code>
     * if there are fewer than n+1 fields.
     * @see #getHeaderFieldKey(int)
     */
    public String getHeaderField(int n) {
        if (n < 0 || n >= headerValues.size()) {
            return null;
        }
        return headerValues.get(n);
    }

    /**
     * Returns the value of the named header field, or <code>null</code> if
     * there is no header field with that name. If multiple fields with the same
     * name are present, the last one is returned.
     *
     * @param name the name of a header field.
     * @return the value of the named header field, or <code>null</code> if
     * there is no header field with that name.
     */
    public String getHeaderField(@NonNls String name) {
        // Searching backwards returns the last field with a matching name. Names match
        // case-insensitively.
        for (int i = headerValues.size() - 1; i >= 0; i--) {
            String key = headerKeys.get(i);
            String value = headerValues.get(i);
            if (name == null ? key == null : name.equalsIgnoreCase(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Convenience method for converting the header to a <code>Map</code>.
     * @return an unmodifiable map from each header key to the list of its values.
     */
    public Map<String, List<String>> toMap() {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (int i = 0; i < headerKeys.size(); i++) {
            String key = headerKeys.get(i);
            String value = headerValues.get(i);

            // Duplicate keys collect their values in arrival order; the status line appears under
            // the null key, which HashMap allows.
            List<String> list = result.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                result.put(key, list);
            }
            list.add(value);
        }
        
        // Replacing values of existing keys while iterating entrySet does not change the map's
        // structure, so no ConcurrentModificationException is thrown.
        for(Map.Entry<String, List<String>> entry : result.entrySet()) {
            List<String> list = entry.getValue();
            result.put(entry.getKey(), Collections.unmodifiableList(list));
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * Tries to parse the specified header field as a <code>long</code> value,
     * similarly to {@link java.net.URLConnection#getHeaderFieldInt(String, int)}.
     *
     * @param name         the name of a header field.
     * @param defaultValue default value
     * @return the long value of the header field, or {@code defaultValue} if
     *         there is no header with the specified name, or the value can't be interpreted as a long.
     * @see java.net.URLConnection#getHeaderFieldInt(String, int)
     */
    public long getHeaderFieldLong(@NonNls String name, long defaultValue) {
        String value = getHeaderField(name);
        try {
            // A missing header gives a null value, which Long.parseLong rejects with
            // NumberFormatException, so it also yields defaultValue.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value of the <code>content-length</code> header field as an
     * <code>long</code>, or <code>-1</code> if there is no header or the value
     * can't be interpreted as a long.
     *
     * @return the value of the <code>content-length</code> header field as an
     * <code>long</code>, or <code>-1</code> if there is no header or the value
     * can't be interpreted as a long.
     * @see #getHeaderFieldLong(String, long)
     */
    public long getContentLength() {
        return getHeaderFieldLong("content-length", -1);
    }

     /**
     * Returns the value of the <code>content-type</code> header field.
     *
     * @return the content type of this URL connection's content.
     */
    public String getContentType() {
        return getHeaderField("content-type");
    }

    /**
     * Returns the value of the <code>content-encoding</code> header field.
     *
     * @return the value of the <code>content-encoding</code> header field.
     * @see java.net.URLConnection#getContentEncoding()
     */
    public String getContentEncoding() {
        return getHeaderField("content-encoding");
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append(toMap())
                .toString();
    }
}
