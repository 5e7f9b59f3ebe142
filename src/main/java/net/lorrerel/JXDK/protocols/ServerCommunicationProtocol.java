package net.lorrerel.JXDK.protocols;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.CommandList;

/**
 * Each protocol for communicating with the server implements this interface.
 *
 * @see ProtocolFactory
 */
public interface ServerCommunicationProtocol {

    /**
     * Returns if a server file-path is a path for which this protocol can transfer
     * files.<br> This can be used for devices which can only download from certain
     * server directories.
     *
     * @param filePath path to check
     * @return if this protocol supports file transfers of this file
     * @throws IOException if a connection error occurs
     * @throws CommandFailedException if some other exception occurred
     */
    boolean isRegisteredFileTransferPath(String filePath) throws IOException, CommandFailedException;

    /**
     * Converts a file path pointing to a file on the server to a
     * URL under which it can be accessed.
     * @param filePath file path
     * @return URL
     * @throws CommandFailedException when the file does not exist on the server
     * @throws IOException in case of connection problems
     */
    URL convertToURL(String filePath) throws CommandFailedException, IOException;

    /**
     * Executes a command list on the server and returns a list with the results
     * (the order of the result list is not necessarily the same as the input
     * list, but for each command there should be a result).
     *
     * @param cmdList the commands to execute
     * @return the results, in any order
     * @throws CommandFailedException if some command failed and the communication protocol doesn't support partial results
     * @throws IOException in case of connection problems
     */
    CommandList runServerCommand(CommandList cmdList) throws CommandFailedException, IOException;

    /**
     * Returns the URL of the preview service.
     * @return preview URL or null if this protocol does not support preview
     */
    URL getPreviewServiceURL();

    /**
     * Allows preparatory work for communication like the creation of
     * authentication and session ids.
     * @throws CommandFailedException if failed
     */
    void open() throws CommandFailedException;

    /**
     * Allows the connection to be closed, cleaning up authentication and
     * session ids with the server.
     */
    void close();

    /**
     * Executes an arbitrary command on the server that (ideally) returns
     * quickly.
     * <p>
     * This is used to check the connectivity of the protocol, no exception
     * means that connection parameters are correct.
     * @throws IOException if there was a communication problem
     */
    void test() throws IOException;

    /**
     * Reports whether traffic through this protocol is protected, for example https as opposed to
     * http.
     */
    boolean isSecure();

    /**
     * The protocol's name as seen by this instance, compared elsewhere against names such as
     * "http".
     */
    String getName();
    
    /**
     * The server address used by this protocol instance.
     * @return server address
     */
    InetAddress getServerAddress();
}
