/*
 * Static entry point that resolves a ConnectionFactory for a project's or server's type and
 * delegates the creation of connections, server nodes and request factories to it. Factory classes
 * are looked up by type in a map filled when the class loads, instantiated reflectively on first
 * use and cached through soft references, all inside the synchronized getFactory. When the server
 * type is UNKNOWN, the project-based calls first detect it and store it in the passed project
 * before delegating.
 */
package net.lorrerel.JXDK.connection;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.ServerNodeGenerator;
import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformManager;

public class ConnectionManager {

    /**
     * Maps each supported server type to its factory class. Only ALIENBRAIN is registered, so any
     * other type, including UNKNOWN, ends in the Invalid server type error in getFactory.
     */
    private static final Map<Project.ServerType, Class<? extends ConnectionFactory>> FACTORIES;

    // Factories are held softly so they can be reclaimed under memory pressure.
    private static final Map<Project.ServerType, Reference<ConnectionFactory>> FACTORY_CACHE = new HashMap<Project.ServerType, Reference<ConnectionFactory>>();

    static {
        FACTORIES = new HashMap<Project.ServerType, Class<? extends ConnectionFactory>>();
        try {
            // The class is loaded by name and initialized. If it is missing, the AssertionError
            // aborts static initialization and ConnectionManager itself becomes unusable.
            FACTORIES.put(Project.ServerType.ALIENBRAIN,
                    Class.forName("net.lorrerel.JXDK.connection.AbConnectionFactory", true, ConnectionManager.class.getClassLoader()).asSubclass(ConnectionFactory.class));
        } catch (ClassNotFoundException e) {
            // That really should not happen...
            throw new AssertionError(e);
        }

    }

    /**
     * Synchronized because FACTORY_CACHE is a plain HashMap shared by all callers. A null type
     * throws NullPointerException, and an unmapped type throws CommandFailedException.
     */
    private synchronized static ConnectionFactory getFactory(Project.ServerType type) throws CommandFailedException {
        if (type == null) {
            throw new NullPointerException("type");
        }

        Reference<ConnectionFactory> factoryRef = FACTORY_CACHE.get(type);
        // A cleared soft reference reads as null, so the factory is simply rebuilt and re-cached
        // below. Callers may therefore receive different factory instances over time.
        ConnectionFactory factory = factoryRef != null ? factoryRef.get() : null;
        if (factory == null) {
            try {
                Class<? extends ConnectionFactory> factoryClass = FACTORIES.get(type);
                if (factoryClass != null) {
                    final Constructor<? extends ConnectionFactory> c = factoryClass.getDeclaredConstructor();
                    // setAccessible lets a non-public no-argument constructor be used. Reflection
                    // failures, and exceptions thrown by the constructor, become AssertionError
                    // rather than CommandFailedException.
                    c.setAccessible(true);
                    factory = c.newInstance();
                    if (factory == null) {
                        throw new AssertionError("Cannot instanciate factory for server type " + type);
                    }
                } else {
                    throw new CommandFailedException("Invalid server type " + type);
                }
            } catch (InstantiationException e) {
                throw new AssertionError(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (NoSuchMethodException e) {
                throw new AssertionError(e);
            } catch (InvocationTargetException e) {
                throw new AssertionError(e);
            }

            FACTORY_CACHE.put(type, new SoftReference<ConnectionFactory>(factory));
        }

        return factory;
    }

    private ConnectionManager() { }

    public static ServerConnection createServerConnection(InetAddress serverAddress, String displayName, UserAuthentification auth, String lockToken) throws CommandFailedException {
        // Without an address, the display name doubles as the server name. This overload always
        // creates an ALIENBRAIN node before opening the connection.
        final String serverName = (serverAddress == null) ? displayName : serverAddress.getHostName();
        ServerNode server = createServerNode(Project.ServerType.ALIENBRAIN, serverName, displayName, auth);
        return createServerConnection(server, lockToken);
    }

    public static ServerConnection createServerConnection(ServerNode server, String lockToken) throws CommandFailedException {
        return getFactory(server.getServerType()).createServerConnection(server, lockToken);
    }

    public static ProjectConnection createProjectConnection(Project project, UserAuthentification auth, String licenseClass) throws CommandFailedException {
        // The detected type is written back into the project, so later calls on the same project
        // skip detection.
        if (project.getServerType() == Project.ServerType.UNKNOWN) {
            project.setServerType(ServerNodeFactory.detectServerType(project.getServerName(), auth));
        }

        return getFactory(project.getServerType()).createProjectConnection(project, auth, licenseClass);
    }

    public static RequestFactory createRootRequestFactory(Project project, UserAuthentification authentification, String licenseClass) throws CommandFailedException {
        if (project.getServerType() == Project.ServerType.UNKNOWN) {
            project.setServerType(ServerNodeFactory.detectServerType(project.getServerName(), authentification));
        }

        return getFactory(project.getServerType()).createRootRequestFactory(project, authentification, licenseClass);
    }

    public static ServerNodeGenerator createServerNodeGenerator(Project.ServerType serverType, UserAuthentification authentication)throws CommandFailedException {
        // Rejects UNKNOWN before the lookup; other unmapped types still fail in getFactory.
        if (serverType == Project.ServerType.UNKNOWN) {
            throw new CommandFailedException("Invalid server type");
        }

        return getFactory(serverType).createServerNodeGenerator(authentication);
    }

    public static ServerNode createServerNode(Project.ServerType serverType, String serverName, String displayName, UserAuthentification authentification)throws CommandFailedException {
        return getFactory(serverType).createServerNode(serverName, displayName, authentification);
    }

    public static String getPlatformLicenseClass() {
        String configKey;
        // The platform checks run in this order, and the first match picks the key, with the
        // default key as the fallback. The license class is the configuration value stored under
        // that key.
        if (PlatformManager.isMacOS()) {
            configKey = "net.lorrerel.JXDK.LicenseClass.macOS";
        } else if (PlatformManager.isLinux()) {
            configKey = "net.lorrerel.JXDK.LicenseClass.linux";
        } else if (PlatformManager.isIrix()) {
            configKey = "net.lorrerel.JXDK.LicenseClass.irix";
        } else if (PlatformManager.isSolaris()) {
            configKey = "net.lorrerel.JXDK.LicenseClass.solaris";
        } else {
            configKey = "net.lorrerel.JXDK.LicenseClass.default";
        }
        return Configuration.getInstance().getString(configKey);
    }
}
