package net.lorrerel.JXDK.services;

import java.io.IOException;
import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.platform.PlatformFile;

/**
 * Remote service that transfers files to and from a remote server.
 */
public interface FileTransferService {

    /**
	 * fetches remote <code>serverURL</code> and transfers it as
     * <code>localFile</code>
	 * @param serverURL source to be fetched from server.
	 * @param localFile destination local file.
	 * @exception IOException may be thrown in case of communication failure, problems with local file existence
	 * etc.
	 * @exception CommandFailedException if server was accessed successfully but request was denied for some reason.
	 * @exception OperationVetoException if operation was cancelled or aborted by client.
	 */
	void getFile(ResponseHandler responseHandler, URL serverURL, PlatformFile localFile) 
        throws IOException, CommandFailedException, OperationVetoException;

    /**
	 * puts a local file <code>localFile</code> to a remote server <code>serverURL</code>.
     * @param localFile local file.
	 * @param serverURL URL of the remote destination.
	 * @exception IOException may be thrown in case of communication failure, problems with local file existence
	 * etc.
	 * @exception CommandFailedException if server was accessed successfully but request was denied for some reason.
	 * @exception OperationVetoException if operation was cancelled or aborted by client.
	 */
	void putFile(ResponseHandler responseHandler, PlatformFile localFile, URL serverURL) 
        throws IOException, CommandFailedException, OperationVetoException;

    /**
     * Returns free space on server at a given location.
     * @param serverURL location to be checked for free space.
     * @return free space.
     * @exception IOException may be thrown in case of communication failure.
     */
    long getServerFreeSpace(URL serverURL) throws IOException;
}
