package net.lorrerel.JXDK.services.ab;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import net.lorrerel.JXDK.services.AbstractFileTransferService;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * CIFS implementation of the file transfer service. Accesses Windows shares.
 *
 */
class CifsFileTransferService extends AbstractFileTransferService {

    /**
     * Loggers are per class, so every CIFS message, including jCIFS output forwarded through
     * LogPrintStream, appears under this class name.
     */
    private static final Logger LOG = Logger.getLogger(CifsFileTransferService.class.getName());
    private SmbFile serverFile;

    public CifsFileTransferService() {
    }

    /**
     * Create connection for up- or downloading to a CIFS shared file URL.
     */
    @Override
    protected void createConnection(URL serverURL) throws IOException {
        // The SmbFile is created from the URL's string form and kept, so later stream and size
        // calls all use this one file.
        serverFile = new SmbFile(serverURL.toString());
        serverFile.connect();
    }

    @Override
    protected int getBufferSize() {
        // 32 KiB per transfer block; the same size is used by the NFS service.
        return 32 * 1024;
    }

    @Override
    public long getServerFreeSpace(URL serverURL) throws IOException {
        // Unlike createConnection, this builds a separate SmbFile from the URL itself and leaves
        // serverFile unchanged.
        SmbFile serverDirectory = new SmbFile(serverURL);
        return serverDirectory.getDiskFreeSpace();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new SmbFileInputStream(serverFile));
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return new BufferedOutputStream(new SmbFileOutputStream(serverFile));
    }

    @Override
    protected long getServerFileSize() throws IOException {
        return serverFile.length();
    }

    /**
     * Called by reflection from the factory. The properties must be copied before jCIFS is first
     * touched, and any failure, including a missing jCIFS class, makes the protocol unsupported
     * instead of throwing.
     */
    public static boolean isAvailable() {
        // Set up jCIFS properties
        initProperties();
        try {
            // Register smb URL always
            Class<?> config = Class.forName("jcifs.Config", true, CifsFileTransferService.class.getClassLoader());
            Method registerHandler = config.getMethod("registerSmbURLHandler");
            // invoke is given a null argument array because registerSmbURLHandler takes no
            // parameters; this makes "smb" URLs parseable by java.net.URL.
            registerHandler.invoke(null, (Object[]) null);
            // Set up log instance
            Class<?> logStream = Class.forName("jcifs.util.LogStream");
            Method setInstance = logStream.getMethod("setInstance", PrintStream.class);
            // Sends jCIFS's own log output into Java logging through LogPrintStream.
            setInstance.invoke(null, new LogPrintStream());
            return true;
        } catch (Exception e) {
            // Logged at FINE because a missing jCIFS is an expected setup, not an error.
            LOG.log(Level.FINE, "No jCIFS available: " + e.toString());
            return false;
        }
    }

    @Override
    protected void closeConnection() throws IOException {
        // Nothing to do here
    }

    /**
     * Copy several properties that can be configured by Properties file
     * to the jCIFS system properties.
     * Variables are in net.lorrerel.JXDK.services.ab.CifsFileTransferService scope.
     * Maps property names in net.lorrerel.JXDK.services.ab.CifsFileTransferService
     * to jCIFS configuration keys.
     * A property is set whenever the configuration contains a value for it.
     */
    private static void initProperties() {
        // Set configurable property from JXDK's Configuration to jCIFS system properties
        final String PREFIX = "net.lorrerel.JXDK.services.ab.CifsFileTransferService.";
        // Flat pairs: even index is the configuration key, the following odd index is the jCIFS
        // key, so the length must stay even.
        final String props[] = {
            PREFIX + "wins", "jcifs.netbios.wins",
            PREFIX + "broadcastAddr", "jcifs.netbios.baddr",
            PREFIX + "username", "jcifs.smb.client.username",
            PREFIX + "password", "jcifs.smb.client.password",
            PREFIX + "domain", "jcifs.smb.client.domain"
        };
        for (int i = 0; i < props.length; i += 2) {
            String configProp = props[i];
            String cifsProp = props[i + 1];
            String value = Configuration.getInstance().getString(configProp);
            // A key with no configured value is skipped, so any system property already set stays
            // in place.
            if (value != null) {
                // Never write the password itself to the log
                String shownValue = cifsProp.endsWith(".password") ? "********" : value;
                LOG.log(Level.FINE, "Setting CIFS property " + cifsProp + " to " + shownValue);
                // This is a JVM-wide system property, so it affects every jCIFS user in the
                // process.
                System.setProperty(cifsProp, value);
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).
                append("serverFile", serverFile).
                toString();
    }

    /**
     * PrintStream that redirects its output to Java logging.
     */
    private static class LogPrintStream extends PrintStream {
        private static final String ENCODING = "UTF-8";

        public LogPrintStream() throws IOException {
            // Autoflush is on, so each println calls flush and each line becomes its own log
            // record.
            super(new LogByteArrayOutputStream(), true, ENCODING);
        }

        /**
         * ByteArrayOutputStream that redirects into Java logging.
         */
        private static class LogByteArrayOutputStream extends ByteArrayOutputStream {
            /**
             * Each flush sends whatever has been buffered to the log and then empties the buffer.
             * An empty buffer still produces an empty SEVERE record.
             */
            @Override
            public void flush() throws IOException {
                super.flush();
                // Convert to String
                String content = toString(ENCODING);
                // Forward to logger
                LOG.log(Level.SEVERE, content);
                // Reset stream
                reset();
            }
        }
    }
}
