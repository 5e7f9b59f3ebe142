package net.lorrerel.JXDK.appdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.CompositeNodeGenerator;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Utility for storing and retrieving application data nodes.
 */
public class AbAppDataUtil {

    /** The name of the settings folder holding view presets. */
    public static final String VIEW_PRESET_PERSIST_FOLDER = "View Presets";

    /** The name of the settings folder holding favorites. */
    public static final String FAVORITE_PERSIST_FOLDER = "Favorites";

    /** The name of the settings folder holding saved searches. */
    public static final String SAVED_SEARCH_PERSIST_FOLDER = "SavedSearches";

    /** Property key for the favorites moniker. */
    public static final PropertyKey MONIKER_PROPERTY_KEY_DIRECT = PropertyKey.get("NXN_Java_Client_Favorites_Moniker", 0);

    private static final ResponseHandler responseHandler = ResponseHandler.NULL_RESPONSE_HANDLER;

    /**
     * Retrieves the data nodes of the private and the public settings folder that match the given filter.
     *
     * @param project       the project holding the settings folders
     * @param mimeType      the name of the settings folder
     * @param filter        the filter the data nodes must match
     * @param prefetchProperties  a set of all the properties to fetch for each child
     * @return a NodeCollection containing the given data nodes
     * @throws CommandFailedException
     */
    public static NodeCollection getDataNodes(ProjectNode project, String mimeType, NodeFilter filter, Collection<PropertyKey> prefetchProperties) throws CommandFailedException {
        // One command object serves both folder lookups; children() flips its public flag before
        // each call, so the private folder is read first and the public one second.
        CreateUserSettingsFolderCommand getCreateRoot = new CreateUserSettingsFolderCommand(mimeType);

        try {
            // Filter keys are resolved before select so the filter tests prefetched values;
            // private and public results are each filtered on their own.
            NodeGenerator nodesIter1 = children(getCreateRoot, project, false, prefetchProperties).resolve(filter.getKeys()).select(filter);
            NodeGenerator nodesIter2 = children(getCreateRoot, project, true, prefetchProperties).resolve(filter.getKeys()).select(filter);
            // The composite keeps the order of its generators, so private matches come before
            // public ones in the result.
            CompositeNodeGenerator nodesIter =
                new CompositeNodeGenerator(new NodeGenerator[] {nodesIter1.select(filter), nodesIter2.select(filter)});
            List<Node> nodes = (List<Node>) Algorithms.toCollection(nodesIter, new ArrayList<Node>());
            // Every node from the settings folders is expected to be a DbNode; the array store
            // fails at runtime otherwise.
            return new NodeListNodeCollection(nodes.toArray(new DbNode[0]));
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Mutates getCreateRoot's public flag, so a caller reusing the command must not rely on its
     * earlier state.
     */
    private static Children children(CreateUserSettingsFolderCommand getCreateRoot, ProjectNode project, boolean isPublic, Collection<PropertyKey> prefetchProperties) throws CommandFailedException, OperationVetoException {
        getCreateRoot.setPublicResource(isPublic);
        // Finds the user's settings folder for the requested state, creating it if it is absent.
        FolderNode parentFolder = getCreateRoot.executeCreateUserSettingsFolder(responseHandler, project);
        assert parentFolder != null : (isPublic ? "public" : "private") + " parent folder null";
        Children children = parentFolder.children();
        // Children are refreshed before prefetching so nodes added since the last read are
        // included.
        children.updateIfNeeded(true);
        return children.resolve(prefetchProperties);
    }

    /**
     * Creates a data node with the given name, public state and mime type as child of the setting folder.
     * The name will be expanded by a unique id.
     *
     * @param project       the project holding the settings folder
     * @param mimeType      the name of the settings folder
     * @param displayName   the display name of the new data node
     * @param isPublic      whether the data node shall be public or private
     * @param interplayMimeType the mime type of the data node
     * @param properties    the properties of the data node, may be empty but not null
     * @return the new data node
     * @throws CommandFailedException
     */
    public static Node setDataNode(ProjectNode project, String mimeType, String displayName, boolean isPublic,
                                   InterplayMimeType interplayMimeType,
                                   Map<PropertyKey, ?> properties) throws CommandFailedException {

        // The folder is looked up or created on every call, so the first write for a user and
        // state also creates the settings folder.
        try {
            CreateUserSettingsFolderCommand createCommand = new CreateUserSettingsFolderCommand(mimeType);
            createCommand.setPublicResource(isPublic);
            FolderNode parentFolder = createCommand.executeCreateUserSettingsFolder(responseHandler, project);

            // The stored name gets a unique id appended, so equal display names never collide in
            // the settings folder.
            CreateUniqueAbstractFolderCommand folderCreate = new CreateUniqueAbstractFolderCommand(displayName);
            folderCreate.setMimeType(interplayMimeType.toString());
            folderCreate.setProperties(properties);

            // create the new data node in the persistent folder
            return folderCreate.executeCreateAbstractAsset(responseHandler, parentFolder);
        } catch (OperationVetoException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Moves the given data node to the public or private version of the settings folder. If the state
     * of the data nodes is already in the requested public state, no changes will take place.
     *
     * @param mimeType  the name of the settings folder
     * @param dataNode  a node that has been previously created by {@link #setDataNode}
     * @param isPublic  the public state to move the data node to
     * @throws CommandFailedException
     */
    public static void toggleDataNode(String mimeType,
                                      Node dataNode,
                                      boolean isPublic) throws CommandFailedException {

        // The creator name is passed on so the node lands in its creator's settings folder of the
        // new state, not the caller's.
        ChangePublicStateCommand cmd = new ChangePublicStateCommand(mimeType, isPublic);
        cmd.setUser(AppDataAttribute.CREATORNAME_ATTRIBUTE.get(dataNode));
        try {
            cmd.executeChangePublicState(responseHandler, (DbNode) dataNode);

            // The cached public state is flushed so later reads fetch the state after the move.
            AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.flush(dataNode);
        } catch (OperationVetoException ex) {
            throw new AssertionError();
        }
    }
}
