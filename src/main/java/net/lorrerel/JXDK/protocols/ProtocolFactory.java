package net.lorrerel.JXDK.protocols;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;

/**
 * Registry mapping protocol names to implementation classes and priorities. All access to the map
 * is guarded by synchronizing on the map itself, so registration, lookup and one-time init can run
 * from several threads.
 */
public class ProtocolFactory {

    private static final Logger LOG = Logger.getLogger(ProtocolFactory.class.getName());

    /**
     * Per-name registration record. initCalled is only read or written while the factory holds the
     * lock on the implementations map.
     */
    private static class ProtocolInfo {
        private final Class<? extends ServerCommunicationProtocol> implementation;
        private boolean initCalled;
        private final int prio;

        public ProtocolInfo(Class<? extends ServerCommunicationProtocol> implementation, int prio) {
            this.implementation = implementation;
            this.prio = prio;
            this.initCalled = false;
        }
        
        /**
         * @return the implementation
         */
        public Class<? extends ServerCommunicationProtocol> getImplementation() {
            return implementation;
        }

        /**
         * @return the initCalled
         */
        public boolean isInitCalled() {
            return initCalled;
        }

        /**
         * @param initCalled the initCalled to set
         */
        public void setInitCalled(boolean initCalled) {
            this.initCalled = initCalled;
        }

        /**
         * @return the prio
         */
        public int getPrio() {
            return prio;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("impl", implementation)
                    .append("initCalled", initCalled)
                    .append("prio", prio)
                    .toString();
        }
        
    }

    /**
     * Keys are stored exactly as given, so lookups here are case-sensitive, while createPreferred
     * matches server names case-insensitively.
     */
    private final Map<String, ProtocolInfo> implementations = new HashMap<>();

    protected ProtocolFactory() {
    }
    
    private static ProtocolFactory globalInstance = null;

    /**
     * Returns the shared global instance, creating it on first use.
     *
     * @return the instance.
     */
    public synchronized static ProtocolFactory getInstance() {
        // The method is synchronized on the class, so only one instance is ever created even under
        // concurrent first calls.
        if (globalInstance == null) {
            globalInstance = new ProtocolFactory();
            try {
                // With https at priority 1 and http at 0, createPreferred tries https before http
                // when a server offers both.
                globalInstance.addProtocol("http", HttpServerCommunicationProtocol.class, 0);
                globalInstance.addProtocol("https", HttpsServerCommunicationProtocol.class, 1);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error during ProtocolFactory initialization", e);
            }
        }

        return globalInstance;
    }

    public void addProtocol(String name, Class<? extends ServerCommunicationProtocol> implementation) {
        // Priority 0 ties with the built-in http entry, so the order between them after sorting
        // is undefined.
        this.addProtocol(name, implementation, 0);
    }

    /**
     * Registers another protocol. To work correctly, the class implementing the
     * protocol has to:
     * <ul>
     * <li>implement {@link ServerCommunicationProtocol}</li>
     * <li>optionally implement a static "init" method with no parameters. This
     * method will be called once by the ProtocolFactory before it is used.</li>
     * <li>implement a constructor receiving a string (the server name), a
     * {@link java.net.InetAddress} (the server address), and a
     * {@code Map<String,String>} (the protocol parameters)</li>
     * </ul>
     * @param name the name of the protocol to add
     * @param implementation the class that implements the protocol
     * @param prio priority of the protocol (higher number is preferred over
     * lower number)
     */
    public void addProtocol(String name, Class<? extends ServerCommunicationProtocol> implementation, int prio) {
        synchronized (implementations) {
            // Registering an existing name replaces its entry and resets initCalled, so init runs
            // again for the new class.
            implementations.put(name, new ProtocolInfo(implementation, prio));
        }
    }

    /**
     * Creates a protocol to connect to the server.
     *
     * @param supportedByServer the protocols supported by the server
     * @param serverName the name of the server
     * @param serverAddress server address
     * @return a protocol instance that is connected to the server, or {@code
     * null} if no such protocol was found
     */
    public ServerCommunicationProtocol createPreferred(List<Protocol> supportedByServer, final String serverName, InetAddress serverAddress) {
        List<Pair<String, ProtocolInfo>> infoList;
        synchronized(implementations) {
            // A snapshot is taken under the lock so that the slow connection tests below run
            // without holding it.
            infoList = new ArrayList<>(implementations.size());
            for (Map.Entry<String,ProtocolInfo> e : implementations.entrySet()) {
                infoList.add(Pair.valueOf(e.getKey(), e.getValue()));
            }
        }

        Comparator<Pair<String,ProtocolInfo>> c = new Comparator<Pair<String, ProtocolInfo>>() {
            @Override
            public int compare(Pair<String, ProtocolInfo> o1, Pair<String, ProtocolInfo> o2) {
                ProtocolInfo p1 = o1.getSecond();
                ProtocolInfo p2 = o2.getSecond();
                // Subtraction is correct for small priorities but overflows for extreme ones, e.g.
                // MAX_VALUE minus -1 wraps to a negative value and inverts the order.
                return p2.getPrio() - p1.getPrio(); //higher prio first
            }
        };
        // The sort is stable, but HashMap iteration order is not defined, so protocols with equal
        // priority are tried in no fixed order.
        Collections.sort(infoList, c);

        //infoList is now sorted so that higher priorities come first (this enables us to implement "preference order")
        //now look for the first protocol in this order that the server supports
        ServerCommunicationProtocol inst = null;
        for (Pair<String, ProtocolInfo> p : infoList) {
            String prot = p.getFirst();
            // If the server lists the same protocol more than once, each entry's params are tried
            // in turn until one connects.
            for (Protocol serverProt : supportedByServer) {
                if (serverProt.getName().equalsIgnoreCase(prot)) {
                    inst = createAndTest(prot, serverName, serverAddress, serverProt.getParams());
                    if (inst != null) {
                        break;
                    }
                }
            }
            if (inst != null) {
                LOG.log(Level.FINE, "Using protocol " + prot + " to connect to server " + serverName);
                return inst;
            }
        }
        
        //we couldn't find any match
        return null;
    }

    /**
     * Creates the protocol specified by a name and tests the connection to the
     * server, but does not check whether the factory preferred it over other
     * protocols.
     *
     * @param name name of the protocol
     * @param serverName server name
     * @param serverAddress server address
     * @param params additional protocol parameters
     * @return the protocol instance, or null if the protocol could not be
     * created or failed to connect to the server
     */
    public ServerCommunicationProtocol createAndTest(String name, String serverName, InetAddress serverAddress, Map<String, String> params) {
        ServerCommunicationProtocol inst = null;
        try {
            inst = create(name, serverName, serverAddress, params);
        } catch (Exception ex) {
            // Both CommandFailedException and unchecked exceptions are logged and turned into a
            // null result, so the caller moves on to the next protocol.
            LOG.log(Level.SEVERE, "Creation of protocol " + name + " failed.", ex);
        }

        if (inst != null) {
            try {
                LOG.log(Level.FINE, "Trying to connect to server " + serverName + " using protocol " + name + "...");
                inst.test();
                LOG.log(Level.FINE, "Succeeded.");
            } catch (IOException ex) {
                LOG.log(Level.FINE, "Failed.", ex);
                inst = null;
            }
        }

        return inst;
    }

    public boolean isAvailable(String protocolName) {
        synchronized(implementations) {
            return implementations.containsKey(protocolName);
        }
    }

    /**
     * Runs the implementation's public static no-argument init() at most once per registration.
     * Missing or inaccessible methods are still marked as done, so a failing lookup is never
     * retried.
     */
    public void init(String protocolName) throws CommandFailedException {
        synchronized(implementations) {
            ProtocolInfo info = implementations.get(protocolName);
            if (info == null) {
                throw new IllegalArgumentException("Unknown protocol " + protocolName);
            }
            if (!info.isInitCalled()) {
                try {
                    Method m = info.getImplementation().getMethod("init");
                    m.invoke(null);
                } catch (NoSuchMethodException e) {
                    LOG.log(Level.FINE, "No init method found for protocol " + protocolName);
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "init() method not accessable for " + protocolName, e);
                } catch (InvocationTargetException e) {
                    // An InvocationTargetException leaves initCalled false, so the next create
                    // attempt calls init() again. The cause is rethrown if it is a
                    // CommandFailedException or unchecked; any other checked cause becomes an
                    // AssertionError.
                    ExceptionUtilities.forwardCauseOfType(e, CommandFailedException.class);
                    ExceptionUtilities.forwardUncheckedCause(e);
                    throw new AssertionError(e);
                }
                info.setInitCalled(true);
            }
        }
    }
    
    /**
     * Creates a concrete protocol instance.
     * @param name the user-visible name of the protocol (eg. "http")
     * @param serverName server name
     * @param serverAddress server address
     * @param params protocol parameters
     * @return a new protocol instance or {@code null} if no class is registered
     * under the given name
     * @throws CommandFailedException if the initialization or construction of the protocol failed
     */
    private ServerCommunicationProtocol create(String name, String serverName, InetAddress serverAddress, Map<String, String> params) throws CommandFailedException {
        try {
            // The whole construction runs under the lock, so init and the constructor call are
            // serialized across all protocols.
            synchronized(implementations) {
                ProtocolInfo info = implementations.get(name);
                if (info == null) {
                    return null;
                }
                // init re-enters the same monitor, which Java allows because intrinsic locks are
                // reentrant.
                init(name);
                // The parameter types must match the declared constructor exactly, so a
                // constructor taking HashMap instead of Map would not be found and would raise
                // NoSuchMethodException.
                Class<?>[] paramTypes = {String.class, InetAddress.class, Map.class};

                Constructor< ? extends ServerCommunicationProtocol> constr = info.getImplementation().getConstructor(paramTypes);

                Object[] constructorParams = {serverName, serverAddress, params};
                return constr.newInstance(constructorParams);
            }
        } catch (NoSuchMethodException e) {
            // A missing or unusable constructor breaks the registration contract and is treated as
            // a programming error rather than a recoverable failure.
            throw new AssertionError(e);
        } catch (InstantiationException e) {
            throw new AssertionError(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof CommandFailedException) {
                //this exception is part of the interface, so re-throw it now
                throw (CommandFailedException) e.getTargetException();
            } else {
                throw new AssertionError(e.getTargetException());
            }
        }
    }
    
    public Collection<String> getProtocolNames() {
        synchronized(implementations) {
            // Returns a copy taken under the lock, so later registrations never change a set the
            // caller already holds.
            return Collections.unmodifiableSet(new HashSet<>(implementations.keySet()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append(implementations)
                .toString();
    }

}
