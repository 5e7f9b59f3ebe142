/*
 * Gives a node's modification time, with the source chosen by node type. Folder nodes use the
 * server time from the property map. File nodes prefer their local modification time and fall back
 * to the server time. Other nodes get the default. A private sentinel lets the no-default path
 * reuse the default-taking path and still report a missing value.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.common.Instant;

public class ModificationTimeAttribute extends AbstractNodeAttribute<Instant> {

    /**
     * A unique object compared only by identity to mean "no default given"; its time value is
     * never used.
     */
    private static final Instant NOT_SET = Instant.now();
    private static ModificationTimeAttribute INSTANCE;

    public static ModificationTimeAttribute getInstance() {
        if (INSTANCE == null) INSTANCE = new ModificationTimeAttribute();
        return INSTANCE;
    }

    private ModificationTimeAttribute() {
        super(PropertyKey.SMOT_DIRECT, Instant.class);
    }

    @Override
    public Instant getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        // Passes the sentinel as the default; getting the same object back means nothing was
        // found, and that becomes PropertyNotSetException.
        Instant result = getInternal(node, valueMap, NOT_SET);
        if (result == NOT_SET)
            throw new PropertyNotSetException(PropertyKey.CMOT_DIRECT);
        return result;
    }

    @Override
    public Instant getInternal(final Node node, final PropertyMap valueMap, final Instant defaultValue) throws CommandFailedException {
        if (node instanceof VersionControlFolderNode) {
            return getServerModificationTime(valueMap, defaultValue);
        } else if (node instanceof VersionControlFileNode) {
            final VersionControlFileNode fileNode = (VersionControlFileNode) node;
            Instant modTime = fileNode.getLocalModificationTime();
            // A null local time sends a file node to the server value.
            if (modTime == null) modTime = getServerModificationTime(valueMap, defaultValue);
            return modTime;
        } else {
            return defaultValue;
        }
    }


    /**
     * With the sentinel, the lookup takes no default, so a missing value is never replaced by the
     * sentinel; otherwise the caller's default is handed on.
     */
    public Instant getServerModificationTime(PropertyMap map, Instant defaultValue) throws CommandFailedException {
        if (defaultValue == NOT_SET)
            return map.getInstant(PropertyKey.SMOT_DIRECT);
        else
            return map.getInstant(PropertyKey.SMOT_DIRECT, defaultValue);
    }
}
