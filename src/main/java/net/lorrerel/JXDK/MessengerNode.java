/*
 * Represents the inbox or outbox messenger of a project. The inbox flag fixed at construction
 * selects the machine name and the localized display name. Children and property change listeners
 * are both backed by one structure cache created in the constructor, so listeners follow the same
 * cache that children() reads. getInbox and getOutbox find a project's messenger by its machine
 * name and treat a missing one as an internal error.
 */
package net.lorrerel.JXDK;

import java.beans.PropertyChangeListener;

import net.lorrerel.JXDK.cache.MessengerStructureCache;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public class MessengerNode extends VirtualNode {

    @NonNls static final String INBOX_FOLDER_NAME = "Inbox";
    @NonNls static final String OUTBOX_FOLDER_NAME = "Outbox";

    @NonNls public static final String PROPERTY_UNVIEWED_MESSAGE_COUNT = "unviewedMessageCount";
    @NonNls public static final String PROPERTY_RECEIVE_TIMESTAMP = "receiveTimestamp";

    /**
     * These machine names are the keys used by getMessenger and by MessageNode.resolveParent to
     * find the messenger under a project.
     */
    @NonNls public static final String INBOX_NAME = "NxN:Messenger";
    @NonNls public static final String OUTBOX_NAME = "NxN:MessengerOutbox";

    private MessengerStructureCache structureCache;

    private final boolean inbox;

    protected MessengerNode(ProjectNode parent, boolean inbox) {
        super(parent);
        // This check can only run after super(parent), because Java requires the superclass
        // constructor call to come first.
        if (parent == null) {
            throw new IllegalArgumentException("parent == null");
        }
        this.structureCache = createStructureCache();
        this.inbox = inbox;
    }

    public boolean isInbox() {
        return inbox;
    }

    public void addPropertyChangeListener(final PropertyChangeListener l) {
        structureCache.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(final PropertyChangeListener l) {
        structureCache.removePropertyChangeListener(l);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return structureCache.getPropertyChangeListeners();
    }

    private MessengerStructureCache createStructureCache() {
        return new MessengerStructureCache(this);
    }

    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitMessenger(this);
    }

    public Children children() {
        // Each call returns a new children view over the same shared cache.
        return new StructureCacheChildren(structureCache);
    }

    public String getName() {
        return isInbox() ? INBOX_NAME : OUTBOX_NAME;
    }

    public String getDisplayName() {
        return isInbox() ? JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.MessengerNode.getDisplayName.inbox") :
                JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.MessengerNode.getDisplayName.outbox");
    }

    public static MessengerNode getInbox(ProjectNode projectNode) throws CommandFailedException {
        return getMessenger(projectNode, INBOX_NAME);
    }

    public static MessengerNode getOutbox(ProjectNode projectNode) throws CommandFailedException {
        return getMessenger(projectNode, OUTBOX_NAME);
    }

    private static MessengerNode getMessenger(ProjectNode projectNode, String messengerName) throws CommandFailedException {
        // A node found under this name that is not a MessengerNode makes this cast throw
        // ClassCastException.
        MessengerNode messenger = (MessengerNode) JXDKUtilities.findNode(projectNode, messengerName);
        if (messenger == null) {
            throw new AssertionError("Cannot find the messenger " + messengerName + " in the project " + projectNode);
        }
        return messenger;
    }

    public String toString() {
        return new ToStringHelper(this).
                appendSuper(super.toString()).
                append("inbox", inbox).
                toString();
    }
}
