/*
 * Runs a small server that lets another process hand its command line to the application already
 * running. The constructor binds a socket on the loopback address with a port chosen by the
 * system, then writes that port and a random cookie as two lines to the given stream. start()
 * launches one daemon thread that serves one connection at a time. Each connection must carry one
 * serialized Request, read through an allow-list filter. Only OPEN requests with the matching
 * cookie reach Application.getInstance().handleCommandLine, and any failure is logged before the
 * loop accepts the next client.
 */
package net.lorrerel.GUI;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.common.ToStringHelper;

class PortServer {
    //~ Static fields/initializers

    private final static Logger LOG = Logger.getLogger(PortServer.class.getName());

    /**
     * Classes that make up the serialized form of a {@link Request}.
     */
    private final static ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
        Request.class.getName() + ";"
        + Operation.class.getName() + ";"
        + "java.util.Collections$UnmodifiableRandomAccessList;"
        + "java.util.Collections$UnmodifiableList;"
        + "java.util.Collections$UnmodifiableCollection;"
        + "java.util.ArrayList;"
        + "java.lang.Object;"
        + "java.lang.Enum;"
        + "java.lang.String;"
        + "!*");

    //~ Instance fields

    private final ServerSocket serverSocket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());

    /**
     * Shared secret sent to the client through the constructor's output stream; a request is acted
     * on only when it carries this same value.
     */
    private final int cookie;

    /**
     * Null while stopped; start() and stop() use it as the running flag, so calling start() again
     * does not create a second thread.
     */
    private Thread requestHandler;

    //~ Methods

    protected PortServer(final File portFile, final OutputStream out) throws IOException {
        // The file is only marked for deletion when the JVM exits; the port and cookie are written
        // to out, not to this file.
        portFile.deleteOnExit();
        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));

        // nextInt covers the whole int range, so the cookie may be negative or zero.
        cookie = new SecureRandom().nextInt();

        // The port comes first and the cookie second, one per line, so a reader must parse them in
        // this order. The flush pushes both values out, and the writer is left unclosed so out
        // stays open.
        writer.println(serverSocket.getLocalPort());
        writer.println(cookie);
        writer.flush();
    }

    // --- Public Methods --------------------------

    public void start() {
        if (requestHandler == null) {
            LOG.log(Level.FINE, "PortServer: Starting port server on port {0}",
                    serverSocket.getLocalPort());
            requestHandler = new RequestHandler();
            // The thread is a daemon, so it does not keep the JVM alive on its own.
            requestHandler.start();
        }
    }

    public void stop() {
        if (requestHandler != null) {
            LOG.log(Level.FINE, "PortServer: Stopping port server on port {0}",
                    serverSocket.getLocalPort());
            // The run loop checks the interrupt flag at the top of each iteration, between
            // connections.
            requestHandler.interrupt();
            // Clearing the field lets a later start() create a fresh handler thread.
            requestHandler = null;
        }
    }

    //~ Inner Classes

    private class RequestHandler extends Thread {
        //~ Constructors

        public RequestHandler() {
            super("PortServer.RequestHandler");
            setDaemon(true);
        }

        //~ Methods

        public void run() {
            // Handles one client at a time: each accepted socket is processed and closed before
            // accept is called again.
            while (!isInterrupted()) {
                try {
                    // Blocks until requesting client connects
                    final Socket client = serverSocket.accept();
                    try {
                        handleRequest(client);
                    }
                    finally {
                        // The socket is closed in finally, so it is released even when handling
                        // the request fails.
                        client.close();
                    }
                }
                catch (Exception ex) {
                    // Any exception, including the ones handleRequest wraps, is logged, and the
                    // loop keeps serving.
                    LOG.log(Level.SEVERE, "", ex);
                }
            }
        }

        private void handleRequest(final Socket client)
        throws InvocationTargetException, InterruptedException {
            try {
                final ObjectInputStream reader = new ObjectInputStream(client.getInputStream());
                // The filter is set before readObject, so classes outside the allow-list are
                // refused while the stream is being read. The trailing "!*" pattern rejects every
                // class that is not listed.
                reader.setObjectInputFilter(REQUEST_FILTER);

                // Any other object type fails the filter or this cast; a ClassCastException is not
                // caught here and ends up in the catch in run().
                final Request request = (Request) reader.readObject();
                // Requests with any other operation are dropped without a log entry; the enum
                // currently has only OPEN.
                if (request.getOperation() == Operation.OPEN) {
                    if (request.getCookie() == cookie) {
                        handleRequest(request);
                    }
                    else {
                        // Someone is trying to send a command, but without proper
                        // cookie, so we just ignore it.
                        LOG.log(Level.FINE, "PortServer: Request with invalid cookie: {0}",
                                request.getCookie());
                    }
                }
            }
            catch (IOException ex) {
                // I/O, class-resolution and malformed-data errors are all wrapped in one checked
                // type, which run() logs.
                throw new InvocationTargetException(ex);
            }
            catch (ClassNotFoundException ex) {
                throw new InvocationTargetException(ex);
            }
            catch (MalformedDataException ex) {
                throw new InvocationTargetException(ex);
            }
        }

        /**
         * Passes the forwarded command line to the running application. Failures are logged, not
         * sent back to the client.
         */
        private void handleRequest(final Request request) throws MalformedDataException, IOException {
            LOG.log(Level.FINE, "PortServer: Received valid request: {0}", request);
    
            try {
                final Application application = Application.getInstance();
                application.handleCommandLine(request.getCommandLine());
            }
            catch (Exception e) {
                // The error stays on the server side: the client gets no reply on either success
                // or failure.
                LOG.log(Level.SEVERE, "", e);
            }
        }
    }

    //~ Enums

    public enum Operation {

        //~ Enum constants

        OPEN
    }

    //~ Inner Classes

    public static class Request implements Serializable {
        //~ Static fields/initializers

        private final static long serialVersionUID = 209705071129538706L;

        //~ Instance fields

        private final Operation operation;
        /**
         * Holds an unmodifiable copy made in the constructor; that wrapped ArrayList is why the
         * filter allows ArrayList and the Collections$Unmodifiable classes.
         */
        private final List<String> commandLine;
        private final int cookie;
        private final String applicationClass;

        //~ Constructors

        public Request(Operation operation, List<String> commandLine, int cookie,
                       String applicationClass) {
            if (operation == null || applicationClass == null) {
                throw new NullPointerException();
            }

            // Rejects both a null list and any null element; for example, a list of "-open" and
            // null throws here.
            if (commandLine == null || commandLine.contains(null)) {
                throw new NullPointerException("commandLine");
            }
            this.operation = operation;
            // Copying first means later changes to the caller's list do not reach the request.
            this.commandLine = Collections.unmodifiableList(new ArrayList<String>(commandLine));
            this.cookie = cookie;
            this.applicationClass = applicationClass;
        }

        //~ Methods

        public Operation getOperation() {
            return operation;
        }

        public List<String> getCommandLine() {
            return commandLine;
        }

        public int getCookie() {
            return cookie;
        }

        public String getApplicationClass() {
            return applicationClass;
        }

        @Override
        public String toString() {
            // This string is what the FINE log line shows for a valid request.
            return new ToStringHelper(this).appendProperties(this).toString();
        }
    }
}
