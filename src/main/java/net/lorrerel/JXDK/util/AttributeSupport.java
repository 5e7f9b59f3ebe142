package net.lorrerel.JXDK.util;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.platform.PlatformFile;

/**
 * Keeps the platform file attributes of a local file as a property of its node, so that a later
 * download gives the file its attributes back.
 */
public class AttributeSupport {
    /**
     * Storing and restoring both use this key; renaming it leaves values stored under the old name
     * unread.
     */
    static final PropertyKey FILE_ATTRIBUTES = PropertyKey.get("NXN_File_Attributes", PropertyKey.DIRECT);

    private final DbNode node;

    public AttributeSupport(DbNode node) {
        if (node == null) throw new NullPointerException("node");
        this.node = node;
    }

    /**
     * Stores the attributes of the file on the node; files without attributes store nothing.
     */
    public void storeFileAttributes(ResponseHandler handler, PlatformFile file) throws CommandFailedException {
        try {
            String attributes = file.getAttributes();
            // Without attributes nothing is written, so an older stored value stays on the node.
            if (attributes != null) {
                node.properties().set(FILE_ATTRIBUTES, attributes);
            }
        } catch (IOException e) {
            // The message names the file so the failing one can be identified.
            throw new CommandFailedException("cannot read the attributes of " + file, e);
        }
    }

    /**
     * Gives the file the attributes stored on the node, if any.
     */
    public void restoreFileAttributes(ResponseHandler handler, PlatformFile file) throws CommandFailedException {
        // A missing property gives null, so the file is left unchanged.
        String attributes = node.properties().getString(FILE_ATTRIBUTES, null);
        if (attributes != null) {
            try {
                file.setAttributes(attributes);
            } catch (IOException e) {
                throw new CommandFailedException("cannot set the attributes of " + file, e);
            }
        }
    }
}
