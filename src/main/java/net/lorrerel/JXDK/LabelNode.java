package net.lorrerel.JXDK;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.commands.AddLabelCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.common.Instant;

/**
 * Represents a label applied to a version of an object. Labels are located inside the history container node of the labeled object (<code>DbNode</code>).
 *
 *
 */
public class LabelNode extends HistoryNode {

    /**
     * Logger to use as central logger
     */
    private static final Logger LOG = Logger.getLogger(LabelNode.class.getName());

    /**
     * Flag bit set in the label flags if the label is inherited.
     */
    public static final int FLAG_INHERITED = 1;

    protected LabelNode(RequestFactory requests, Node parent) {
        super(requests, parent);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitLabel(this);
    }
    /**
     * Returns the time of this label.
     * @see LabelNode#setTime
     */
    @Override
    public Instant getTime() throws CommandFailedException {
        return properties().getInstant(PropertyKey.VCTIME_DIRECT);
    }

    /**
     * Sets the time of this label by adding the label with the same name and the specified time to the labeled object.
     * @see LabelNode#getTime
     */
    public void setTime(Instant time) throws CommandFailedException {
        try {
            LabelNode newLabel = AddLabelCommand.create(getName(), time).executeAddLabel(new ResponseHandler(), getDbParent());
            // Adding a label with the same name to the same object is expected to update that
            // label in place. A different handle means a new label was created instead.
            if (!newLabel.getHandle().equals(getHandle())) {
                throw new AssertionError("Label wasn't modified");
            }
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Returns the comment for this labeled object.
     */
    @Override
    public String getComment() throws CommandFailedException {
        return CommentAttribute.getInstance().get(this, "");
    }


    /**
     * Returns the name of the user.
     */
    public String getUser() throws CommandFailedException {
        return properties().getString(PropertyKey.VCUSER_DIRECT);
    }

    /**
     * Returns the name of this label.
     */
    @Override
    public String getName() throws CommandFailedException {
        return properties().getString(PropertyKey.VCNAME_DIRECT);
    }

    /**
     * Returns whether this label has been inherited.
     */
    public boolean isInherited() throws CommandFailedException {
        int flags = properties().getInt(PropertyKey.VCFLAGS_DIRECT);
        // Only bit 0 (value 1) is tested; any other flag bits are ignored.
        return (flags & FLAG_INHERITED) != 0;
    }

    /**
     * Returns the version with this label.
     *
     * @return VersionNode an instance of the VersionNode representing the labeled object version.
     */
    public VersionNode getVersion() throws CommandFailedException {
        Handle versionHandle = getVersionHandleByTime();
        DbNode node = getDbParent();
        Node historyContainer = JXDKUtilities.findNode(node, "NxN:History");
        // The history children are refreshed before the version is resolved from its handle, so
        // the created node can be attached under the history container, as the assert below
        // expects.
        historyContainer.children().updateIfNeeded(false);
        VersionNode version = (VersionNode) DbNode.createFromHandle(this, versionHandle);
        if (version == null) {
            Object[] objects = {versionHandle};
            throw CommandFailedException.format(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.LabelNode.getVersion.errorMessage.noVersionFound", objects);
        }
        assert version.getParent() == historyContainer;
        return version;
    }

    private Handle getVersionHandleByTime() throws CommandFailedException {
        ParamList params = new ParamList();
        Instant date = getTime();
        params.add("Time", date);
        DbNode node = getDbParent();

        ParamList commandOut;
        try {
            commandOut = node.runCommand(null,"GetVersionByTime", params);
        } catch (ServerCommandFailedException ex) {
            // These three server error codes all mean that no version exists at the label's time,
            // and they are reported as NoSuchVersionException. Any other failure is logged with
            // its code in hex and rethrown.
            if (ex.getErrorCode() == -1986461130 || ex.getErrorCode() == -1986461183 || ex.getErrorCode() == -1986461632) {
                throw new NoSuchVersionException();
            } else {
                LOG.log(Level.FINE, "Get version by time for '" + toString() + "' failed on server. ErrorCode: 0x" + Integer.toHexString(ex.getErrorCode()));
                throw ex;
            }
        }
        return commandOut.getHandle("ObjectHandle");
    }
    
    /**
     * Returns the history container of the labeled object, which is determined from the handle of this label.
     */
    @Override
    Node resolveParent() throws CommandFailedException {
        Handle objectHandle = getObjectHandle();
        DbNode dbParent;
        // An invalid object handle means the label belongs to the project itself, so its history
        // lives under the project node.
        if (objectHandle.equals(Handle.INVALID_HANDLE))
            dbParent = JXDKUtilities.getProjectNode(this);
        else
            dbParent = DbNode.createFromHandle(this,objectHandle);
        if (dbParent == null) {
            throw new AssertionError("Invalid object handle: " + objectHandle); // NOI18N
        }
        Node parent = JXDKUtilities.findNode(dbParent, "NxN:History");
        if (parent == null) {
            throw new AssertionError("No HistoryContainer node found!");
        }
        return parent;
    }
    
    private Handle getObjectHandle() {
        String objectHandle = getHandle().toString();
        // The label handle starts with the handle of the labeled object, followed by 'p'
        int index = objectHandle.indexOf('p');
        if (index == -1) {
            throw new AssertionError("Label handle '" + getHandle() + "' is invalid"); // NOI18N
        }
        objectHandle = objectHandle.substring(0, index);
        return getConnection().getTypeConverter().parseHandle(objectHandle);
    }
}
