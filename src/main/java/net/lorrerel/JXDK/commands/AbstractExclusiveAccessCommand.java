/*
 * Shared helpers for commands that deal with a server's exclusive access. The capability check
 * reads the capability set from the server info of the central project node's connection.
 * runCommand passes a raw server opcode through the node accessor, and getClientHost finds the
 * client host name. Subclasses call checkCapabilities first, so an unsupported server fails with
 * CommandFailedException before any opcode is sent.
 */
package net.lorrerel.JXDK.commands;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.platform.PlatformManager;

public abstract class AbstractExclusiveAccessCommand<T> extends AbstractCommand<T>
{
    public static void checkCapabilities(ServerNode node) throws CommandFailedException {
        if (!hasCapabilities(node)) {
            throw new CommandFailedException("Server does not support Exclusive Access!");
        }
    }

    public static boolean hasCapabilities(ServerNode node) throws CommandFailedException {
        return hasCapability(node, CapabilityType.EXCLUSIVE_ACCESS_CAPABLE);
    }

    private static boolean hasCapability(ServerNode serverNode, CapabilityType capabilityType) throws CommandFailedException {
        return serverNode.getCentralProjectNode().getConnection().getServerInfo().getCapabilities().contains(capabilityType);
    }

    protected static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    protected ParamList runCommand(ServerNode node, String opCode, ParamList inParams) throws CommandFailedException {
        return accessor().runCommand(node, opCode, inParams);
    }

    /**
     * Tries each source in turn: the authentication's client host name, then the system property,
     * then the platform computer name, then the local host's name. Only an UnknownHostException
     * from the last step reaches the caller.
     */
    protected String getClientHost(ServerNode node) throws UnknownHostException {
        String clientHost = node.getAuthentication().getClientHostName();
        if (clientHost == null) {
            clientHost = System.getProperty("net.lorrerel.JXDK.connection.clientHost");
            if (clientHost == null) {
                try {
                    clientHost = PlatformManager.getComputerName();
                } catch (UnknownHostException ex) {
                    clientHost = InetAddress.getLocalHost().getHostName();
                }
            }
        }
        return clientHost;
    }
}
