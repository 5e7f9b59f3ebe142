package net.lorrerel.JXDK;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.ServerNodeGenerator;
import net.lorrerel.JXDK.connection.ConnectionManager;
import net.lorrerel.JXDK.filters.NameNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

import org.jetbrains.annotations.NonNls;

/**
 * Creates ServerNode instances and detects server types.
 */
public class ServerNodeFactory {

    private static final Logger LOG = Logger.getLogger(ServerNodeFactory.class.getName());

    public static Project.ServerType detectServerType(final String serverName, final UserAuthentification authentication) throws AuthentificationFailedException {
        // Only ALIENBRAIN is probed, so with the current list the result is always ALIENBRAIN.
        Project.ServerType[] serverTypes = {
            Project.ServerType.ALIENBRAIN
        };

        for (Project.ServerType serverType: serverTypes) {
            ServerNode server = null;
            try {
                server = ConnectionManager.createServerNode(serverType, serverName, serverName, UserAuthentification.GUEST);
                // A guest login checks whether a server of this type answers. An authentication
                // failure still counts as a hit, because the server is kept and the type returned.
                server.login(ResponseHandler.NULL_RESPONSE_HANDLER);
            } catch (AuthentificationFailedException e) {
                // ignore
            } catch (CommandFailedException e) {
                server = null;
            } catch (OperationVetoException e) {
                // ignore
                server = null;
            }

            if (server != null) {
                // The probe connection is closed again before the type is returned.
                server.logout();
                return serverType;
            }
        }

        // unknown server type => return something
        return Project.ServerType.ALIENBRAIN;
    }

    /**
     * This method creates a new ServerNode instance.
     *
     * @param ipAddress the IP address of the server; if null or empty,
     * the display name is used as the server address
     *
     * @param serverDisplayName the server display name
     * @param authentication The user login (not null)
     * @return a new ServerNode instance, or null if it could not be created
     */
    public static ServerNode createServer(@NonNls final String ipAddress, final String serverDisplayName, final UserAuthentification authentication) {
        // An empty or null ipAddress falls back to the display name as the address. verify is
        // false, so no login is tried and null is only returned if node creation throws.
        return createServerWithType(Project.ServerType.ALIENBRAIN, ipAddress != null && ipAddress.length() > 0 ? ipAddress : serverDisplayName, serverDisplayName, authentication, false);
    }

    /**
     * This method creates a new ServerNode instance.
     *
     * @param ipAddress the IP address of the server; if null or empty,
     * the display name is used as the server address
     *
     * @param displayName the server display name
     * @param type ignored, an ALIENBRAIN server is always created
     * @param authentication The user login (not null)
     *
     * @return a new ServerNode instance, or null if it could not be created
     */
    public static ServerNode createServer(@NonNls final String ipAddress, final String displayName, final Project.ServerType type, final UserAuthentification authentication) {
        // type is ignored, and an ALIENBRAIN node is always created.
        return createServerWithType(Project.ServerType.ALIENBRAIN, ipAddress != null && ipAddress.length() > 0 ? ipAddress : displayName, displayName, authentication, false);
    }

    /**
     * If verify is set, a test login is made. Login and creation errors other than authentication
     * failures return null. Any created node is logged out, so it is returned disconnected.
     */
    private static ServerNode createServerWithType(final Project.ServerType serverType, final String serverName, final String displayName, final UserAuthentification authentication, final boolean verify) {
        ServerNode server = null;

        try {
            server = ConnectionManager.createServerNode(serverType, serverName, displayName, authentication);
            if (verify)
                server.login(ResponseHandler.NULL_RESPONSE_HANDLER);
        } catch (AuthentificationFailedException e) {
            // ignore
        } catch (CommandFailedException e) {
            server = null;
        } catch (OperationVetoException e) {
            // ignore
            server = null;
        }

        if (server != null)
            server.logout();

        return server;
        
    }

    public static ServerNode getByCopy(final ServerNode server, final UserAuthentification authentication) {
        // Builds a new node from the server's name and display name but with the given
        // authentication. The connection state is not copied.
        return createServerWithType(Project.ServerType.ALIENBRAIN, server.getName(), server.getDisplayName(), authentication, false);
    }
    
    public static ServerNode getByName(final String name, final UserAuthentification authentication) throws CommandFailedException {
        return createServer(name, name, authentication);
    }

    public static ServerNode getByAddress(final InetAddress serverAddress, final UserAuthentification authentication) {
        // The numeric host address is used for the connection, and the host name as the display
        // name. getHostName() may do a reverse lookup.
        return createServer(serverAddress.getHostAddress(), serverAddress.getHostName(), authentication);
    }

    public static ServerNode getByAddress(final InetAddress serverAddress, final String displayName, final UserAuthentification authentication) {
        return createServer(serverAddress.getHostAddress(), displayName, authentication);
    }

    public static ServerNode getFromGenerator(final String name, final UserAuthentification authentication) throws CommandFailedException {
        ServerNode server = createServer(name, name, authentication);
        // Discovery runs only when direct creation returns null. If several servers share the
        // name, the first one is taken; only the assertion checks this.
        if (server == null) {
            final NodeFilter nameFilter = new NameNodeFilter(name);
            final NodeGenerator serverGen = getServerNodeGenerator(authentication).select(nameFilter);
            final Collection<Node> foundServers = Algorithms.toCollection(serverGen);
            
            if (foundServers.isEmpty())
                throw new CommandFailedException("Server not found: " + name);

            assert foundServers.size() == 1 : "found servers: " + foundServers;
            server = (ServerNode) foundServers.iterator().next();
        }

        return server;
    }

    /**
     * Creates a generator over the servers of every known server type.
     */
    public static NodeGenerator getServerNodeGenerator(final UserAuthentification authentication) throws CommandFailedException {
        List<ServerNodeGenerator> generators = new ArrayList<ServerNodeGenerator>();
        CommandFailedException failure = null;
        for (Project.ServerType serverType: Project.ServerType.values()) {
            if (serverType != Project.ServerType.UNKNOWN) {
                // A failure for one type is logged and skipped, and the first one kept. It is
                // logged as SEVERE only for ALIENBRAIN, the main type.
                try {
                    generators.add(ConnectionManager.createServerNodeGenerator(serverType, authentication));
                } catch (CommandFailedException e) {
                    LOG.log(serverType == Project.ServerType.ALIENBRAIN ? Level.SEVERE : Level.FINE, "Failed to create ServerNodeGenerator for serverType " + serverType, e);
                    failure = failure != null ? failure : e;
                }
            }
        }
        // With exactly one generator it is returned directly, while several are combined. If every
        // type failed, the first failure is thrown.
        if (generators.isEmpty())
            throw failure;
        return generators.size() > 1 ? new ParallelNodeGenerator(generators) : generators.get(0);
    }

}
