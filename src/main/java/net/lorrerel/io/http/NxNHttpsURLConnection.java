/*
 * Presents the HTTPS client as a standard HttpsURLConnection while every request, response and TLS
 * query is answered by one delegate. The delegate owns the working state: request settings,
 * streams, headers and certificates live there. The overridden setters store nothing in this
 * object. The inherited connected flag is the one field this class updates itself, after the
 * delegate's connect or disconnect call returns. No overridden method here does work of its own
 * beyond forwarding and that flag.
 */
package net.lorrerel.io.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * HTTPS connection of the "https" protocol handler. It is a javax.net.ssl.HttpsURLConnection, so
 * callers can set the socket factory and host name verifier, and it hands all the HTTP work to an
 * {@link NxNHttpsURLConnectionImpl} that reads these settings from it.
 */
public class NxNHttpsURLConnection extends HttpsURLConnection implements HttpURLConnectionEx {
    /**
     * Final and made in the constructor, so all of a connection's settings and streams belong to
     * this one delegate.
     */
    private final NxNHttpsURLConnectionImpl delegate;

    public NxNHttpsURLConnection(URL url) {
        super(url);
        // The delegate is built while this constructor is still running and before this field is
        // assigned, so any overridden method called on this object before that point would meet a
        // null delegate.
        delegate = new NxNHttpsURLConnectionImpl(url, this);
    }

    public HttpHeader getHeader() throws IOException {
        return delegate.getHeader();
    }

    public void connect() throws IOException {
        // If the delegate's connect throws, connected is never set, so it stays false.
        delegate.connect();
        connected = true;
    }

    public void disconnect() {
        delegate.disconnect();
        // Reset after the delegate's call, so the inherited flag matches a closed exchange.
        connected = false;
    }

    public boolean usingProxy() {
        return delegate.usingProxy();
    }

    public String getCipherSuite() {
        return delegate.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return delegate.getLocalCertificates();
    }

    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return delegate.getServerCertificates();
    }

    public InputStream getInputStream() throws IOException {
        // IOException from the delegate reaches the caller unchanged, while getErrorStream below
        // can only return a stream or null.
        return delegate.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    public int getResponseCode() throws IOException {
        return delegate.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }

    public String getHeaderField(String name) {
        return delegate.getHeaderField(name);
    }

    public String getHeaderField(int n) {
        return delegate.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) {
        return delegate.getHeaderFieldKey(n);
    }

    public Map<String, List<String>> getHeaderFields() {
        return delegate.getHeaderFields();
    }

    public void setRequestMethod(String method) throws ProtocolException {
        // Any check of the method name and the ProtocolException it may throw happen in the
        // delegate; HttpURLConnection's inherited method field keeps its default.
        delegate.setRequestMethod(method);
    }

    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    public void setRequestProperty(String key, String value) {
        delegate.setRequestProperty(key, value);
    }

    public void addRequestProperty(String key, String value) {
        delegate.addRequestProperty(key, value);
    }

    public String getRequestProperty(String key) {
        return delegate.getRequestProperty(key);
    }

    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    public void setDoInput(boolean doInput) {
        delegate.setDoInput(doInput);
    }

    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    public void setDoOutput(boolean doOutput) {
        delegate.setDoOutput(doOutput);
    }

    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    public void setUseCaches(boolean useCaches) {
        delegate.setUseCaches(useCaches);
    }

    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    public void setAllowUserInteraction(boolean allowUserInteraction) {
        delegate.setAllowUserInteraction(allowUserInteraction);
    }

    public void setIfModifiedSince(long ifModifiedSince) {
        delegate.setIfModifiedSince(ifModifiedSince);
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    public void setConnectTimeout(int timeout) {
        delegate.setConnectTimeout(timeout);
    }

    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    public void setReadTimeout(int timeout) {
        delegate.setReadTimeout(timeout);
    }

    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    public void setChunkedStreamingMode(int chunklen) {
        // Streaming modes live only in the delegate, so the inherited chunkLength and
        // fixedContentLength fields of HttpURLConnection keep their defaults.
        delegate.setChunkedStreamingMode(chunklen);
    }

    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    public String toString() {
        // Log and debug output of this connection shows the delegate's description rather than the
        // URLConnection default.
        return delegate.toString();
    }
}
