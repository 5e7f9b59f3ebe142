/*
 * Transfers files over NFS using the WebNFS XFile API. createConnection wraps the URL in an XFile
 * and, when a PCNFSD server, user name and password are all present, logs in before any stream is
 * opened. The stream getters and the size query then operate on that same XFile, and there is
 * nothing to release afterwards. isAvailable only checks that the WebNFS classes can be loaded.
 */
package net.lorrerel.JXDK.services.ab;

import com.sun.nfs.XFileExtensionAccessor;
import com.sun.xfile.XFile;
import com.sun.xfile.XFileInputStream;
import com.sun.xfile.XFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.services.AbstractFileTransferService;
import net.lorrerel.common.ToStringHelper;

/**
 * NFS implementation of file transfer service, using WebNFS's com.sun.xfile API
 *
 */
class NfsFileTransferService extends AbstractFileTransferService {

    private static final Logger LOG = Logger.getLogger(NfsFileTransferService.class.getName());
    /**
     * 32 * 1024 = 32768 bytes, the same figure the CIFS service uses.
     */
    private static final int BUFFER_SIZE = 32 * 1024;
    private XFile serverFile;
    /**
     * The three login fields act only as a set; if any one is null, no PCNFSD login takes place.
     */
    private String pcNfsServer;
    private String userName;
    private String password;

    public NfsFileTransferService() {
        // Passing nulls means an instance built with this constructor, the one the factory
        // invokes, never performs a PCNFSD login.
        this(null, null, null);
    }

    public NfsFileTransferService(String pcNfsServer, String userName, String password) {
        this.pcNfsServer = pcNfsServer;
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected void createConnection(URL serverURL) throws IOException {
        serverFile = new XFile(serverURL.toString());
        // For example, a server and user name without a password skip the login silently rather
        // than failing.
        if (pcNfsServer != null && userName != null && password != null) {
            XFileExtensionAccessor nfsx = (XFileExtensionAccessor) serverFile.getExtensionAccessor();
            // A refused login raises an IOException, so no stream is opened with missing
            // credentials; serverFile has already been assigned by then.
            if (!nfsx.loginPCNFSD(pcNfsServer, userName, password)) {
                throw new IOException("NFS login failed");
            }
        }
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new XFileInputStream(serverFile));
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return new BufferedOutputStream(new XFileOutputStream(serverFile));
    }

    @Override
    protected int getBufferSize() {
        return BUFFER_SIZE;
    }

    @Override
    protected long getServerFileSize() {
        return serverFile.length();
    }

    @Override
    protected void closeConnection() throws IOException {
        // Nothing to do here
    }

    public static boolean isAvailable() {
        try {
            // The class is loaded and initialised with this class's own loader; only
            // ClassNotFoundException is caught here, and a NoClassDefFoundError is left to the
            // caller.
            Class.forName("com.sun.nfs.XFileExtensionAccessor", true,
                    NfsFileTransferService.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            LOG.log(Level.FINE, "No WebNFS available");
            return false;
        }
    }

    @Override
    public long getServerFreeSpace(URL serverURL) throws IOException {
        // WebNFS offers no free-space query in this code; -1 is returned for every URL.
        return -1;
    }

    @Override
    public String toString() {
        // The password is shown only as asterisks when present and as null otherwise, so the
        // output never contains its value.
        return new ToStringHelper(this).
                append("serverFile", serverFile).
                append("pcNfsServer", pcNfsServer).
                append("userName", userName).
                append("password", password == null ? null : "********").
                toString();
    }
}
