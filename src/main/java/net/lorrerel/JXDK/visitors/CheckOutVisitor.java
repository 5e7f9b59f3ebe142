/*
 * Checks out version-controlled items while a recursive visitor walks a tree, with a separate path
 * for files, links, abstract assets and folders. For a file, the visit locks the node and fires
 * pre-, post- and failed-check-out events around executeCheckOutNoEvents. That method asks the
 * server to prepare the check-out and settles a lock held by someone else as either a multiple
 * check-out or an error. It may then download the server copy through a file transaction, send the
 * check-out request, and commit or roll back the transaction. Folders are prepared and checked for
 * cloaking before their children are visited, and an "already locked" server error is swallowed
 * below the top level.
 */
package net.lorrerel.JXDK.visitors;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.BrokenLinkException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.BundleOverwritePolicy;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.CloakedItemsPolicy;
import net.lorrerel.JXDK.commands.MultipleCheckOutPolicy;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.connection.requests.PrepareCheckOutResponse;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.CheckOutPermission;
import net.lorrerel.JXDK.security.GetLatestVersionPermission;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

public class CheckOutVisitor extends RecursiveVersionControlVisitor<CheckOutCommand> {
	private static final Logger LOG = Logger.getLogger(CheckOutVisitor.class.getName());

	protected CheckOutVisitor(ResponseHandler responseHandler, CheckOutCommand param) {
		super(responseHandler, param);
	}

	@Override
	public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
		// Files use the command currently in effect without any copy or change.
		executeCheckOut(node, getCurrentParam());
	}

	@Override
	public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
		// The target's own visit method runs with this same visitor, so a referenced asset is
		// checked out exactly like the item it points to.
		node.acceptOnTarget(this);
	}

	@Override
	public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
		Node target = node.getTarget();
		if (target == null) {
			throw new BrokenLinkException(node, node.getDisplayName());
		}
		// The clone keeps the local-copy flag set below from leaking into the shared current
		// command used for the link's siblings.
		CheckOutCommand paramClone = (CheckOutCommand) getCurrentParam().clone();
		// Only fetch a local copy if the target may be fetched at all.
		GetLatestVersionPermission permission = new GetLatestVersionPermission();
		boolean getLocalCopy = target.getSecurityManager().check(target, permission);
		paramClone.setGetLocalCopy(getLocalCopy);
		executeCheckOut(node, paramClone);

		// The target's properties may have changed through the link's check-out.
		target.properties().flushAll();
		// Listeners are told separately about the target, because the check-out ran on the link
		// node and only the link gets the update event from executeCheckOutNoEvents.
		NodeEventModel.getInstance().fireNodeUpdatedEvent(target, NodeEvent.PROPERTIES_UPDATED);
	}

	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
		TouchTimeManager touchTimeManager = TouchTimeManager.getInstance();
		// Touch time info is recorded before the folder and its children are handled, and the
		// finally block flushes it even when a child fails.
		touchTimeManager.updateTouchTimeInfo(node);
		try {
			// A SingleOperationVetoException from the filter or from cloaking skips only this
			// folder; any other veto or failure leaves the method and its children are not
			// visited.
			executeCheckOutFolder(node, getCurrentParam());
		} catch (SingleOperationVetoException ex) {
			// a veto on the folder itself does not stop the recursion
		}
		try {
			super.visitVersionControlFolder(node);
		} finally {
			touchTimeManager.flushTouchTimeInfo(node);
		}
	}
	
	@Override
	public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
		executeCheckOutAbstractAsset(node, getCurrentParam());
	}
	
	@Override
	protected void executeRecursion(FolderNode node) throws CommandFailedException, OperationVetoException {
		// This is a separate recursion filter; when it rejects the folder, nothing below it is
		// visited.
		if (!getCurrentParam().getRecursionFilter().accept(node)) {
			return;
		}
		super.executeRecursion(node);
	}

	protected void executeCheckOutFolder(FolderNode node, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
		if (!param.getFilter().accept(node)) {
			// The per-item filter vetoes only this folder, which visitVersionControlFolder
			// catches.
			throw new SingleOperationVetoException();
		}
		node.checkPermission(new CheckOutPermission());
		// The prepare response carries the cloak information; checkCloakStatus may prompt, veto,
		// or return a clone with a new cloaked-items policy.
		PrepareCheckOutResponse rsp = getNodeAccessor().requests(node).prepareCheckOut().execute();
		CheckOutCommand newParam = checkCloakStatus(node, rsp, param); // may veto
		if (newParam != param) {
			// The top of paramStack is swapped for the updated command, so the changed
			// cloaked-items policy takes the place of the one pushed for this folder.
			paramStack.pop();
			paramStack.push(newParam);
		}
	}

	protected void executeCheckOut(VersionControlFileNode node, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
		checkNode(node);
		try {
			// Synchronizing on the node object serializes check-outs of that same object within
			// this process.
			synchronized (node) {
				executeCheckOutNoLock(node, param);
			}
		} 
		// During recursion an item that is already locked is not treated as an error.
		catch (ServerCommandFailedException e) {
			// The check compares against the error code also thrown by
			// checkPerformMultipleCheckOut; it is ignored only when depth is above zero, so a
			// check-out requested directly on a locked item still reports the error.
			if (e.getErrorCode() == -1986461372 && getDepth() > 0) {
				// ignore the error, the item is already locked
			} else {
				throw e;
			}
		} 
	}

	private void executeCheckOutNoLock(VersionControlFileNode node, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
		ResponseHandler responseHandler = getResponseHandler();
		try {
			// The end event is fired in the finally block below, so every start is paired with an
			// end even on failure or veto.
			responseHandler.fireOperationEvent(node, getOperationID(), true);
			// A file that is already checked out is skipped silently, with no pre- or
			// post-check-out events.
			if (!node.isCheckedOut()) {
				// Pre-check-out listeners may return a replacement command; that command is used
				// for the check-out and for the failed and post events.
				param = NodeEventModel.getInstance().firePreCheckOutEvent(node, responseHandler, param);
				try {
					executeCheckOutNoEvents(node, param);
				} catch (CommandFailedException ex) {
					// Each failure is reported to listeners first and then rethrown unchanged.
					NodeEventModel.getInstance().fireFailedCheckOutEvent(node, responseHandler, ex, param);
					throw ex;
				} catch (OperationVetoException ex) {
					NodeEventModel.getInstance().fireFailedCheckOutEvent(node, responseHandler, ex, param);
					throw ex;
				} catch (RuntimeException ex) {
					NodeEventModel.getInstance().fireFailedCheckOutEvent(node, responseHandler, ex, param);
					throw ex;
				}
				NodeEventModel.getInstance().firePostCheckOutEvent(node, responseHandler, param);
			}
		} finally {
			responseHandler.fireOperationEvent(node, getOperationID(), false);
		}
	}

	private void executeCheckOutNoEvents(VersionControlFileNode node, CheckOutCommand param) throws CommandFailedException,
			OperationVetoException {
		boolean performMultipleCheckOut = false;
		boolean localContentUpdated = false;
		if (!param.getFilter().accept(node)) {
			throw new SingleOperationVetoException();
		}
		// The prepare response supplies the lock state, the server file data, the URL and the
		// default local file.
		PrepareCheckOutResponse rsp = getNodeAccessor().requests(node).prepareCheckOut().execute();
		PrepareCheckOutResponse.LockState lockState = rsp.lockInfo().lockState();
		// The server reports this node as locked by the current user while isCheckedOut was false,
		// so the local flags disagree with the server; the check-out is logged and vetoed.
		if (PrepareCheckOutResponse.LockState.LOCKED_BY_ME == lockState) {
			LOG.log(Level.WARNING, "Inconsistent flags?? CheckOutPrepare returnedE_NXN_ALREADY_LOCKED_BY_YOU Flags:" + node.getFlags());
			throw new SingleOperationVetoException();
		} else if (PrepareCheckOutResponse.LockState.LOCKED_BY_SOMEONE_ELSE == lockState) {
			// This call returns normally only when a multiple check-out is allowed; otherwise it
			// vetoes or throws.
			checkPerformMultipleCheckOut(node, rsp, param);
			performMultipleCheckOut = true;
		}
		if (performMultipleCheckOut) {
			// For a multiple check-out, refetch the server properties and use them
			// instead of the values returned by the prepare request.
			Collection<PropertyKey> refetchKeys = Arrays.asList(PropertyKey.SCRC_DIRECT, PropertyKey.SFSZ_DIRECT, PropertyKey.SMOT_DIRECT,
					PropertyKey.SCIT_DIRECT, PropertyKey.SERVERPATH_DIRECT);
			node.properties().flushAll(refetchKeys);
			PropertyMap props = node.properties().getAll(refetchKeys);
			rsp.checkSum(props.getInt(PropertyKey.SCRC_DIRECT));
			rsp.fileSize(props.getLong(PropertyKey.SFSZ_DIRECT));
			rsp.modTime(props.getInstant(PropertyKey.SMOT_DIRECT));
			rsp.checkInTime(props.getInstant(PropertyKey.SCIT_DIRECT));
			rsp.url(props.getURL(PropertyKey.SERVERPATH_DIRECT));
		}
		node.checkPermission(new CheckOutPermission());
		PlatformFile localFile = rsp.localFile();
		URL serverURL = rsp.url();
		// These server values are later used by equalFile to decide whether to skip the download,
		// and to set the local file's times.
		FileInfo fileInfoServer = new FileInfo(rsp.modTime().toDate(), rsp.fileSize(), rsp.checkSum());
		Instant checkInTime = rsp.checkInTime();
		Instant creationTime = rsp.creationTime();
		// CRLF conversion is decided from the command's setting together with the response.
		boolean convertFile = isFileConversionEnabled(param.getConvertCRLF(), rsp);
		// Here only a possible veto matters; the returned command is not kept for the file.
		checkCloakStatus(node, rsp, param);
		boolean overwriteLocalFile = true;
		FileTransaction transaction = null;
		if (param.getLocalFile() != null) {
			// The given local file is used as-is.
			localFile = param.getLocalFile();
		}
		if (param.getGetLocalCopy()) {
			// With an empty local path the user is asked, and any answer other than IDYES vetoes.
			if (localFile.getPath().equals("")) {
				Object[] messageOptions = { localFile };
				if (getResponseHandler().fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "CheckOut.PathInvalid",
						messageOptions, true) != ResponseHandler.IDYES) {
					throw new SingleOperationVetoException();
				}
			}
			// A false result means the existing local file is kept and not replaced; the call may
			// also veto.
			overwriteLocalFile = FileTransferUtilities.checkLocalFileWritable(getResponseHandler(), "CheckOut.Writable", localFile, node,
					OverwritePolicy.ASK); // may veto
			transaction = FileTransferUtilities.createFileTransaction(getResponseHandler(), node, localFile, BundleOverwritePolicy.ASK);
			// When the file itself is the top-level item, no folder visit has recorded the
			// parent's touch time, so it is recorded here and flushed after the commit below.
			if (getDepth() == 0) {
				TouchTimeManager.getInstance().updateTouchTimeInfo((VersionControlFolderNode) node.getParent());
			}
			// The download is skipped by aborting the transaction when the local file already
			// matches the server info or must not be overwritten.
			if (equalFile(node, fileInfoServer, localFile) || !overwriteLocalFile) {
				transaction.abort();
			} else {
				((VersionControlFolderNode) node.getParent()).createLocalDir();
				downloadAndConvertFile(node, serverURL, fileInfoServer, transaction, convertFile);
				localContentUpdated = true;
			}
		}
		try {
			// checkPerformMultipleCheckOut returns only for non-exclusive requests, so both flags
			// being true breaks that rule.
			if (performMultipleCheckOut && param.getCheckOutExclusive()) {
				throw new AssertionError("performMultipleCheckout and checkOutExclusive may not be set at the same time");
			}
			getNodeAccessor().requests(node).checkOut().comment(param.getComment()).sessionDependent(param.isSessionDependent()).multipleCheckOut(
					performMultipleCheckOut).exclusiveCheckOut(param.getCheckOutExclusive())
					.localFile(localFile).execute();
		} catch (CommandFailedException e) {
			// The transaction is null when no local copy was requested; otherwise the rollback
			// discards the downloaded content because the server refused the check-out.
			if (transaction != null) {
				transaction.rollback();
			}
			throw e;
		}
		// With no open database transaction, getTransaction(false) yields null and nothing is
		// marked.
		Transaction databaseTransaction = node.getConnection().getTransactionManager().getTransaction(false);
		if (databaseTransaction != null) {
			databaseTransaction.setModified(node.getHandle());
		}
		if (param.getGetLocalCopy()) {
			// The transaction is non-null whenever getGetLocalCopy is true, because it was created
			// in the matching branch above.
			transaction.commit();
			if (overwriteLocalFile) {
				// The file times are set only when overwriting was allowed, using the server's
				// creation, modification and check-in times and the command's file-time policy.
				FileTransferUtilities.setCreationTime(node, getResponseHandler(), localFile, creationTime.toDate(),
						fileInfoServer.getModificationTime());
				setLastModified(node, getResponseHandler(), localFile, param.getFileTimePolicy(), fileInfoServer.getModificationTime(), checkInTime);
				if (getDepth() == 0) {
					TouchTimeManager.getInstance().flushTouchTimeInfo((VersionControlFolderNode) node.getParent());
				}
			}
		}
		if (localFile.exists()) {
			// The local file is always made read-only after the check-out.
			FileTransferUtilities.setWritable(node, localFile, false);
		}
		// All cached properties are dropped, since the check-out changed the node's state on the
		// server.
		node.properties().flushAll();
		// The base flags are 3, and bit 4 is added only when new content was downloaded: a
		// download gives 7, a skipped or aborted download gives 3.
		int flags = 3;
		if (localContentUpdated) {
			flags |= 4;
		}
		NodeEventModel.getInstance().fireNodeUpdatedEvent(node, flags);
	}

	private void checkPerformMultipleCheckOut(VersionControlFileNode node, PrepareCheckOutResponse rsp, CheckOutCommand param)
			throws CommandFailedException, OperationVetoException {
		// The item is locked by someone else
		boolean multipleCheckOutEnabled = rsp.multipleCheckOutEnabled() == null ? false : rsp.multipleCheckOutEnabled().booleanValue();
		LOG.log(Level.FINE, "CheckOutPrepare failed with ALREADY_LOCKED. MultipleCheckOutEnabled=" + multipleCheckOutEnabled);
		String name = node.getName();
		String lockedBy = rsp.lockInfo().lockedBy();
		String lockedOn = rsp.lockInfo().lockedOn();
		// A multiple check-out needs the server to allow it and the command to be non-exclusive;
		// otherwise the else branch raises the locked error.
		if (multipleCheckOutEnabled && !param.getCheckOutExclusive()) {
			if (param.getMultipleCheckOutPolicy() == MultipleCheckOutPolicy.ASK) {
				Object[] messageOptions = { name, lockedBy, lockedOn };
				int id = getResponseHandler().fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(),
						"CheckOut.AllowMultipleCheckOut", messageOptions, true);
				// Only IDNO vetoes; any other answer goes on to a multiple check-out.
				if (id == ResponseHandler.IDNO) {
					throw new SingleOperationVetoException();
				}
				LOG.log(Level.FINE, "User allowed multiple check-out");
			} else if (param.getMultipleCheckOutPolicy() == MultipleCheckOutPolicy.NEVER) {
				throw new SingleOperationVetoException();
			}
		} else {
			// Mirrors the server's "already locked" error; executeCheckOut ignores it during recursion.
			throw new ServerCommandFailedException(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.CheckOutFailed.Locked",
					new Object[] { name, lockedBy, lockedOn }, "Item already locked", -1986461372, new ParamList());
		}
	}

	/**
	 * Abstract assets have no local file and no lock-state handling, and the cloak check runs
	 * before the pre-check-out event. The already-locked error is ignored here at any depth,
	 * unlike in executeCheckOut.
	 */
	protected void executeCheckOutAbstractAsset(DbNode node, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
		checkNode(node);
		try {
			synchronized (node) {
				getResponseHandler().fireOperationEvent(node, getOperationID(), true);
				if (!node.isCheckedOut()) {
					 PrepareCheckOutResponse rsp = getNodeAccessor().requests(node).prepareCheckOut().execute();
					 // A changed cloaked-items policy replaces the top of paramStack, as it does
					 // for folders.
					 CheckOutCommand newParam = checkCloakStatus(node, rsp, param); // may veto
					 if (newParam != param) {
						 paramStack.pop();
						 paramStack.push(newParam);
					 }
					param = NodeEventModel.getInstance().firePreCheckOutEvent(node, getResponseHandler(), param);
					try {
						// Only command failures and runtime exceptions fire the failed event here;
						// a veto passes straight out.
						executeCheckOutAbstractAssertNoEvents(node, param);
					} catch (CommandFailedException ex) {
						NodeEventModel.getInstance().fireFailedCheckOutEvent(node, getResponseHandler(), ex, param);
						throw ex;
					} catch (RuntimeException ex) {
						NodeEventModel.getInstance().fireFailedCheckOutEvent(node, getResponseHandler(), ex, param);
						throw ex;
					}
					NodeEventModel.getInstance().firePostCheckOutEvent(node, getResponseHandler(), param);
				}
			}
		} 
		catch (ServerCommandFailedException e) {
			// The already-locked error is ignored regardless of depth, and the finally block still
			// fires the end event.
			if (e.getErrorCode() == -1986461372) {
				// ignore the error, the item is already locked
			} else {
				throw e;
			}
		} 
		finally {
			getResponseHandler().fireOperationEvent(node, getOperationID(), false);
		}
	}

	private void executeCheckOutAbstractAssertNoEvents(DbNode node, CheckOutCommand param) throws CommandFailedException,
	OperationVetoException {
		if (!param.getFilter().accept(node)) {
			throw new SingleOperationVetoException();
		}
		node.checkPermission(new CheckOutPermission());
		// Unlike files, no multiple, exclusive or local-file options are sent with the request.
		getNodeAccessor().requests(node).checkOut().comment(param.getComment())
				.sessionDependent(param.isSessionDependent()).execute();
		Transaction databaseTransaction = node.getConnection().getTransactionManager().getTransaction(false);
		if (databaseTransaction != null) {
			databaseTransaction.setModified(node.getHandle());
		}
		node.properties().flushAll();
		NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.PROPERTIES_UPDATED);
	}

	/**
	 * This ID is the one passed with every start and end operation event this visitor fires.
	 */
	protected String getOperationID() {
		return "CheckOut";
	}
	
	/**
	 * The same instance comes back when the policy is unchanged, so callers detect a change by
	 * identity. For example, if the policy check returns a different policy, the caller gets a
	 * clone carrying it and replaces the top of paramStack.
	 */
	private CheckOutCommand checkCloakStatus(DbNode node, PrepareCheckOutResponse rsp, CheckOutCommand param) throws CommandFailedException,
	OperationVetoException {
		CloakedItemsPolicy oldPolicy = param.getCloakedItemsPolicy();
		CloakedItemsPolicy newPolicy = checkCloakStatus(node, rsp, oldPolicy, "CheckOut.Cloaked");
		if (newPolicy != oldPolicy) {
			param = (CheckOutCommand) param.clone();
			param.setCloakedItemsPolicy(newPolicy);
		}
		return param;
	}
}
