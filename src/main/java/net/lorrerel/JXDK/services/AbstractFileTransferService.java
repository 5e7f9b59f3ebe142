package net.lorrerel.JXDK.services;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.FileOperationEvent;
import net.lorrerel.platform.PlatformFile;

/**
 * Abstract base class for file transfers.
 * To abstract the specific protocol implementation this class delegates the protocol handling
 * to subclasses.
 */
public abstract class AbstractFileTransferService implements FileTransferService {

    /**
     * The FINE level controls timing, so start times and durations are measured only when FINE is
     * enabled.
     */
    private static final Logger LOG = Logger.getLogger(AbstractFileTransferService.class.getName());

    /**
     * Creates a new connection to be used for this file transfer.
     * @param serverURL can be used to open server files for getting or putting files. It should not be <code>null</code>.
     * @exception IOException may be thrown by implementing subclasses.
     */
    protected abstract void createConnection(URL serverURL) throws IOException;

    /**
     * Creates a new connection to be used for this file upload transfer.
     * This method may be overriden by subclasses.
     * @param serverURL can be used to open server files for getting or putting files. It should not be <code>null</code>.
     * @param localFile local file to be used for this upload.
     * @exception IOException may be thrown by implementing subclasses.
     */
    protected void createUploadConnection(final URL serverURL, final PlatformFile localFile) throws IOException {

        // By default an upload opens the same connection as any other transfer, and subclasses
        // override it to use the local file.
        createConnection(serverURL);
    }

    /**
     * Creates a new connection to be used for this file download transfer.
     * This method may be overriden by subclasses.
     * @param serverURL can be used to open server files for getting or putting files. It should not be <code>null</code>.
     * @param localFile local file to be used for this download.
     * @exception IOException may be thrown by implementing subclasses.
     */
    protected void createDownloadConnection(URL serverURL, PlatformFile localFile) throws IOException {

        // Download uses the generic connection unless a subclass needs the local file to set it
        // up.
        createConnection(serverURL);
    }

    /**
     * Returns input for getting a file from the server.
     * This provides the data when file is copied from server to client.
     * @return input used for reading data from server.
     * @exception IOException should be thrown by implementing subclasses if returning input stream fails.
     */
    protected abstract InputStream getInputStream() throws IOException;

    /**
     * Returns output for putting a file to the server.
     * This accepts data when file is copied from client to server.
     * @return output used for writing data to server.
     * @exception IOException should be thrown by implementing subclasses if returning output stream fails.
     */
    protected abstract OutputStream getOutputStream() throws IOException;

    /**
     * Returns server file size as returned by server.
     * @exception IOException if accessing server fails.
     * @return server file size. If file size is not provided by server it should return. <code>-1</code>.
     */
    protected abstract long getServerFileSize() throws IOException;

    /**
     * Returns server disk space that is available for saving files.
     *
     * @param serverURL location to be checked. It should not be <code>null</code>.
     * @return free space on server.
     *
     * @exception IOException in case of an error.
     */
    public abstract long getServerFreeSpace(URL serverURL) throws IOException;

    /**
     * Returns buffer size which is used for file transfers.
     * @return buffer size for file transfers.
     */
    protected abstract int getBufferSize();

    /**
     * Closes current connection.
     * @exception IOException should be thrown by implementing subclasses if closing failed.
     */
    protected abstract void closeConnection() throws IOException, CommandFailedException;

    /** {@inheritDoc} */
	public void getFile(final ResponseHandler responseHandler, 
                        final URL serverURL,
                        final PlatformFile localFile) 
        throws IOException, CommandFailedException, OperationVetoException {

        // The connection must exist before the size and streams are requested, because those calls
        // rely on it.
        createDownloadConnection(serverURL, localFile);
        // A result of -1 means the server gave no size, and the completeness check below is then
        // skipped.
        long serverBytes;
        long transferredBytes = 0;
        InputStream in;
        try {
            serverBytes = getServerFileSize();
            in = getInputStream();
        }
        catch(IOException e) {
            closeConnectionAfterFailure();
            throw e;
        }
        boolean connectionClosed = false;
        try {
            OutputStream out = new BufferedOutputStream(localFile.getOutputStream());
            try {
                // get start time in milliseconds
                long startTime = LOG.isLoggable(Level.FINE) ?
                    System.currentTimeMillis() : 0;
                // transfer data
                transferredBytes = transferWithProgress(responseHandler, serverURL, localFile, serverBytes, in, out);

                // The connection is closed before the streams; if the transfer throws, the finally
                // blocks close the streams and then the connection.
                connectionClosed = true;
                closeConnection();
                // get duration in milliseconds
                if(LOG.isLoggable(Level.FINE)) {

                    long dt = System.currentTimeMillis()-startTime;

                    LOG.log(Level.FINE, "Downloaded " + serverURL + " to " + localFile + " in " + dt + " ms");
                    // The rate uses the server size rather than the bytes read, so 2048000 bytes
                    // in 1000 ms gives 2000 kB/s. A zero duration is skipped to avoid division by
                    // zero.
                    if(dt != 0) LOG.log(Level.FINE, "Transferrate: " + ((serverBytes*1000)/(dt*1024)) + "kB/s");
                }
            }
            finally {
                out.close();
            }
        }
        finally {
            try {
                in.close();
            }
            finally {
                if(!connectionClosed) closeConnectionAfterFailure();
            }
        }
        // The check runs after both streams are closed so that the local length reflects flushed
        // data.
        if(serverBytes != -1 && serverBytes != getLocalFileSize(localFile)) {
            // The exception carries the bytes actually read, which lets the message report a
            // partial amount.
            throw new FileTransferIncompleteException(transferredBytes);
        }
	}

    /** {@inheritDoc} */
	public void putFile(final ResponseHandler responseHandler,  
                        final PlatformFile localFile,
                        final URL serverURL) 
        throws IOException, CommandFailedException, OperationVetoException {

        // The local file is passed so that subclasses can size or configure the upload.
        createUploadConnection(serverURL, localFile);
        // The size is read before streaming, and this value is the total reported in progress
        // events.
        long localBytes = getLocalFileSize(localFile);
        InputStream in = new BufferedInputStream(localFile.getInputStream());
        boolean connectionClosed = false;
        try {
            OutputStream out = getOutputStream();
            try {
                // get start time in milliseconds
                long startTime = LOG.isLoggable(Level.FINE) ?
                    System.currentTimeMillis() : 0;

                // transfer data
                transferWithProgress(responseHandler, localFile, serverURL, localBytes, in, out);

                connectionClosed = true;
                closeConnection();
                // get duration in milliseconds
                if(LOG.isLoggable(Level.FINE)) {

                    long dt = System.currentTimeMillis()-startTime;

                    LOG.log(Level.FINE, "Uploaded " + localFile + " to " + serverURL + " in " + dt + " ms");
                    // The rate is based on the local size measured before the transfer.
                    if(dt != 0) LOG.log(Level.FINE, "Transferrate: " + ((localBytes*1000)/(dt*1024)) + "kB/s");
                }
            }
            finally {
                out.close();
            }
        }
        finally {
            try {
                in.close();
            }
            finally {
                if(!connectionClosed) closeConnectionAfterFailure();
            }
        }
	}

    private void closeConnectionAfterFailure() {
        try {
            closeConnection();
        }
        catch(Exception e) {
            LOG.log(Level.FINE, "Closing connection failed", e);
        }
    }

    private long getLocalFileSize(final PlatformFile file) throws IOException {

        // The LENGTH metadata is cast to Long, so any other type fails with ClassCastException.
        return file.getMetaData(PlatformFile.MetaDataKey.LENGTH).longValue();
    }

    private long transferWithProgress(final ResponseHandler responseHandler,  
        final Object source,  
        final Object dest,  
        final long bytes,  
        final InputStream in,  
        final OutputStream out
    ) throws IOException, OperationVetoException {

        // A single event object is reused and mutated for every progress notification.
        FileOperationEvent progressEvent = new FileOperationEvent(source, dest, bytes);

        // A listener may veto here, and that throws before any data is read.
        responseHandler.fireFileOperationStartedEvent(progressEvent);

        // allocate buffer for data transfer
        byte[] buffer = new byte[getBufferSize()];
        long transferredBytes = 0;
        try {
            int bytesRead;
            // read returns -1 only at end of stream, while zero-byte reads just loop.
            while( (bytesRead = in.read(buffer)) != -1) {

                out.write(buffer, 0, bytesRead);
                transferredBytes += bytesRead;
                progressEvent.setProgress(transferredBytes);
                // A progress event fires after every buffer, so the number of events grows with
                // the file size divided by the buffer size.
                responseHandler.fireFileOperationProgressEvent(progressEvent);
            }
        }
        finally {
            // The finished event always fires, even on IOException or veto, so listeners can
            // always close their progress display.
            responseHandler.fireFileOperationFinishedEvent(progressEvent);
        }

        return transferredBytes;
    }
}
