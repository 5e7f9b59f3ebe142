/*
 * A file node for one messenger message, named by its handle, with properties tracked under the
 * message cache statistics. Its parent is not stored but looked up each time. First the root
 * project comes from the node cache, then the inbox or outbox messenger is chosen from the node's
 * database path.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.connection.RequestFactory;

public class MessageNode extends FileNode {
    protected MessageNode(final RequestFactory requests, final Node parent) {
        super(requests, parent);
    }

    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitMessage(this);
    }

    DbNodeProperties createProperties() {
        return new DbNodeProperties(this, CacheStatistics.MESSAGE_INSTANCE);
    }

    public String getName() throws CommandFailedException {
        return getHandle().toString();
    }

    Node resolveParent() throws CommandFailedException {
        final ProjectNode project = (ProjectNode)getConnection().getNodeCache().get(getConnection().getRootHandle());
        final String dbPath = getDbPath();
        // Whichever folder name occurs last in the path wins: ".../Inbox/Outbox/m" picks the
        // outbox. A path with neither name gives -1 for both, which is not greater, so it picks
        // the inbox.
        final String messengerName = ((dbPath.lastIndexOf("Outbox") > dbPath.lastIndexOf("Inbox"))) ? MessengerNode.OUTBOX_NAME : MessengerNode.INBOX_NAME;
        final Node parent = JXDKUtilities.findNode(project, messengerName);
        // A project without the chosen messenger is treated as an internal error, not a command
        // failure.
        if (parent == null) {
            throw new AssertionError("No messenger node found!");
        }
        return parent;
    }
}
