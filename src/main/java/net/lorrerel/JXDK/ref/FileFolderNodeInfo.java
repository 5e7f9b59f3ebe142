/*
 * Holds a project connection and a node handle and turns them into a Node on request;
 * ObjectMoniker.resolveNodeInfo builds one for both wildcard-version and exact-version monikers.
 */
package net.lorrerel.JXDK.ref;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class FileFolderNodeInfo implements NodeInfo {

    private static final Logger LOG = Logger.getLogger(FileFolderNodeInfo.class.getName());

    private final ProjectConnection connection;
    private final Handle handle;

    /**
     * Both arguments are required; a null in either throws NullPointerException without a message.
     */
    protected FileFolderNodeInfo(ProjectConnection connection, Handle handle) {
        if (connection == null || handle == null) {
            throw new NullPointerException();
        }
        this.connection = connection;
        this.handle = handle;
    }

    @Override
    public Node getNode() throws CommandFailedException {
        // Resolves afresh on every call instead of caching, and may yield null, which is logged at
        // FINE and returned to the caller.
        Node foundNode = DbNode.createFromHandle(this.connection, this.handle);
        if (foundNode == null) {
            LOG.log(Level.FINE, "Can't resolve: Node is null for " + getHandle());
        }
        return foundNode;
    }

    public ProjectConnection getConnection() {
        return connection;
    }

    public Handle getHandle() {
        return handle;
    }
}
