/*
 * Creates a folder under a system folder, a version-control folder, or an abstract asset folder
 * that is a non-system disk item, and exposes it through getNewFolder. createFolder wraps the
 * permission check and node-accessor request of createFolderNoEvents in pre-create, failed and
 * post-create events. Every failure is rethrown after the failed event fires. For version-control
 * parents with a local copy requested, a local directory is created when the new folder is a
 * version-control folder.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.security.CreateFolderPermission;

public class CreateFolderVisitor extends CreateItemVisitor {

	/**
	 * Replaced in createFolder by a CreateFolderCommand returned from the pre-create listeners;
	 * createFolderNoEvents reads it.
	 */
	private CreateFolderCommand param;
	private FolderNode newFolder;

	protected CreateFolderVisitor(ResponseHandler responseHandler, CreateFolderCommand param) {
		super(responseHandler);
		if (param == null) {
			throw new IllegalArgumentException("param == null"); //$NON-NLS-1$
		}
		this.param = param;			
	}
	
	private CreateFolderCommand getParam() {
		return param;
	}
	
	@Override
	public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException,
			OperationVetoException {
		resetResults();
		// Other abstract asset folders return without creating anything, leaving the result null.
		if (!node.isSystemObject() && node.isDiskItem()) {
			visitVersionControlFolder(node);
		} else {
			// no disk item create abstract folder
			// FIXME: add support for creating abstract asset
			// folder in abstract asset folder
			return;
		}
	}

	@Override
	public void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException {
		resetResults();
		// Passing false keeps system folders from ever getting a local directory.
		createFolder(node, false);
	}

	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
			OperationVetoException {
		resetResults();
		createFolder(node, true);
	}

	private void createFolder(FolderNode parent, boolean createLocalCopyEnabled) throws CommandFailedException,
			OperationVetoException {
		NodeEventModel eventModel = NodeEventModel.getInstance();
		ResponseHandler responseHandler = getResponseHandler();
		CreateParam param = getParam();
		
		// The pre-create event may swap the command; createFolderNoEvents below reads the
		// field, so the returned command is stored there.
		param = eventModel.firePreCreateFolderEvent(parent, responseHandler, param);
		if (param instanceof CreateFolderCommand) {
			this.param = (CreateFolderCommand) param;
		}
		
		// Both the visit type and the command must allow a local copy; for example, a
		// version-control parent whose command has getCreateLocalCopy false gives false.
		createLocalCopyEnabled = createLocalCopyEnabled && param.getCreateLocalCopy(); 
		try {
			FolderNode newFolder = createFolderNoEvents(parent);
			// The instanceof guard skips the local directory when the returned folder is not a
			// version-control folder.
			if (createLocalCopyEnabled && newFolder instanceof VersionControlFolderNode) {
				((VersionControlFolderNode)newFolder).createLocalDir();
			}			
			// Assigned after the local directory step, so any failure there leaves the result
			// null.
			this.newFolder = newFolder;
		} catch (CommandFailedException ex) {
			eventModel.fireFailedCreateFolderEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (OperationVetoException ex) {
			eventModel.fireFailedCreateFolderEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (RuntimeException ex) {
			eventModel.fireFailedCreateFolderEvent(parent, responseHandler, ex, param);
			throw ex;
		}
		// Fires only when creation and the optional local directory step both succeeded.
		eventModel.firePostCreateFolderEvent(parent, getNewFolder(), responseHandler, param);
		
	}

	private FolderNode createFolderNoEvents(FolderNode parent) throws CommandFailedException, OperationVetoException {
		parent.checkPermission(new CreateFolderPermission());
		// Passes the abstract-folder flag and the command's properties along with the name,
		// comment and MIME type.
		return getNodeAccessor().requests(parent).createFolder()
				.abstractFolder(param.isAbstractFolder())
				.comment(param.getComment())
				.name(param.getName()) 
				.mimeType(param.getMimeType())
				.properties(param.getProperties())
				.execute().node();
	}

	public FolderNode getNewFolder() {
		return newFolder;
	}

	@Override
	protected void resetResults() {
		this.newFolder = null;
	}
}
