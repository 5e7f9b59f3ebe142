/*
 * Transfers files over HTTP by way of HttpURLConnection. createUploadConnection configures a PUT
 * request with a streaming mode chosen from the local file's length, and createDownloadConnection
 * opens a plain request. The stream getters then work on the one connection held in the connection
 * field, and closeConnection checks the transfer status before disconnecting. The upload or
 * download setup must run before the stream getters, because the streaming mode and output flag
 * cannot be changed once the connection is connected.
 */
package net.lorrerel.JXDK.services.ab;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbConnectionFactory;
import net.lorrerel.JXDK.services.AbstractFileTransferService;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.io.http.HttpUtilities;
import net.lorrerel.platform.PlatformFile;

/**
 * HTTP/HTTPS file up- and download
 * implementation.
 *
 */
class HttpFileTransferService extends AbstractFileTransferService {

    private static final Logger LOG = Logger.getLogger(HttpFileTransferService.class.getName());
    /**
     * Replaced by each call to createConnection and shared by the stream getters, the size query
     * and closeConnection.
     */
    private HttpURLConnection connection;

    public HttpFileTransferService() {
    }

    @Override
    protected void createConnection(URL url) throws IOException {
        LOG.log(Level.FINE, "Open connection: {0}", url);
        // The cast requires an http or https URL; any other protocol yields a non-HTTP connection
        // and a ClassCastException.
        this.connection = (HttpURLConnection) url.openConnection();
        this.connection.setAllowUserInteraction(false);
        this.connection.setUseCaches(false);
    }

    @Override
    protected void createUploadConnection(URL serverURL, PlatformFile local) throws IOException {
        createConnection(serverURL);
        this.connection.setRequestMethod("PUT");
        // Check file size comparing to Integer.MAX_VALUE
        // as crude approximation of size limit
        long localFileSize = local.getMetaData(PlatformFile.MetaDataKey.LENGTH);
        // Fixed-length mode takes an int, so larger files use chunked encoding instead: a 3 GiB
        // file (3,221,225,472 bytes) exceeds 2,147,483,647 and is sent in chunks of
        // getBufferSize() bytes, whereas a 10 MiB file is sent with a Content-Length of
        // 10,485,760.
        if (localFileSize > Integer.MAX_VALUE) {
            this.connection.setChunkedStreamingMode(getBufferSize());
        } else {
            this.connection.setFixedLengthStreamingMode((int) localFileSize);
        }
        // Without this flag getOutputStream would refuse to open a body for the PUT request.
        this.connection.setDoOutput(true);
    }

    @Override
    protected void createDownloadConnection(URL serverURL, PlatformFile local) throws IOException {
        // No request method is set, so the connection keeps the default GET.
        createConnection(serverURL);
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    protected void closeConnection() throws IOException, CommandFailedException {
        // The status is checked before disconnecting, while the response is still available; a
        // failed check still disconnects.
        try {
            AbConnectionFactory.checkHttpTransferSuccess(connection);
        }
        finally {
            connection.disconnect();
        }
    }

    @Override
    protected int getBufferSize() {
        return StreamUtilities.getOptimalBufferSize();
    }

    @Override
    protected long getServerFileSize() throws IOException {
        // The size comes from the response on the current connection, so it is only meaningful
        // after a download connection has been created.
        return HttpUtilities.getContentLength(connection);
    }

    @Override
    public long getServerFreeSpace(URL serverURL) throws IOException {
        // No free-space query is made over HTTP; -1 is returned for every URL.
        return -1;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).
                append("connection", connection).
                toString();
    }
}
