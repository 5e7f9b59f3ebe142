/*
 * Creates a link to an existing file inside a version-control folder and exposes it through
 * getNewLink. createLink fires the pre-create event and validates the possibly replaced command in
 * checkInput. createLinkNoEvents then sends, through the inherited createItem, a request carrying
 * the "link" flag and the target handle. "CreateLink" operation events bracket the creation and
 * the optional fetch of the latest version. Failures fire the failed event and are rethrown, and
 * success fires the post-create event.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CreateLinkCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.CreateLinkPermission;

public class CreateLinkVisitor  extends CreateItemVisitor {

	private LinkNode newLink;
	private CreateLinkCommand param;

	protected CreateLinkVisitor(ResponseHandler responseHandler, CreateLinkCommand param) {
		super(responseHandler);
		if (param == null) {
			throw new IllegalArgumentException("param == null"); //$NON-NLS-1$
		}
		this.param = param;		
	}

	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
			OperationVetoException {
		resetResults();
		createLink(node);
	}

	@Override
	protected void resetResults() {
		this.newLink = null;
	}
	private CreateLinkCommand getParam() {
		return param;
	}
	public LinkNode getNewLink() {
		return newLink;
	}

	private void checkInput(CreateLinkCommand param, FolderNode parent) {
		FileNode target = param.getTarget();
		// A target with the invalid handle, such as a deleted file, is rejected.
		if (target.getHandle().equals(Handle.INVALID_HANDLE)) {
			throw new IllegalArgumentException("target is invalid"); //$NON-NLS-1$
		}
		// This is a reference comparison: the target must share the parent's exact connection
		// object.
		if (target.getConnection() != parent.getConnection()) {
			throw new IllegalArgumentException("Can't create cross project links"); //$NON-NLS-1$
		}
	}

	private void createLink(FolderNode parent) throws CommandFailedException,
	OperationVetoException {
		ResponseHandler responseHandler = getResponseHandler();
		NodeEventModel eventModel = NodeEventModel.getInstance();
		CreateLinkCommand param = getParam();

		// Listeners may replace the command; the returned one is validated and used for the rest
		// of the call, while the field keeps the original.
		param = eventModel.firePreCreateLinkEvent(parent, responseHandler, param);

		checkInput(param, parent);

		// Gives 2 sub-operations when a local copy is requested (create plus fetch), otherwise 1.
		int subOperations = param.getCreateLocalCopy() ? 2 : 1;
		responseHandler.fireOperationEvent(parent, "CreateLink", subOperations, param.getName(), 0); //$NON-NLS-1$
		try {
			// Stored before the fetch, so a failed fetch still leaves getNewLink returning the
			// created link.
			this.newLink = createLinkNoEvents(parent, param);
			// The fetch depends only on the command's flag; no parent-type or capability check
			// gates it.
			if (param.getCreateLocalCopy()) {
				GetLatestVersionCommand.create().executeGetLatestVersion(getResponseHandler(), getNewLink());
			}
		} catch (CommandFailedException ex) {
			eventModel.fireFailedCreateLinkEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (OperationVetoException ex) {
			eventModel.fireFailedCreateLinkEvent(parent, responseHandler, ex, param);
			throw ex;
		} catch (RuntimeException ex) {
			eventModel.fireFailedCreateLinkEvent(parent, responseHandler, ex, param);
			throw ex;
		} finally {
			// Uses the same command's name as the start event, so the two events match.
			responseHandler.fireOperationEvent(parent, "CreateLink", false, param.getName()); //$NON-NLS-1$
		}
		eventModel.firePostCreateLinkEvent(parent, newLink, responseHandler, param);
	}

	private LinkNode createLinkNoEvents(FolderNode parent, CreateLinkCommand param)
	throws CommandFailedException, OperationVetoException {

		FileNode target = param.getTarget();
		// The permission object carries the target file.
		parent.checkPermission(new CreateLinkPermission(target));

		ParamList paramList = new ParamList();
		paramList.set("Name", param.getName()); //$NON-NLS-1$
		paramList.set("Flags", "link"); //$NON-NLS-1$ //$NON-NLS-2$
		paramList.set("LinkTargetHandle", target.getHandle()); //$NON-NLS-1$
		// A result that is not a LinkNode throws ClassCastException, which createLink catches as a
		// RuntimeException and reports through the failed event.
		return (LinkNode) createItem(parent, paramList);
	}
}
