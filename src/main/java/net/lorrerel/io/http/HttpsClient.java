/*
 * HTTP client whose connections to https URLs run over SSL sockets from a caller-supplied factory,
 * shared through KeepAliveCache. New first asks the cache for a client under a key of lowercased
 * host, port and factory, and builds and opens a new one only on a miss; putIntoCache hands a
 * client back under the same kind of key. createSocket records the SSL session that the cipher and
 * certificate accessors read.
 */
package net.lorrerel.io.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.lorrerel.common.ToStringHelper;

/**
 * Version of {@link HttpClient} which performs an SSL handshake.
 *
 */
class HttpsClient extends HttpClient {

    private static final Logger LOG = Logger.getLogger(HttpsClient.class.getName());

    private final SSLSocketFactory factory;
    private SSLSession session;

    protected HttpsClient(URL url, SSLSocketFactory factory) throws IOException {
        super(url);
        if (factory == null) throw new NullPointerException("factory");
        this.factory = factory;
    }

    public static HttpsClient New(URL url, SSLSocketFactory factory) throws IOException {
        // A cache hit is returned as it is, without open being called again.
        HttpsClient httpClient = KeepAliveCache.getInstance().get(new HttpsCacheKey(url, factory));
        if(httpClient==null) {
            LOG.log(Level.FINEST, "Creating new HTTPS client to connect to {0}", url);
            httpClient = new HttpsClient(url, factory);
            httpClient.open();
        } else {
            LOG.log(Level.FINEST, "Got HTTPS client for {0} from keep alive cache", url);            
        }
        return httpClient;
    }

    protected Socket createSocket(URL serverURL) throws IOException {
        if (serverURL.getProtocol().equalsIgnoreCase("https")) {
            InetAddress serverAddress = InetAddress.getByName(serverURL.getHost());
            // A URL with no port (-1) connects to the default HTTPS port, while the cache key
            // keeps the -1.
            int portNumber = serverURL.getPort() != -1 ? serverURL.getPort() : HttpConstants.DEFAULT_HTTPS_PORT;
            InetSocketAddress socketAddress = new InetSocketAddress(serverAddress, portNumber);

            SocketChannel socketChannel = SocketChannel.open();
            SSLSocket socket;
            // Tracks whether the SSL socket was built, so the finally block closes the plain
            // channel if connect or socket creation throws.
            boolean created = false;
            try {
                socketChannel.socket().connect(socketAddress, getConnectTimeout());
                // The last argument makes the SSL socket close the connected plain socket when it
                // is itself closed.
                socket = (SSLSocket) factory.createSocket(socketChannel.socket(), serverURL.getHost(), portNumber, true);
                created = true;
            } finally {
                if (!created) {
                    socketChannel.close();
                }
            }
            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
                    // A later handshake on this socket replaces the session.
                    session = handshakeCompletedEvent.getSession();
                }
            });
            // The listener runs on a thread of its own, so the first session is taken here, and the
            // certificate and cipher accessors have it as soon as the client is open.
            socket.startHandshake();
            session = socket.getSession();
            return socket;
        } else {
            // Any other protocol gets the parent's plain socket and no session.
            return super.createSocket(serverURL);
        }
    }

    /**
     * This and the two accessors below read the session that only the https branch of createSocket
     * sets.
     */
    public String getCipherSuite() {
        return session.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return session.getLocalCertificates();
    }

    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return session.getPeerCertificates();
    }

    @Override
    protected void putIntoCache() {
        // Uses the same key fields as New, so a later New for an equal host, port and factory can
        // take this client back.
        KeepAliveCache.getInstance().put(this, new HttpsCacheKey(url, factory));
    }

    private static class HttpsCacheKey implements KeepAliveCache.CacheKey<HttpsClient> {

        private final String host;
        private final int port;
        private final SSLSocketFactory factory;

        public HttpsCacheKey(URL url, SSLSocketFactory factory) {
            // Lowercasing lets hosts that differ only in case share entries, while the raw port
            // means a URL without a port (-1) and one naming 443 get separate entries.
            host = url.getHost().toLowerCase(Locale.ENGLISH);
            port = url.getPort();
            this.factory = factory;
        }

        /**
         * KeepAliveCache.get uses this class to cast the client it returns.
         */
        public Class<HttpsClient> getType() {
            return HttpsClient.class;
        }

        @Override
        public boolean equals(Object o) {
            if(this==o) return true;
            if(o==null || getClass()!=o.getClass()) return false;

            HttpsCacheKey cacheKey=(HttpsCacheKey) o;

            // Factories are compared with equals, so clients made with unequal factories never
            // share a cached connection.
            return port==cacheKey.port&&factory.equals(cacheKey.factory)&&host.equals(cacheKey.host);
        }

        @Override
        public int hashCode() {
            int result=host.hashCode();
            result=31*result+port;
            result=31*result+factory.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("host", host)
                    .append("port", port)
                    .append("factory", factory)
                    .toString();
        }
    }
}
