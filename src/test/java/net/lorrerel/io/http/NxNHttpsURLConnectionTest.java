/*
 * Starts a TLS server on loopback with a key pair made for the run, and answers each request with
 * a fixed 200 response. It then checks that a connection reports its cipher suite and the server's
 * certificate right after connect, before the response is read. The server and the client share
 * one SSL context, so the client trusts the server's certificate.
 */
package net.lorrerel.io.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NxNHttpsURLConnectionTest {
    /**
     * Used by both sides: the server socket comes from it, and so does the client's socket
     * factory.
     */
    private static SSLContext context;
    private static SSLServerSocket server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the file's name is kept. The file is deleted so that keytool creates the keystore
        // itself.
        File keyStoreFile = File.createTempFile("server", ".p12");
        keyStoreFile.delete();
        // The JDK's own keytool makes an RSA key pair and a self-signed certificate for
        // CN=localhost, the host the test connects to, valid for two days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        // A nonzero exit means no keystore was made, and the class setup stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "secret".toCharArray());
        }
        // The keystore is already loaded into memory, so the file is no longer needed.
        keyStoreFile.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same keystore, so the self-signed certificate is trusted without
        // any certificate authority.
        trust.init(keyStore);
        context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, and the test reads it back with getLocalPort.
        // The backlog is 5, and the socket binds to loopback only.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5,
                InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                // Serves one connection at a time until accept throws.
                while (true) {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    String line;
                    // A blank line ends the request header. Any body is not read.
                    while ((line = in.readLine()) != null && line.length() > 0) {
                        // skip the request header
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length 2 matches the two bytes of the body "ok".
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("ISO-8859-1"));
                    out.flush();
                }
            } catch (Exception ex) {
                // the server socket was closed
            }
        }, "https stand-in");
        // A daemon thread, so the blocked accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Closing the socket makes accept throw, which ends the server loop.
        server.close();
    }

    @Test
    public void theCipherSuiteAndServerCertificatesAreThereRightAfterConnect() throws Exception {
        NxNHttpsURLConnection connection = new NxNHttpsURLConnection(
                new URL("https://localhost:" + server.getLocalPort() + "/"));
        // Connects with the shared context, whose trust store holds the server's certificate.
        connection.setSSLSocketFactory(context.getSocketFactory());

        // Only the handshake runs here. No response has been read before the checks below.
        connection.connect();

        assertNotNull(connection.getCipherSuite());
        // The certificate is self-signed, so the chain the server sends has exactly one entry.
        assertEquals(1, connection.getServerCertificates().length);
        // Reading the response code afterwards shows the same connection still serves the request.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
