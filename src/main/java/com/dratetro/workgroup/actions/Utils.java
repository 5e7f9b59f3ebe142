package com.dratetro.workgroup.actions;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;

public class Utils {

    /**
     * request the remote workgroup list configured for the project of a node
     *
     * @param n the node from which the value should be received
     * @return The preference value
     * @throws CommandFailedException
     */
    public static String getRemoteWorkgroups(final Node n) throws CommandFailedException {
        return getAvidConfigurationPropertyValue(n, "RemoteWorkgroupList");
    }

    /**
     * request the property for available TM server configuration
     *
     * @param n the node from which the value should be received
     * @return The preference value
     * @throws CommandFailedException
     */
    public static String getTmServer(final Node n) throws CommandFailedException {
        return getAvidConfigurationPropertyValue(n, "com.dratetro.workgroup.tm.TMServerList");
    }

    public static String getAvidConfigurationPropertyValue(Node n, final String key) throws CommandFailedException {
        // Any non-project node is replaced by its project node, so the value always comes from the
        // project.
        if (!(n instanceof ProjectNode)) {
            n = JXDKUtilities.getProjectNode(n);
        }
        // Can return null when the project has no such property.
        final String values = n.properties().getString(PropertyKey.get(key, 0));
        return values;
    }
}
