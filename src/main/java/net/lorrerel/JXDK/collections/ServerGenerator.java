/*
 * Discovers servers by UDP broadcast and runs a command once for each distinct server that
 * answers. foreach opens a datagram socket, starts a writer thread that repeatedly broadcasts a
 * greeting to the configured addresses, and reads replies on the calling thread until the writer
 * ends. Each reply is parsed into a ServerNode; new nodes go to the command and non-null results
 * are collected per node. Failures and vetoes on the writer thread are stored there and rethrown
 * on the calling thread once listening stops.
 */
package net.lorrerel.JXDK.collections;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ServerBroadcastParam;
import net.lorrerel.common.Configuration;

/**
 *
 * A ServerGenerator creates a list of {@link ServerNode}s.
 */
public class ServerGenerator implements NodeGenerator {
    private static final Logger LOG = Logger.getLogger(ServerGenerator.class.getName());
    private final ServerBroadcastParam param;
    private final UserAuthentification authentication;

    public ServerGenerator(ServerBroadcastParam param, UserAuthentification authentication) {
        if(param == null) {
            throw new NullPointerException("param");
        }
        if(authentication == null) {
            throw new NullPointerException("authentication");
        }
        this.param = param;
        this.authentication = authentication;
    }

    private UserAuthentification getAuthentication() {
        return authentication;
    }

    private ServerBroadcastParam getParam() {
        return param;
    }

    public GeneratorResult foreach(ResponseHandler handler, Command command)
            throws CommandFailedException, OperationVetoException {
        if(handler == null) {
            // A null handler is replaced because the writer thread fires its progress events on
            // it.
            handler = new ResponseHandler();
        }

        DatagramSocket socket = createSocket();
        SocketWriteThread writeThread = new SocketWriteThread(socket, getParam(), handler);
        writeThread.start();
        try {
            // Map #<ServerNode, C.result>#
            return new MapGeneratorResult<Object>(listenForServers(writeThread, socket, handler, command));
        } catch(InterruptedException e) {
            // Interrupting the writer ends its sleeps early; the finally block interrupts again
            // and closes the socket on every exit path.
            writeThread.interrupt();
            throw new InterruptedCommandException(e);
        } finally {
            writeThread.interrupt();
            socket.close();
        }
    }

    /**
     * Rejects all nodes which match the supplied filter.
     * @param filter a NodeFilter to filter the nodes to reject
     * @return a filtered NodeGenerator
     */
    public NodeGenerator reject(NodeFilter filter) {
        return Algorithms.reject(this, filter);
    }

    /**
     * Selects all nodes which match the supplied filter.
     * @param filter a NodeFilter to filter the nodes to accept
     * @return a filtered NodeGenerator
     */
    public NodeGenerator select(NodeFilter filter) {
        return Algorithms.select(this, filter);
    }

    private DatagramSocket createSocket() throws CommandFailedException {
        try {
            return new DatagramSocket();
        } catch(final SocketException e) {
            throw new CommandFailedException(e);
        }
    }

    private Map listenForServers(final SocketWriteThread writer, final DatagramSocket socket,
            final ResponseHandler handler, final Command command)
            throws CommandFailedException, OperationVetoException, InterruptedException {
        // Results are keyed by ServerNode; serverSet also remembers servers whose command returned
        // no result, so they are not run again.
        final Map results = new HashMap();
        final Set serverSet = new HashSet();

        try {
            // Reads time out after the configured interval so the loop regularly notices the
            // writer ending or an interrupt.
            socket.setSoTimeout(getParam().getSocketReadTimout());
        } catch(SocketException e) {
            throw new CommandFailedException(e);
        }
        // Listening lasts while the writer is alive, which includes its final minimum read time,
        // plus at most one read timeout.
        while(writer.isAlive()) {
            readSocket(socket, serverSet, handler, command, results);
            // The interrupt flag is checked between reads and turned into InterruptedException,
            // which foreach converts into InterruptedCommandException.
            if(Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }
        // Check to see if the write thread has exited with an exception
        writer.checkState();
        return results;
    }

    private void readSocket(DatagramSocket socket, Set serverSet,
            ResponseHandler handler, Command command, Map results)
            throws OperationVetoException, CommandFailedException {
        // A reply longer than this 1024-byte buffer is cut off by the datagram receive.
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        try {
            socket.receive(packet);
        } catch(SocketTimeoutException e) {
            // A timeout only means no reply came in this interval.
            return;
        } catch(IOException e) {
            throw new CommandFailedException(e);
        }
        try {
            ServerNode node = readServerData(data, packet.getAddress());
            // Repeated replies from a server equal to one already seen are ignored, so the command
            // runs once per server although the writer broadcasts many rounds.
            if(node != null && !serverSet.contains(node)) {
                serverSet.add(node);
                Object output = executeCommand(handler, command, node);
                if(output != null) {
                    results.put(node, output);
                }
            }
        } catch(MalformedDataException e) {
            // A reply that cannot become a server node is logged and skipped, and listening
            // continues.
            LOG.log(Level.SEVERE, "", e);
        }
    }

    private ServerNode readServerData(byte data[], InetAddress address)
            throws CommandFailedException {
        int startPos = 0;
        String name = null;
        // Version defaults to empty; name stays null when no MachineName token appears.
        String version = "";

        // The reply is read as ASCII name=value tokens, each ended by byte 0xfe, with 0xff ending
        // the last. Example: MachineName=a, 0xfe, ServerVersion=1, 0xff gives a server named a
        // with version 1.
        for(int i = 0; i < data.length; i++) {
            if(data[i] == (byte)0xfe || data[i] == (byte)0xff) {
                // Empty tokens, such as two terminators in a row, are skipped.
                if(i - startPos > 0) {
                    String token = null;
                    try {
                        token = new String(data, startPos, i - startPos, "ASCII");
                    } catch(UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                    // TODO !!! Implement real ServerStatus Handling
                    int sepPos = token.indexOf('=');
                    // One token without '=' rejects the whole reply.
                    if(sepPos < 0) {
                        return null;
                    }
                    String tokenName = token.substring(0, sepPos);
                    String tokenValue = token.substring(sepPos + 1);
                    if(tokenName.equals("ServerStatus")) {
                    } else if(tokenName.equals("ServerVersion")) {
                        version = tokenValue;
                    } else if(tokenName.equals("MachineName")) {
                        name = tokenValue;
                    } else if(tokenName.equals("CMS")) {
                    }
                    // Only the 0xff terminator creates the node; tokens after it are never read.
                    if(data[i] == (byte)0xff) {
                        return createServer(name, address, version);
                    }
                }
                startPos = i + 1;
            }
        }
        // A buffer without a 0xff terminator yields no server.
        return null;
    }

    private ServerNode createServer(String name, InetAddress address, String version)
            throws MalformedDataException {
        try {
            // Any failure creating the node is reported as malformed data, which readSocket logs
            // and skips.
            return getNodeAccessor().createServerNode(name, address, getAuthentication(), version);
        } catch(Exception e) {
            throw new MalformedDataException(e.getMessage(), e);
        }
    }

    private Object executeCommand(ResponseHandler handler, Command command, ServerNode node)
            throws CommandFailedException, OperationVetoException {
        try {
            return command.execute(handler, node);
        } catch(SingleOperationVetoException e) {
            return null;
        }
    }

    /**
     * Sends the broadcast rounds on its own thread and keeps any failure in fields that checkState
     * rethrows after the thread ends.
     */
    private static class SocketWriteThread extends Thread {
        private static final String MESSAGE = "Hello server!";
        private final DatagramSocket socket;
        private final ServerBroadcastParam param;
        private final ResponseHandler handler;
        private CommandFailedException failure;
        private OperationVetoException veto;

        public SocketWriteThread(DatagramSocket socket, ServerBroadcastParam param, ResponseHandler handler) {
            super("ServerGenerator.WriteThread");
            this.socket = socket;
            this.param = param;
            this.handler = handler;
        }

        /**
         * Called after isAlive returned false, so the writes this thread made to failure and veto
         * are visible here.
         */
        public void checkState() throws CommandFailedException, OperationVetoException {
            if(failure != null) {
                throw failure;
            }
            if(veto != null) {
                throw veto;
            }
        }

        public void run() {
            int packageCount = param.getPacketCount();
            try {
                // Announces the operation with the number of rounds, then reports progress after
                // each round with its zero-based index.
                handler.fireOperationEvent(null, "SocketWriteThread", packageCount);
                     List packages = getPackages();
                // Each round sends one packet to every broadcast address and then waits the packet
                // interval.
                for(int i = 0; i < packageCount; i++) {
                    Iterator p = packages.iterator();
                    while(p.hasNext()) {
                        socket.send((DatagramPacket)p.next());
                    }
                    sleep(param.getPacketInterval());
                    handler.fireOperationProgressEvent(null, "SocketWriteThread", i);
                }
                // The final wait gives servers time to answer the last round, since the listener
                // reads only while this thread is alive.
                sleep(param.getMinimumReadTime());
                handler.fireOperationEvent(null, "SocketWriteThread", false);
            } catch(InterruptedException e) {
                // Just quit, we don't have anything to do
            } catch(OperationVetoException e) {
                veto = e;
            } catch(IOException e) {
                // I/O errors, including an unresolvable configured address, are wrapped for
                // checkState to rethrow.
                failure = new CommandFailedException(e);
            }
        }

        private List getPackages()
                throws IOException {
            List broadcastAddr = getBroadcastAddresses();
            // The target port is read from configuration with no default given.
            int serverBrowserPort = Configuration.getInstance().getInt("net.lorrerel.JXDK.ConnectionManager.serverBrowserPort");
            // All packets share this one greeting buffer.
            byte data[] = MESSAGE.getBytes("ASCII");
            List result = new ArrayList(broadcastAddr.size());

            for(Iterator i = broadcastAddr.iterator(); i.hasNext();) {
                InetAddress bcastAddr = (InetAddress) i.next();
                result.add(new DatagramPacket(data, data.length, bcastAddr, serverBrowserPort));
            }
            return result;
        }

        private List getBroadcastAddresses() throws IOException {
            // A comma-separated list of addresses; each entry is trimmed and resolved by name.
            String addresses = Configuration.getInstance()
                    .getString("net.lorrerel.JXDK.collections.ServerGenerator.broadcastAddresses", null);

            if(addresses == null) {
                // Without configuration the limited broadcast address is used.
                return Collections.singletonList(InetAddress.getByName("255.255.255.255"));
            } else {
                String addr[] = addresses.split(",");
                List result = new ArrayList(addr.length);
                for(int i = 0; i < addr.length; i++) {
                    result.add(InetAddress.getByName(addr[i].trim()));
                }
                return result;
            }
        }
    }

    private NodeAccessor getNodeAccessor() {
        return CollectionsNodeAccessor.instance();
    }
}
