/*
 * Finds servers on the local network by UDP broadcast and runs a command against each one found.
 * foreach opens one datagram socket shared by two threads. A background SocketWriteThread sends
 * "Hello server!" packets to each broadcast address a configured number of times. Meanwhile the
 * calling thread reads replies until the writer ends. Each reply is parsed into an AbServerNode,
 * and the first time a node is seen the command runs on it; non-null outputs are collected in a
 * map keyed by node. Failures and vetoes in the writer are stored on it and rethrown by the caller
 * after listening stops.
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

import net.lorrerel.JXDK.AbServerNode;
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
import net.lorrerel.common.StringUtilities;

public class AbServerNodeGenerator implements ServerNodeGenerator {

    private static final Logger LOG = 
        Logger.getLogger(AbServerNodeGenerator.class.getName());
    
    private static final NodeAccessor accessor = new NodeAccessor() { };

    private final ServerBroadcastParam param;
    private final UserAuthentification authentication;

    public AbServerNodeGenerator(ServerBroadcastParam param, 
            UserAuthentification authentication) {
        if (param == null)
            throw new NullPointerException("param");
        
        if (authentication == null)
            throw new NullPointerException("authentication");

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
        // A null handler is replaced with a default one, so the writer and the command can fire
        // events without null checks.
        if (handler == null) 
            handler = new ResponseHandler();

        DatagramSocket socket = createSocket();

        SocketWriteThread writeThread = 
            new SocketWriteThread(socket, getParam(), handler);

        // The writer starts before listening begins. The finally block stops the writer and closes
        // the socket on every exit path, including a command's veto or failure.
        writeThread.start();
        try {
            return new MapGeneratorResult(
                listenForServers(writeThread, socket, handler, command));
        } catch (InterruptedException e) {
            writeThread.interrupt();
            throw new InterruptedCommandException(e);
        } finally {
            writeThread.interrupt();
            socket.close();
        }
    }

    public NodeGenerator reject(NodeFilter filter)
    {
        return Algorithms.reject(this, filter);
    }

    public NodeGenerator select(NodeFilter filter)
    {
        return Algorithms.select(this, filter);
    }

    private DatagramSocket createSocket() throws CommandFailedException {
        try { 
            return new DatagramSocket();
        } catch (SocketException e) {
            throw new CommandFailedException(e);
        }
    }

    private Map listenForServers(SocketWriteThread writer, 
        DatagramSocket socket, ResponseHandler handler, Command command) 
    throws CommandFailedException, OperationVetoException, InterruptedException {
        Map results = new HashMap();
        Set serverSet = new HashSet();

        try {
            // The timeout bounds each receive, so the loop keeps rechecking whether the writer is
            // alive and whether this thread was interrupted.
            socket.setSoTimeout(getParam().getSocketReadTimout());
        } catch (SocketException e) {
            throw new CommandFailedException(e);
        }

        // Listening lasts as long as the writer runs: packet count times the interval plus the
        // minimum read time, or less if the writer stops early.
        while (writer.isAlive()) {
            readSocket(socket, serverSet, handler, command, results);

            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();
        }

        // Seeing the writer as no longer alive makes its failure and veto fields visible here. A
        // stored writer error discards the results gathered so far.
        writer.checkState();

        return results;
    }

    private void readSocket(DatagramSocket socket, Set serverSet, 
        ResponseHandler handler, Command command, Map results)
        throws OperationVetoException, CommandFailedException {

        // Fixed 1024-byte buffer. readServerData scans all of it, and the unused tail stays zero.
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);

        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            // No packet within the read timeout; the caller keeps listening
            return;
        } catch (IOException e) {
            throw new CommandFailedException(e);
        }

        try {
            ServerNode node = readServerData(data, packet.getAddress());

            // The same server answers every repeated broadcast, so serverSet keeps the command to
            // one run per node, as judged by the node's equals and hashCode.
            if (node != null && !serverSet.contains(node)) {
                serverSet.add(node);

                Object output = executeCommand(handler, command, node);
                if (output != null) 
                    results.put(node, output);
            }
        } catch (MalformedDataException e) {
            // A bad reply is logged and skipped, so one malformed packet does not end discovery.
            LOG.log(Level.SEVERE, "", e);
        }
    }

    private ServerNode readServerData(byte[] data, InetAddress address) 
    throws CommandFailedException {

        // version stays empty when the reply has no ServerVersion, and name stays null without
        // MachineName.
        int startPos = 0;
        String name = null;
        String version = "";

        // Tokens "name=value" are separated by 0xFE; 0xFF ends the record
        for (int i = 0 ; i < data.length; i++) {
            // Example: "MachineName=host", 0xFE, "ServerVersion=9", 0xFF yields name "host" and
            // version "9", returning at the 0xFF. Empty tokens are skipped, and a 0xFF ends the
            // record only when it closes a non-empty token. A token without '=' rejects the whole
            // reply with null, as does a reply with no closing 0xFF.
            if (data[i] == (byte) 0xFE || data[i] == (byte) 0xFF) {
                if ((i - startPos) > 0) {
                    String token = null;
                    try {
                        token = new String(data, startPos, i - startPos, "ASCII");
                    } catch (UnsupportedEncodingException e) {
                        // Every JVM must support ASCII, so this branch cannot be reached.
                        throw new AssertionError(e);
                    }

                    int sepPos = token.indexOf('=');
                    if (sepPos < 0) return null;

                    String tokenName = token.substring(0, sepPos);
                    String tokenValue = token.substring(sepPos + 1);

                    if (tokenName.equals("ServerStatus")) {
                    } else if (tokenName.equals("ServerVersion")) {
                        version = tokenValue;
                    } else if (tokenName.equals("MachineName")) {
                        name = tokenValue;
                    } else if (tokenName.equals("CMS")) {
                    }

                    if (data[i] == (byte) 0xFF) 
                        return createServer(name, address, version);
                }
                startPos = i + 1;
            }
        }

        return null;
    }

    private ServerNode createServer(String name, 
        InetAddress address, String version)
        throws MalformedDataException {
        try { 
            // The machine name is passed through toTitleCase. Any exception here becomes
            // MalformedDataException, which readSocket logs and skips.
            return new AbServerNode(
                StringUtilities.toTitleCase(name), address, 
                getAuthentication(), version);
        } catch (Exception e) {
            // Any failure to create the server is reported as malformed data
            throw new MalformedDataException(e.getMessage(), e);
        }
    }

    private Object executeCommand(ResponseHandler handler, Command command,
            ServerNode node) throws CommandFailedException,
            OperationVetoException {
        try { 
            // A veto for one server yields null, which readSocket treats as no output, so that
            // server is left out of the results. Other vetoes propagate and end foreach.
            return command.execute(handler, node);
        } catch (SingleOperationVetoException e) {
            // A vetoed server is skipped
            return null;
        }
    }

    private static class SocketWriteThread extends Thread {

        private static final String MESSAGE = "Hello server!";

        private final DatagramSocket socket;
        private final ServerBroadcastParam param;
        private final ResponseHandler handler;

        /**
         * Written only by the writer thread, and read by checkState after that thread has ended.
         */
        private CommandFailedException failure;
        private OperationVetoException veto;

        public SocketWriteThread(DatagramSocket socket, 
            ServerBroadcastParam param, ResponseHandler handler) {
            super("ServerGenerator.WriteThread");
            this.socket = socket;
            this.param = param;
            this.handler = handler;
        }

        public void checkState() 
        throws CommandFailedException, OperationVetoException {
            if (failure != null)
                throw failure;

            if (veto != null)
                throw veto;
        }

        public void run() {
            int packageCount = param.getPacketCount();

            try { 
                // Fires a start event with the total packet count, a progress event per round with
                // its index, and an end event after the final wait.
                handler.fireOperationEvent(null, "SocketWriteThread", packageCount);

                // Send the broadcast packets packageCount times
                List packages = getPackages();
                // Each round sends one packet per broadcast address and then sleeps for the packet
                // interval. After the last round, the thread waits the minimum read time so late
                // replies can arrive before listening stops.
                for (int i=0; i < packageCount; i++) {
                    for (Iterator p = packages.iterator(); p.hasNext();)
                        socket.send((DatagramPacket) p.next());

                    sleep(param.getPacketInterval());
                    handler.fireOperationProgressEvent(null, "SocketWriteThread", i);
                }

                sleep(param.getMinimumReadTime());

                handler.fireOperationEvent(null, "SocketWriteThread", false);
            } catch (InterruptedException ignoreMe) {
            } catch (OperationVetoException e) { 
                // An interrupt from foreach ends the thread quietly with nothing recorded. Handler
                // vetoes and I/O errors are kept for checkState.
                veto = e;
            } catch (IOException e) { 
                failure = new CommandFailedException(e); 
            }
        }

        private List getPackages() throws IOException {
            List broadcastAddr = getBroadcastAddresses();
            // The port is read from configuration with no default, and every packet carries the
            // same ASCII payload.
            int serverBrowserPort = Configuration.getInstance().getInt(
                "net.lorrerel.JXDK.ConnectionManager.serverBrowserPort");
            byte[] data = MESSAGE.getBytes("ASCII");
            List result = new ArrayList(broadcastAddr.size());

            // One packet per broadcast address
            for (Iterator i = broadcastAddr.iterator(); i.hasNext();) {
                InetAddress bcastAddr = (InetAddress) i.next();
                result.add(new DatagramPacket(data, data.length, 
                    bcastAddr, serverBrowserPort));
            }

            return result;
        }

        private List getBroadcastAddresses() throws IOException {
            String addresses = Configuration.getInstance().getString(
                    "net.lorrerel.JXDK.collections.ServerGenerator.broadcastAddresses", null);

            // With no configured list, a single packet goes to the limited broadcast address.
            // Otherwise the comma-separated list is split, and each entry is trimmed and resolved;
            // for example " a, b" gives two addresses.
            if (addresses == null) 
                return Collections.singletonList(InetAddress.getByName("255.255.255.255"));

            String[] addr = addresses.split(",");
            List result = new ArrayList(addr.length);
            for (int i=0; i < addr.length; i++) 
                result.add(InetAddress.getByName(addr[i].trim()));

            return result;
        }
    }
}
