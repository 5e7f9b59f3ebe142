package net.lorrerel.JXDK.appdata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.common.ToStringHelper;

/**
 * Command for creating an abstract folder with a unique name.
 */
public class CreateUniqueAbstractFolderCommand implements Command<FolderNode> {

    private Map<PropertyKey, Object> properties;

    private String mimeType;

    private String displayName;

    private String desc;

    /**
     * Creates a new instance with a display name.
     *
     * @param displayName   the name of the node to display in the UI. Cannot be <code>null</code>.
     */
    public CreateUniqueAbstractFolderCommand(final String displayName) {
        setDisplayName(displayName);
        // An empty map keeps getProperties non-null until setProperties is called.
        setProperties(Collections.<PropertyKey, Object>emptyMap());
    }

    /**
     * Returns the name of the node to create.
     *
     * @return a String holding the name.
     * @see #setDisplayName(String)
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the name of the node to create.
     *
     * @param displayName the name of the node to create. Must not be <code>null</code>.
     * @throws NullPointerException if <code>displayName</code> is <code>null</code>.
     */
    public void setDisplayName(final String displayName) {
        if (displayName == null) {
            throw new NullPointerException(displayName);
        }
        this.displayName = displayName;
    }

    /**
     * Sets the display description of the new folder.
     *
     * @param desc a description to display the folder.
     * @see PropertyKey#DESCRIPTION_DIRECT
     */
    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the description of the new folder.
     *
     * @return a String holding the description.
     * @see #setDescription(String)
     */
    public String getDescription() {
        return desc;
    }

    /**
     * Returns the property values to set for the new folder.
     *
     * @return the properties that get set when the folder node is created.
     */
    public Map<PropertyKey, Object> getProperties() {
        return properties;
    }

    /**
     * Sets the properties of the new node.
     *
     * @param properties the properties of the new node
     * @throws NullPointerException if <code>properties</code> is <code>null</code>.
     */
    public void setProperties(Map<PropertyKey, ?> properties) {
        if (properties == null) {
            throw new NullPointerException("properties");
        }
        // The stored view is read-only for callers of getProperties.
        this.properties = Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the name of the mime type of the folders to create.
     *
     * @return a String holding the mime type
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the mime type name of the folders to create.
     *
     * @param mimeType a String holding the mimetype of new folder.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    // inherit JavaDoc
    public FolderNode execute(final ResponseHandler handler, final Node node) throws CommandFailedException, OperationVetoException {
        return executeCreateAbstractAsset(handler, node);
    }

    /**
     * Creates a new abstract folder as child of <code>parent</code>.
     *
     * @param handler the ResponseHandler used for error handling from server.
     * @param parent  the parent of the folder to create, must not be <code>null</code>.
     * @return the new data node
     * @throws CommandFailedException if executing the command on the server fails.
     * @throws NullPointerException   if <code>parent</code> is <code>null</code>.
     */
    public FolderNode executeCreateAbstractAsset(final ResponseHandler handler, final Node parent) throws CommandFailedException, OperationVetoException {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The node name is made unique, while the user-facing name is stored in the display name
        // property below.
        CreateAbstractAssetCommand cmd = CreateAbstractAssetCommand.create(computeName());
        cmd.setIsFolder(true);
        cmd.setCreateLocalCopy(false);
        cmd.setMimeType(mimeType);
        // A mutable copy is taken because getProperties returns a read-only map.
        Map<PropertyKey, Object> props = new HashMap<PropertyKey, Object>();
        props.putAll(getProperties());
        // Display name and description are put after the caller's properties, so they win over
        // equal keys in that map.
        props.put(PropertyKey.DISPLAY_NAME_FORWARD, displayName);
        if (getDescription() != null) {
            props.put(PropertyKey.DESCRIPTION_DIRECT, getDescription());
        }
        cmd.setProperties(props);
        DbNode folder = cmd.executeCreateAbstractAsset(handler, parent);

        // A created node is expected on success; a missing one is treated as an internal error,
        // not a server failure.
        if (folder == null) {
            throw new AssertionError("Create folder fails");
        }
        // setIsFolder(true) above makes the created node a folder, so the cast holds.
        return (FolderNode) folder;
    }

    /**
     * Computes and returns a unique node name from the display name.
     *
     * @return the new unique name used by this command
     */
    private String computeName() throws CommandFailedException {
        // A fresh id is fetched on every call, so each execution creates a differently named node.
        String uniqueId = ProjectUtilities.createUniqueId();
        // For a display name "Work" and id "abc", the node is named escapeName("Work") + "-abc".
        return JXDKUtilities.escapeName(getDisplayName()) + "-" + uniqueId;
    }

    // inherit JavaDoc
    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
