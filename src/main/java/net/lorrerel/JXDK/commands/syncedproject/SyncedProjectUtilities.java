/*
 * Static helpers for synced projects: folders under a configurable root folder of a repository
 * project, each marked by a type property and a GUID property. Lookups first try a path resolved
 * against that root and check the GUID there, then fall back to a search by GUID. Per-project
 * settings are stored as gzip-compressed JSON in a single property. Moves and deletions are built
 * from rename and move commands, ordered so that names do not clash in the destination folder.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKConstants.SyncedProjectType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.collections.NonUniqueResultException;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.commands.GetUsersCommand;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.RenameCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NameNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds only static members and cannot be instantiated.
 */
public final class SyncedProjectUtilities {

    private static final Logger LOG = Logger.getLogger(SyncedProjectUtilities.class.getName());

    private SyncedProjectUtilities() {
    }

    /**
     * A null settings map leaves the stored property untouched. Otherwise the map is flattened to
     * property-name/String pairs and written as JSON through a gzip stream into the
     * SYNCED_PROJECT_SETTINGS property.
     */
    public static void setProjectSettings(FolderNode project, PropertyMap settings) throws CommandFailedException {
	if (settings != null) {
	    try {
		OutputStream settingsStream = project.properties().getOutputStream(PropertyKey.SYNCED_PROJECT_SETTINGS);
		ObjectMapper mapper = new ObjectMapper();
		// The gzip layer must match the GZIPInputStream that getProjectSettings uses to read the
		// property back.
		java.util.zip.GZIPOutputStream gzos = new java.util.zip.GZIPOutputStream(settingsStream);
		// convertToGenericMap throws CommandFailedException when any setting value is not a
		// String, so nothing is written for such a map.
		mapper.writeValue(gzos, convertToGenericMap(settings));
	    } catch (IOException e) {
		throw new CommandFailedException(e);
	    }
	}
    }

    /**
     * Returns null when the property is not set, and also when reading, decompressing or parsing
     * fails; the second case only logs a warning. Callers must therefore treat null as "use
     * defaults" rather than as an error.
     */
    public static PropertyMap getProjectSettings(FolderNode project) throws CommandFailedException {
	PropertyMap result = null;
	try {
	    InputStream settingsStream = project.properties().getInputStream(PropertyKey.SYNCED_PROJECT_SETTINGS);
	    ObjectMapper mapper = new ObjectMapper();
	    // JSON is read as a plain Map, and each key is turned back into a PropertyKey by its name
	    // in convertFromGenericMap.
	    result = convertFromGenericMap(mapper.readValue(new java.util.zip.GZIPInputStream(settingsStream), Map.class));
	} catch (PropertyNotSetException e) { // property not set, let's use default settings
	} catch (Exception e) {
	    LOG.log(Level.WARNING, "SyncedProjectUtilities: Cannot get Synced Project settings");
	}
	return result;
    }

    /**
     * The path check is the fast route: the node at that path is accepted only if its
     * SYNCED_PROJECT_GUID equals guid. A mismatch is only logged, and the code falls through to
     * the slower GUID scan. guid must be non-null whenever a node is found at the path.
     */
    public static FolderNode getProjectByGuidAndPath(ProjectNode project, String guid, String path) throws CommandFailedException, OperationVetoException {
	FolderNode result = null;
	// try to quickly find folder with provided path
	if (path != null) {
	    // A relative path is resolved under the synced-projects root; an absolute one is used as
	    // given.
	    result = (FolderNode) JXDKUtilities.findNode(project, getFullDbPath(project, path));
	    if (result != null) {
		if (guid.equals(result.properties().getString(PropertyKey.SYNCED_PROJECT_GUID))) {
		    return result;
		} else {
		    LOG.warning("Invalid Synced Project GUID '" + guid + "' or Path '" + path + "'");
		}
	    }
	}
	// try to find project by GUID
	try {
	    result = getProjectByGuid(project, guid);
	} catch (NonUniqueResultException e) {
	    // More than one project with the same GUID is logged here rather than passed to the
	    // caller.
	    LOG.warning("More than one Synced Project found for GUID '" + guid + "'");
	}
	return result;
    }

    /**
     * Only direct children of the root folder are checked; they must be of type PROJECT and carry
     * the given GUID. More than one match surfaces as NonUniqueResultException, which
     * getProjectByGuidAndPath catches.
     */
    public static FolderNode getProjectByGuid(ProjectNode project, String guid) throws CommandFailedException {
	// find root synced project
	FolderNode rootSyncedProjectFolder = (FolderNode) JXDKUtilities.findNode(project, getNameOfSyncedProjectRoot(project));
	Set<SyncedProjectType> type = Collections.singleton(SyncedProjectType.PROJECT);
	Set<String> guids = Collections.singleton(guid);
	return (FolderNode) Algorithms.uniqueNode(getChildrenFolders(rootSyncedProjectFolder, type, guids));
    }

    /**
     * Returns the direct PROJECT-typed child folders of the root; projects nested deeper are not
     * included.
     */
    public static NodeCollection getAllProjects(ProjectNode project) throws CommandFailedException {
	FolderNode rootSyncedProjectFolder = (FolderNode) JXDKUtilities.findNode(project, getNameOfSyncedProjectRoot(project));
	Set<SyncedProjectType> type = Collections.singleton(SyncedProjectType.PROJECT);
	return getChildrenFolders(rootSyncedProjectFolder, type);
    }

    /**
     * Wraps the private lookup and turns a null result into a failure only when failIfNotFound is
     * true.
     */
    public static FolderNode getFolder(ProjectNode project, String GUID, String dbPath, ResponseHandler handler, boolean failIfNotFound) throws CommandFailedException, OperationVetoException {
	FolderNode folder = getFolder(project, GUID, dbPath, handler);
	if (folder == null && failIfNotFound) {
	    throw new CommandFailedException("Cannot find folder guid: '" + GUID + "', path: '" + dbPath + "'");
	}
	return folder;
    }

    /**
     * Tries the node at dbPath first and falls back to a search by GUID run from the
     * synced-projects root when there is no path, no node at the path, or a node with another
     * GUID.
     */
    private static FolderNode getFolder(ProjectNode project, String GUID, String dbPath, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	// try to get folder the fast way first - using path
	Node searchNode = null;
	if (dbPath != null) {
	    Node syncedProjectNode = JXDKUtilities.findNode(project, getFullDbPath(project, dbPath), true);
	    if (syncedProjectNode != null) {

		String guid = syncedProjectNode.properties().getString(PropertyKey.SYNCED_PROJECT_GUID, null);
		if (guid == null) {
		    // A node found at the path without any GUID property is a hard failure, not a reason
		    // to fall back to the search.
		    throw new CommandFailedException("Cannot find folder with setted property 'SyncedProject_GUID'");
		}
		if ((syncedProjectNode.properties().get(PropertyKey.SYNCED_PROJECT_GUID).equals(GUID))) {
		    searchNode = syncedProjectNode;
		}
	    }
	}

	// slow way
	if (searchNode == null) {
	    // The slow route runs a FindCommand with an equality condition on the GUID property,
	    // starting at the root folder. uniqueNode then reduces the result to a single node.
	    FindCommand findCmd = FindCommand.create(Conditions.eq(PropertyKey.SYNCED_PROJECT_GUID, GUID));
	    Node allSyncedProjects = JXDKUtilities.findNode(project, getNameOfSyncedProjectRoot(project), true);
	    NodeCollection collection = findCmd.execute(handler, allSyncedProjects);
	    searchNode = Algorithms.uniqueNode(collection);
	}
	return (FolderNode) searchNode;
    }

    public static NodeCollection getChildrenFolders(FolderNode folder, Collection<SyncedProjectType> typeFilers) throws CommandFailedException {
	return getChildrenFolders(folder, typeFilers, null);
    }

    /**
     * Refreshes the children if needed, then narrows them step by step: folders only, then the
     * given synced-project types, then, when guids is non-null, the given GUIDs. A null guids
     * means no GUID filtering at all.
     */
    public static NodeCollection getChildrenFolders(FolderNode folder, Collection<SyncedProjectType> typeFilers, Collection<String> guids) throws CommandFailedException {
	// find all projects
	Children children = folder.children();
	children.updateIfNeeded(false);
	NodeGenerator filteredChildrens = children.select(new ClassNodeFilter(FolderNode.class));
	filteredChildrens = filteredChildrens.select(Filters.acceptSyncedProjectTypes(typeFilers));
	if (guids != null) {
	    filteredChildrens = filteredChildrens.select(Filters.acceptSyncedProjectNodeGuids(guids));
	}
	// at that moment 'folders' should contain all the child synced projects 
	List<Node> folders = Algorithms.toCollection(filteredChildrens, new ArrayList(children.size()));
	return new NodeListNodeCollection(ArrayUtilities.checkedListCast(folders, DbNode.class));
    }

    /**
     * Example with the default root: "A/B" becomes "/Synced Projects/A/B", "/X" stays "/X", and
     * null gives null.
     */
    private static String getFullDbPath(ProjectNode projectNode, String relativeDbPath) throws CommandFailedException {
	if (relativeDbPath != null) {
	    if (relativeDbPath.startsWith("/")) {
		return relativeDbPath;
	    } else {
		return SyncedProjectUtilities.getNameOfSyncedProjectRoot(projectNode) + "/" + relativeDbPath;
	    }
	}
	return null;
    }

    /**
     * Walks up from the node itself, so a synced project passed in is returned as is. The first
     * node whose type property names PROJECT wins.
     */
    public static FolderNode getProject(Node node) throws CommandFailedException {
	if (node == null) {
	    throw new CommandFailedException("Cannot find SyncedProject node, child node is null");
	}
	for (Node current = node; current != null; current = current.getParent()) { // walk up the parent chain of the current node
	    if (isSyncedProject(current)) {
		return (FolderNode) current;
	    }
	    if (current instanceof ProjectNode) {
		// The ProjectNode is still checked before the loop stops, so the walk never goes above the
		// repository project.
		break; // abort if we were already traversing the topmost project
	    }
	}
	throw new CommandFailedException("Cannot find SyncedProject node");
    }

    /**
     * The type property is compared without regard to case.
     */
    private static boolean isSyncedProject(Node node) throws CommandFailedException {
	String propertyValue = node.properties().getString(PropertyKey.SYNCED_PROJECT_TYPE, "");
	return propertyValue.equalsIgnoreCase(SyncedProjectType.PROJECT.toString());
    }

    /**
     * The configured trash path has its leading slash removed, for example "/Synced Projects
     * Trash" becomes "Synced Projects Trash". It is then matched by name against the direct child
     * folders of the project.
     */
    public static FolderNode getCommonTrashCan(ProjectNode project) throws CommandFailedException, OperationVetoException {
	String trashName = getNameOfSyncedProjectTrash(project).substring(1);
	return getFolder(project, trashName);
    }

    /**
     * Matches direct child folders by exact name. More than one match is wrapped in
     * CommandFailedException.
     */
    private static FolderNode getFolder(FolderNode parentNode, String folderName) throws CommandFailedException {
	NodeFilter folderFilter = new ClassNodeFilter(FolderNode.class);
	NodeFilter nameFilter = new NameNodeFilter(folderName);
	Children children = parentNode.children();
	children.updateIfNeeded(false);
	NodeGenerator onlyTrashCans = children.select(folderFilter).select(nameFilter);
	try {
	    FolderNode trashCan = (FolderNode) Algorithms.uniqueNode(onlyTrashCans);
	    return trashCan;
	} catch (NonUniqueResultException ex) {
	    throw new CommandFailedException(ex);
	}
    }

    /**
     * Creates a folder named "TrashCan" under the synced project and tags it with type TRASH. A
     * failed or null create is reported as CommandFailedException.
     */
    private static FolderNode createTrashCan(Node syncedProject, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	CreateFolderCommand createCmd = CreateFolderCommand.create("TrashCan"); // TODO: I18N
	FolderNode trashCan;
	try {
	    trashCan = createCmd.execute(handler, syncedProject);
	} catch (CommandFailedException ex) {
	    throw new CommandFailedException("Cannot create Trash Can, " + ex.getMessage());
	}
	if (trashCan == null) {
	    throw new CommandFailedException("Cannot create Trash Can");
	}
	trashCan.properties().set(PropertyKey.SYNCED_PROJECT_TYPE, SyncedProjectType.TRASH.toString());
	return trashCan;
    }

    /**
     * Writes the TRASH type only when the stored value differs.
     */
    private static void fixTrashPropertyIfNeeded(FolderNode trash) throws CommandFailedException {
	if (trash.properties().get(PropertyKey.SYNCED_PROJECT_TYPE).equals(SyncedProjectType.TRASH.toString())) {
	    return;
	}
	trash.properties().set(PropertyKey.SYNCED_PROJECT_TYPE, SyncedProjectType.TRASH.toString());
    }

    /**
     * Keys become property names. Any non-String value aborts the conversion with
     * CommandFailedException.
     */
    private static Map<String, String> convertToGenericMap(PropertyMap settings) throws CommandFailedException {
	Map<String, String> result = null;
	if (settings != null) {
	    result = new HashMap<String, String>();
	    for (Map.Entry<PropertyKey, Object> entry : settings.entrySet()) {
		try {
		    result.put(entry.getKey().getPropertyName(), (String) entry.getValue());
		} catch (ClassCastException e) {
		    throw new CommandFailedException("Unsupported type for setting '" + entry.getKey() + "'. Only String-s are supported");
		}
	    }
	}
	return result;
    }

    /**
     * Each name is mapped back through PropertyKey.get, and values are kept as Strings.
     */
    private static PropertyMap convertFromGenericMap(Map<String, String> settings) throws CommandFailedException {
	PropertyMap result = null;
	if (settings != null) {
	    result = new PropertyList();
	    for (Map.Entry<String, String> entry : settings.entrySet()) {
		result.put(PropertyKey.get(entry.getKey()), entry.getValue());
	    }
	}
	return result;
    }

    /**
     * The pattern uses only hyphens, an underscore and a dot, with no slashes or colons, so the
     * result can be added to folder names as a unique suffix.
     */
    public static String getCurrentTimeStamp() {
	return new java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.S").format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * A null or empty newPossibleName keeps the current name. If the parent stays the same, only a
     * rename happens. Otherwise the move is ordered so the folder never shares a name with an
     * existing folder in the destination.
     */
    public static FolderNode moveFolder(FolderNode nodeToMove, FolderNode newParentNode, String newPossibleName, ResponseHandler handler)
	    throws CommandFailedException, OperationVetoException {
	String oldName = nodeToMove.getName();
	String newName;
	if (newPossibleName == null || newPossibleName.equals("")) {
	    newName = oldName;
	} else {
	    newName = newPossibleName;
	}

	if (nodeToMove.getParent().equals(newParentNode)) {
	    // no need to move, but may need to be renamed 
	    if (newName != oldName) {
		doRename(nodeToMove, newName, handler);
	    }
	} else {
	    // The final name must be free in the destination, or the whole operation is refused before
	    // anything changes.
	    if (nodeExists(newParentNode, newName)) {
		throw new CommandFailedException("Cannot move folder, because folder with name '" + newName + " 'already exists in the destination folder");
	    }
	    // If the destination already holds a folder with the old name, moving first would clash.
	    // Example: moving "Docs" as "Docs2" into a parent that has "Docs" goes through rename
	    // "Docs2_<stamp>", then move, then rename "Docs2".
	    if (nodeExists(newParentNode, oldName)) {
		String temporaryName = newName + "_" + getCurrentTimeStamp();
		doRename(nodeToMove, temporaryName, handler);
		doMove(nodeToMove, newParentNode, handler);
		doRename(nodeToMove, newName, handler);
	    } else {
		// No clash is possible, so the folder is moved under its old name and then renamed, even
		// when the name stays the same.
		doMove(nodeToMove, newParentNode, handler);
		doRename(nodeToMove, newName, handler);
	    }
	}
	return nodeToMove;
    }

    /**
     * Checks direct child folders by name. Duplicate names raise CommandFailedException instead of
     * returning true.
     */
    private static boolean nodeExists(FolderNode parentNode, String nodeName) throws CommandFailedException {
	FolderNode folder = getFolder(parentNode, nodeName);
	return folder != null;
    }

    /**
     * Renames through RenameCommand so the change goes through the handler.
     */
    private static void doRename(FolderNode folder, String newName, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	RenameCommand renameCmd = RenameCommand.create(newName);
	renameCmd.execute(handler, folder);
    }

    /**
     * Returns the same node object it was given, after the move.
     */
    private static FolderNode doMove(FolderNode nodeToMove, FolderNode newParentNode, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	MoveCommand moveCommand = MoveCommand.create(newParentNode);
	moveCommand.execute(handler, nodeToMove);
	return nodeToMove;
    }

    /**
     * The timestamp suffix is added before the move, so repeated deletions of projects with the
     * same name do not clash inside the shared trash folder.
     */
    public static void moveToCommonTrash(ProjectNode projectNode, FolderNode node, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	String newName = node.getName() + "_" + getCurrentTimeStamp();
	FolderNode commonTrashCan = SyncedProjectUtilities.getCommonTrashCan(projectNode);
	if (commonTrashCan == null) {
	    throw new CommandFailedException("Cannot find common trash for deleted synced projects");
	}
	SyncedProjectUtilities.doRename(node, newName, handler);
	SyncedProjectUtilities.doMove(node, commonTrashCan, handler);
    }

    /**
     * Delegates to GetSyncedProjectsCommand and expects at most one matching project.
     */
    public static FolderNode getSyncedProject(ProjectNode projectNode, String guid, String path, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	GetSyncedProjectsCommand cmd = GetSyncedProjectsCommand.create(guid, path);
	Node syncedProject = Algorithms.uniqueNode(cmd.execute(handler, projectNode));
	return (FolderNode) syncedProject;
    }

    /**
     * The required capability is always X64_BIT_CAPABLE whatever clazz is; clazz is only used in
     * the error message.
     */
    public static void checkCapability(ProjectNode projectNode, Class clazz) throws CommandFailedException {
	if (!projectNode.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.X64_BIT_CAPABLE)) {
	    throw new CommandFailedException("Server does not support execution of " + clazz.getSimpleName() + " because it has no required capabilities !");
	}
    }

    /**
     * Enabled only when both the root and trash folders exist and the root's
     * SYNCED_PROJECT_DISABLED value, read through direct(), is 0. A missing value counts as 1,
     * which means disabled.
     */
    public static boolean syncedProjectFeatureEnabled(ProjectNode project) throws CommandFailedException {
	if (syncedProjectFoldersExists(project)) {
	    FolderNode root = (FolderNode) JXDKUtilities.findNode(project, getNameOfSyncedProjectRoot(project), true);
	    int propertyValue = root.properties().direct().getInt(PropertyKey.SYNCED_PROJECT_DISABLED, 1);
	    if (propertyValue == 0) {
		return true;
	    }
	    return false;
	} else {
	    return false;
	}
    }

    /**
     * Both folders are needed; either one missing means the feature is not set up.
     */
    public static boolean syncedProjectFoldersExists(ProjectNode project) throws CommandFailedException {
	FolderNode root = (FolderNode) JXDKUtilities.findNode(project, getNameOfSyncedProjectRoot(project), true);
	FolderNode trash = (FolderNode) JXDKUtilities.findNode(project, getNameOfSyncedProjectTrash(project), true);
	return root != null && trash != null;
    }

    /**
     * The name is resolved in order: the project property, then the configuration key, then the
     * default. Example: with neither set, the result is "/Synced Projects".
     */
    public static String getNameOfSyncedProjectRoot(ProjectNode projectNode) throws CommandFailedException {
	String defaultName = "Synced Projects";
	String rootFolder = JXDKUtilities.getProjectNode(projectNode).properties().getString(JXDKConstants.SYNCED_PROJECTS_ROOT_FOLDER_SETTING, null);
	if (rootFolder == null) {
	    rootFolder = Configuration.getInstance().getString("com.dratetro.workgroup.settings.SyncedProjectsRoot", defaultName);
	}
	return "/" + rootFolder;
    }

    /**
     * Resolved in the same order as the root name; with nothing set, the result is "/Synced
     * Projects Trash".
     */
    public static String getNameOfSyncedProjectTrash(ProjectNode projectNode) throws CommandFailedException {
	String defaultName = "Synced Projects Trash";
	String trashFolder = JXDKUtilities.getProjectNode(projectNode).properties().getString(JXDKConstants.SYNCED_PROJECTS_TRASH_FOLDER_SETTING, null);
	if (trashFolder == null) {
	    trashFolder = Configuration.getInstance().getString("com.dratetro.workgroup.settings.SyncedProjectsTrash", defaultName);
	}
	return "/" + trashFolder;
    }

    /**
     * Returns an empty set when the folder has no owner name. Otherwise it asks for the owner's
     * user entries together with their groups, and collects the groups the owner belongs to. The
     * HashSet removes duplicates.
     */
    public static Set<UserGroupNode> getOwnerGroups(FolderNode projectNode, final ResponseHandler handler) throws CommandFailedException, OperationVetoException {
	final Set<UserGroupNode> result = new HashSet<UserGroupNode>();
	final ProjectNode project = JXDKUtilities.getProjectNode(projectNode);
	String ownerName = projectNode.getOwnerName();
	if (ownerName != null && ownerName.length() > 0) {
	    // got user name, want also groups
	    GetUsersCommand getGroupsCmd = GetUsersCommand.create();
	    getGroupsCmd.setUserName(ownerName);
	    getGroupsCmd.setReturnGroupsEnabled(true);

	    NodeCollection userNodes = getGroupsCmd.executeGetUsers(handler, project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
	    // collect the owner's groups, skipping the built-in Users and Everyone folders
	    userNodes.foreach(handler, new AbstractVisitorCommand<Void>() {

		@Override
		public void visitUserBase(UserBaseNode userNode) throws CommandFailedException, OperationVetoException {
		    // Each user node that is returned adds its parent, but only when that parent is a
		    // group.
		    if (userNode.getParent() instanceof UserGroupNode) {
			UserGroupNode group = (UserGroupNode) userNode.getParent();

			// The built-in Users and Everyone folders are parents too, but they are not counted as
			// owner groups.
			if (!project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS).equals(group)
				&& !project.getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE).equals(group)) {

			    result.add(group);
			}

		    }
		}
	    });

	}
	return result;
    }

}
