/*
 * Creates a new folder inside a synced project and tags it with a synced project type and GUID.
 * The command is built through CommandFactory, with all values at once or through the setters, and
 * runs against a folder node. The visitor's visitFolder passes the fields to addNode, which finds
 * the project, checks capability and resolves the parent by GUID or path. It validates the parent
 * type and the new type against the two allowed lists, and only then creates the folder and sets
 * its properties.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKConstants.SyncedProjectType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

public class AddNodeToSyncedProjectCommand extends AbstractCommand<FolderNode> {
		
	private String newFolderGUID;
	private String newFolderName;
	private String newFolderType;
	private String modifiedDate;
	/**
	 * Optional path handed to the parent lookup alongside parentGUID; filled only by
	 * setPossiblePath.
	 */
	private String parentDbPath = null;
	private String parentGUID;
	
	private AddNodeToSyncedProjectCommand() {
		// Empty
	}
	
	/**
	 * Leaves parentDbPath null, so the lookup receives a null path unless setPossiblePath is
	 * called afterwards.
	 */
	public static AddNodeToSyncedProjectCommand create(String newFolderGUID, String newFolderName, String newFolderType,String parentGUID) {
		AddNodeToSyncedProjectCommand addCmd = CommandFactory.getInstance().createParam(AddNodeToSyncedProjectCommand.class);
		addCmd.parentGUID = parentGUID;
		addCmd.newFolderGUID = newFolderGUID;
		addCmd.newFolderName = newFolderName;
		addCmd.newFolderType = newFolderType;
		
		return addCmd;
	}
	
	public static AddNodeToSyncedProjectCommand create() {
		return CommandFactory.getInstance().createParam(AddNodeToSyncedProjectCommand.class);
	}

	public void setNewFolderGUID(String newFolderGUID) {
		this.newFolderGUID = newFolderGUID;
	}

	public void setNewFolderName(String newFolderName) {
		this.newFolderName = newFolderName;
	}

	public void setNewFolderType(String newFolderType) {
		this.newFolderType = newFolderType;
	}

	public void setParentGUID(String parentGUID) {
		this.parentGUID = parentGUID;
	}
	
	public void setPossiblePath(String possibleParentPath) {
		this.parentDbPath = possibleParentPath;
	}
	
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	@Override
	protected AbstractVisitorCommand<FolderNode> internalCommand() {
		return new AbstractVisitorCommand<FolderNode>() {

			// The visited folder serves only to find its project; the actual parent comes from
			// parentGUID and parentDbPath.
			@Override
			public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
				FolderNode newFolder = addNode(node, 
						  parentGUID, 
						  parentDbPath, 
						  newFolderName, 
						  newFolderType, 
						  newFolderGUID, 
						  getHandler());
				
				setResult(newFolder);
			}
		};
	}
	
	private FolderNode addNode(
			Node node,
			String parentGUID,
			String parentDbPath,
			String newFolderName,
			String newFolderType,
			String newFolderGUID,
			ResponseHandler handler) throws CommandFailedException, OperationVetoException {
		
		ProjectNode project = JXDKUtilities.getProjectNode(node);
		SyncedProjectUtilities.checkCapability(project, AddNodeToSyncedProjectCommand.class);
		FolderNode parent = SyncedProjectUtilities.getFolder(project, parentGUID, parentDbPath, handler, true);
		// Both type checks run before anything is created, so a rejected type leaves the server
		// unchanged. For example, a BIN under a FOLDER passes both checks, while any folder under
		// a BIN fails here because BIN is not an allowed parent type.
		this.checkParentFolderType(parent, allowedParentTypes());
		this.checkNewFolderType(newFolderType, allowedChildrenTypes());
		return createNewFolder(newFolderName, newFolderType, newFolderGUID, parent, handler);
	}

	/**
	 * Creates a concrete folder without a local copy. The type and GUID are set only after it
	 * exists, so a failure there leaves a folder without them.
	 */
	private FolderNode createNewFolder(String newFolderName, String newFolderType, String newFolderGUID, FolderNode parentNode, ResponseHandler handler) throws CommandFailedException, OperationVetoException { 
		CreateFolderCommand createCmd = CreateFolderCommand.create(newFolderName);
		createCmd.setAbstractFolder(false);
		createCmd.setCreateLocalCopy(false);
		FolderNode newFolder = createCmd.execute(handler, parentNode);
		newFolder.properties().set(PropertyKey.SYNCED_PROJECT_TYPE, newFolderType);
		newFolder.properties().set(PropertyKey.SYNCED_PROJECT_GUID, newFolderGUID);
		return newFolder;
	}

	private void checkParentFolderType(FolderNode parent, List<SyncedProjectType> allowedParentTypes) throws CommandFailedException {
		// The parent's type comes from its SYNCED_PROJECT_TYPE property, read with null as the
		// default when unset.
		String parentFolderType = parent.properties().getString(PropertyKey.SYNCED_PROJECT_TYPE,null);
		SyncedProjectType parentType = SyncedProjectType.fromString(parentFolderType);
		if (!allowedParentTypes.contains(parentType)) {
			throw new CommandFailedException("Cannot add folder to the Synced Folder with type: '" + parentFolderType + "'");
		}
	}
	
	private void checkNewFolderType(String newFolderType, List<SyncedProjectType> allowedTypes) throws CommandFailedException {
		SyncedProjectType type = SyncedProjectType.fromString(newFolderType);
		// Compares against allowedChildrenTypes(), so a new folder may only be a FOLDER or a BIN.
		if (!allowedChildrenTypes().contains(type)) {
			throw new CommandFailedException("Cannot add synced folder with type '" + newFolderType + "' to synced project");
		}
	}
	
	/**
	 * A new list is built on each call, so a caller changing the returned list does not affect
	 * later checks.
	 */
	public static List<SyncedProjectType> allowedChildrenTypes() {
		List<SyncedProjectType> list = new ArrayList<SyncedProjectType>();
		list.add(SyncedProjectType.FOLDER);
        list.add(SyncedProjectType.BIN);
        return list;
	}
	
	/**
	 * Projects and folders can hold new folders; bins cannot.
	 */
	public static List<SyncedProjectType> allowedParentTypes() {
		List<SyncedProjectType> list = new ArrayList<SyncedProjectType>();
		list.add(SyncedProjectType.PROJECT);
        list.add(SyncedProjectType.FOLDER);
        return list;
	}
}
