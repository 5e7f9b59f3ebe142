/*
 * Creates a file under a system folder, a version-control folder, or an abstract asset folder that
 * is a non-system disk item, and exposes it through getNewFile. createFile wraps
 * createFileNoEvents in pre-create, failed and post-create events. It also brackets the work in a
 * "CreateFile" operation event whose end fires on both success and failure. When a local copy is
 * allowed and requested, the latest version of the new file is fetched right after creation.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CreateFileCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.security.CreateFilePermission;

public class CreateFileVisitor extends CreateItemVisitor {

	private FileNode newFile;
	/**
	 * Not final: createFile replaces it with the command a pre-create listener returns, when that
	 * is a CreateFileCommand.
	 */
	private CreateFileCommand param;

	protected CreateFileVisitor(ResponseHandler responseHandler, CreateFileCommand param) {
		super(responseHandler);
		if (param == null) {
			throw new IllegalArgumentException("param == null"); //$NON-NLS-1$
		}
		this.param = param;
	}

	@Override
	public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException,
			OperationVetoException {
		resetResults();
		// Only non-system disk items are handled like version-control folders; any other abstract
		// asset folder gets nothing created, and the result stays null.
		if (!node.isSystemObject() && node.isDiskItem()) {
			visitVersionControlFolder(node);
		} else {
			// no disk item create abstract file
			// FIXME: add support for creating abstract asset
			// file in abstract asset folder
			return;
		}
	}

	@Override
	public void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException {
		resetResults();
		// System folders pass false, so files created there never get a local copy.
		createFile(node, false);
	}

	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
			OperationVetoException {
		resetResults();
		createFile(node, true);
	}

	public CreateFileCommand getParam() {
		return this.param;
	}

	public FileNode getNewFile() {
		return newFile;
	}

	@Override
	protected void resetResults() {
		this.newFile = null;
	}

	private void createFile(FolderNode parent, boolean createLocalCopyEnabled) throws CommandFailedException,
			OperationVetoException {
		ResponseHandler responseHandler = getResponseHandler();
		NodeEventModel eventModel = NodeEventModel.getInstance();
		CreateParam param = getParam();

		// The pre-create event may replace the command; createFileNoEvents below reads the field,
		// so the returned command is stored there.
		param = eventModel.firePreCreateFileEvent(parent, responseHandler, param);
		if (param instanceof CreateFileCommand) {
			this.param = (CreateFileCommand) param;
		}

		createLocalCopyEnabled = createLocalCopyEnabled && param.getCreateLocalCopy();
		// Counts the sub-operations reported to the handler: 2 when a local copy is requested
		// (create plus fetch), otherwise 1. It reads the field, which may already hold the
		// listener's replacement.
		int subOperations = getParam().getCreateLocalCopy() ? 2 : 1;
		responseHandler.fireOperationEvent(parent, "CreateFile", subOperations, param.getName(), 0); //$NON-NLS-1$
		try {
			FileNode newFile = createFileNoEvents(parent);
			if (createLocalCopyEnabled) {
				// Runs inside the try, so a failed fetch also fires the failed event and leaves
				// the result unset.
				GetLatestVersionCommand.create().execute(responseHandler, newFile);
			}
			this.newFile = newFile;
		} catch (CommandFailedException ex) {
			eventModel.fireFailedCreateFileEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (OperationVetoException ex) {
			eventModel.fireFailedCreateFileEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (RuntimeException ex) {
			eventModel.fireFailedCreateFileEvent(parent, responseHandler, ex, param);
			throw ex;
		} finally {
			// Sits in finally, so the operation end is reported even when creation or the fetch
			// throws.
			responseHandler.fireOperationEvent(parent, "CreateFile", false, getParam().getName()); //$NON-NLS-1$
		}
		// Reached only when no exception escaped the try.
		eventModel.firePostCreateFileEvent(parent, getNewFile(), responseHandler, param);
	}

	private FileNode createFileNoEvents(FolderNode parent) throws CommandFailedException, OperationVetoException {
		parent.checkPermission(new CreateFilePermission());
		// Reads the command from the field rather than a parameter, which is why the replaced
		// command must be stored there first.
		return getNodeAccessor().requests(parent).createFile().comment(param.getComment()).name(param.getName())
				.mimeType(param.getMimeType()).execute().node();
	}

}
