/*
 * Downloads the latest server version of version-control files, links and folders into their local
 * files, walking folders recursively. Files and links go through executeGetLatest, which wraps the
 * work in operation start/end events and pre, post and failed get-latest events. It then calls
 * executeGetLatestNoEvents, which checks permission, path and overwrite rules before transferring
 * the file and setting its times and read-only state. Folders go through
 * executeRecursion_GetLatest, which under the smart-get policy can skip a subtree whose stored
 * info shows nothing newer. Otherwise it recurses, and a confirmation stack records whether any
 * file was refused, which decides whether the folder's smart-get info is refreshed afterwards.
 */
package net.lorrerel.JXDK.visitors;

import java.net.URL;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.BrokenLinkException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CloakedItemsPolicy;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.FindCheckedOutItemsCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.commands.UpdatePolicy;
import net.lorrerel.JXDK.connection.requests.GetLatestVersionResponse;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.GetLatestVersionPermission;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

public class GetLatestVersionVisitor extends RecursiveVersionControlVisitor<GetLatestVersionCommand> {
	
	private static final Logger LOG = Logger.getLogger(GetLatestVersionVisitor.class.getName());
	/**
	 * One entry per folder being recursed, pushed TRUE on entry; a refused writable overwrite
	 * replaces the top entry with FALSE, and a folder that ends with FALSE turns every enclosing
	 * entry FALSE.
	 */
	private Stack<Boolean> confirmationStack = new Stack<Boolean>();

	protected GetLatestVersionVisitor(ResponseHandler responseHandler, GetLatestVersionCommand param) {
		super(responseHandler, param);
	}

	public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
		executeGetLatest(node, getCurrentParam());
	}

	/**
	 * A link with no target fails with BrokenLinkException, while a target whose security manager
	 * denies the get-latest permission is skipped without an exception.
	 */
	public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
		Node target = node.getTarget();
		if(target == null)
			throw new BrokenLinkException(node, node.getDisplayName());
		
		if(target.getSecurityManager().check(target, new GetLatestVersionPermission()))
			executeGetLatest(node, getCurrentParam());
	}		

	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
			executeRecursion_GetLatest(node);
	}
	
	protected void executeGetLatest(VersionControlFileNode node, GetLatestVersionCommand param) throws CommandFailedException, OperationVetoException {
		
		checkNode(node);
		
		// Locking on the node keeps two get-latest runs on the same file apart; the end operation
		// event in finally is sent even when a listener or the download throws.
		synchronized(node) {
			try {
				getResponseHandler().fireOperationEvent(node, getOperationID(), true);	
								
				// A pre-event listener may return a different command, and that returned command
				// is what the download and the failed or post events receive.
				param = NodeEventModel.getInstance().firePreGetLatestVersionEvent(node, getResponseHandler(), param);	
				
				// Each failure kind fires the failed event and is rethrown unchanged, so the post
				// event fires only when the download path completes.
				try {
					executeGetLatestNoEvents(node, param);
				} catch(CommandFailedException ex) {
					NodeEventModel.getInstance().fireFailedGetLatestVersionEvent(node, getResponseHandler(), ex, param);
					throw ex;			
				} catch(OperationVetoException ex) {
					NodeEventModel.getInstance().fireFailedGetLatestVersionEvent(node, getResponseHandler(), ex, param);
					throw ex;		
				} catch(RuntimeException ex) {
					NodeEventModel.getInstance().fireFailedGetLatestVersionEvent(node, getResponseHandler(), ex, param);
					throw ex;		
				}	
				
				NodeEventModel.getInstance().firePostGetLatestVersionEvent(node, getResponseHandler(), param);
			} finally {
				getResponseHandler().fireOperationEvent(node, getOperationID(), false);
			}
		}
	}
	
	private void executeGetLatestNoEvents(VersionControlFileNode node, GetLatestVersionCommand param) throws CommandFailedException, OperationVetoException {
		
		node.checkPermission(new GetLatestVersionPermission());		
		
		// The server reply supplies the download URL, the default local file, modification time,
		// size, checksum, check-in time and creation time.
		GetLatestVersionResponse response = getNodeAccessor().requests(node).latestVersion()
			.handler(getResponseHandler()).execute();
		
		URL serverURL = response.url();
		PlatformFile localFile = response.localFile();
		
		FileInfo fileInfoServer = new FileInfo(response.modTime().toDate(), response.fileSize(), response.checkSum());
		
		checkCloakStatus(node, response, param);		

		Instant checkInTime = response.checkInTime();
		Instant creationTime = response.creationTime();
		
		boolean convertFile = 
			isFileConversionEnabled(param.getConvertCRLF(), response);
		
		// A local file set on the command overrides the server's path; later branches treat a
		// non-null getLocalFile() as a custom target that skips the checked-out prompt and parent
		// directory creation.
		if(param.getLocalFile() != null)
			localFile = param.getLocalFile();
		
		// An empty path triggers a yes/no question, and any answer other than yes vetoes only this
		// file.
		if (localFile.getPath().equals("")) {
			Object[] messageOptions = {localFile};		
			if(getResponseHandler().fireLocalizedYesNoUserEvent(
					node, 
					JXDKLocalization.getInstance(), 
					"GetLatest.PathInvalid", 
					messageOptions, 
					true) != ResponseHandler.IDYES
			)
			throw new SingleOperationVetoException();
		}	
	
		// A checked-out file already present at its default location: ASK prompts, SKIP vetoes,
		// and any other policy goes on to overwrite it; all other cases go through the
		// writable-file check instead.
		if (
				node.isCheckedOut() &&
				localFile.exists() &&
				param.getLocalFile() == null
		)	{
			if (param.getOverwriteCheckedOut() == OverwritePolicy.ASK) {
				Object[] messageOptions = {localFile};
				int responseId = getResponseHandler().fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "GetLatest.CheckedOut", messageOptions, false);
				if (responseId != ResponseHandler.IDYES)
					throw new SingleOperationVetoException();
			} else if (param.getOverwriteCheckedOut() == OverwritePolicy.SKIP) {
				throw new SingleOperationVetoException();
			}
		} else {
			boolean overwriteWritable = FileTransferUtilities.checkLocalFileWritable(getResponseHandler(), "GetLatest.Writable", localFile, node, param.getOverwriteWritable());
			if (!overwriteWritable) {
				// On refusal the current folder's entry is replaced by FALSE; for a file visited
				// without a folder the stack is empty, so only FALSE is pushed.
				if (!confirmationStack.isEmpty())
					confirmationStack.pop();
				confirmationStack.push(Boolean.FALSE);
				throw new SingleOperationVetoException();
			}
		}	
		
		// Depth 0 means the file is the visit root, so its parent's touch-time info is loaded here
		// and flushed after the download; during folder recursion executeRecursion_GetLatest does
		// this per folder.
		if (getDepth() == 0)
			TouchTimeManager.getInstance().updateTouchTimeInfo((VersionControlFolderNode) node.getParent());
		
		// The file is transferred when FORCE_UPDATE is set or equalFile reports a difference;
		// otherwise only the read-only step at the end runs.
		if (param.getUpdatePolicy() == UpdatePolicy.FORCE_UPDATE || !equalFile(node, fileInfoServer, localFile)) {
			LOG.log(Level.FINE, "GetLatest: getting local file '" + localFile + "'");
			
			if ( param.getLocalFile() == null && node.getParent() instanceof VersionControlFolderNode )
				 ((VersionControlFolderNode)node.getParent()).createLocalDir();

			// The download is written through a transaction that is committed only after
			// downloadAndConvertFile returns, so an exception during transfer never reaches the
			// commit.
			FileTransaction transaction = FileTransferUtilities.createFileTransaction(getResponseHandler(), node, localFile, param.getBundleOverwritePolicy());
			
			downloadAndConvertFile(node, serverURL, fileInfoServer, transaction, convertFile);
			
			transaction.commit();
			
			// Creation and modification times are set after the commit because the commit is what
			// writes the local file.
			FileTransferUtilities.setCreationTime(node, getResponseHandler(), localFile, creationTime.toDate(), fileInfoServer.getModificationTime());
			
			setLastModified(node, getResponseHandler(), localFile, param.getFileTimePolicy(), fileInfoServer.getModificationTime(), checkInTime);
		
			NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 5);
			
			if (getDepth() == 0)
				TouchTimeManager.getInstance().flushTouchTimeInfo((VersionControlFolderNode) node.getParent());
				
		}

		// This runs even when no download happened, and applies to files that are not checked out
		// and to any custom target path.
		if (!node.isCheckedOut() || param.getLocalFile() != null)
			FileTransferUtilities.setReadOnly(node, localFile, false);

	}
	
	protected void executeRecursion_GetLatest(VersionControlFolderNode folder)
		throws CommandFailedException, OperationVetoException {
			
			folder.checkPermission(new GetLatestVersionPermission());
			
			SmartGetInfo serverInfo = null;

			GetLatestVersionCommand param = getCurrentParam();

			// Smart get applies only under SMART_GET with no custom local file; serverInfo is
			// built from the folder and compared with the stored info.
			if (param.getLocalFile() == null && param.getUpdatePolicy() == UpdatePolicy.SMART_GET) {
				serverInfo = new SmartGetInfo(folder);
				// When nothing changed the subtree is not recursed, but unless the checked-out
				// policy is SKIP, each checked-out item found under the folder is still visited on
				// its own.
				if (!getContinueGetLatestRecusion(folder, serverInfo)) {
					getResponseHandler().fireOperationEvent(folder, "GetLatest" ,true); 
					if (param.getOverwriteCheckedOut() != OverwritePolicy.SKIP) {
						NodeCollection checkedOutFiles = FindCheckedOutItemsCommand
								.create().executeFindCheckedOutItems(
										getResponseHandler(), folder);
						checkedOutFiles
								.foreach(
										getResponseHandler(),
										new Command<Void>() {
											public Void execute(ResponseHandler handler,
													Node node)
							throws CommandFailedException,
							OperationVetoException {
												GetLatestVersionVisitor.this.visitChild(node);
												return null;
											}
										});
					}
					getResponseHandler().fireOperationEvent(folder, "GetLatest" ,false); 
					return;
				} 
			}

			TouchTimeManager touchTimeManager = TouchTimeManager.getInstance();
			
			// Touch-time info is loaded once for the folder and flushed in the finally block after
			// all children are visited.
			touchTimeManager.updateTouchTimeInfo(folder);
			
			GetLatestVersionResponse response = getNodeAccessor().requests(folder).latestVersion()
				.handler(getResponseHandler()).execute();

			GetLatestVersionCommand newParam = checkCloakStatus(folder, response, param);

			// A changed cloak policy comes back as a clone, which replaces the top of paramStack
			// so the children see the new policy.
			if(newParam != param) {
				paramStack.pop();
				paramStack.push(newParam);
			}
			
			if (param.getLocalFile() == null)
				folder.createLocalDir();

			// TRUE is pushed before recursing; a refused child file turns it FALSE.
			confirmationStack.push(Boolean.TRUE);
			try {
				super.executeRecursion(folder);
			} finally {
				touchTimeManager.flushTouchTimeInfo(folder);
			}
				
			// Example: folder A holds folder B holding file f, and f is refused. The stack goes
			// [T(A), T(B)] to [T, F]; B pops F, sees size 1, and rebuilds it as [F], so A pops F
			// too.
			boolean updateServerInfo = confirmationStack.pop().booleanValue();
			
			if (!updateServerInfo) {
				int size = confirmationStack.size();		
				confirmationStack.clear();
				for(int idx=0;idx<size;idx++)
					confirmationStack.add(Boolean.FALSE);				
			}

			// Stored smart-get info is refreshed only when smart get was active and no file in the
			// subtree was refused.
			if (serverInfo != null && updateServerInfo)
				SmartGetInfo.updateSmartGetInfo(folder, serverInfo);
	
		}	
	
	protected String getOperationID() {
		return "GetLatest";
	}
	
	/**
	 * Returns true (recurse) when no stored info exists, the server time is later, or the object
	 * handle or project ID differ. Any other error is logged, the stored info is invalidated
	 * ignoring further failures, and recursion proceeds; InterruptedCommandException is rethrown
	 * so cancellation still stops the command.
	 */
	private boolean getContinueGetLatestRecusion(VersionControlFolderNode node, SmartGetInfo serverInfo) throws CommandFailedException {
		boolean continueRecursion;
		try { 
			SmartGetInfo oldInfo = SmartGetInfo.readSmartGetInfo(node);
			
			if(oldInfo == null) {
				continueRecursion = true;
			} else {
				continueRecursion = ((serverInfo.getTime().getTime() > oldInfo.getTime().getTime() || !serverInfo.getObjectHandle().equals(oldInfo.getObjectHandle()) || !serverInfo.getProjectID().equals(oldInfo.getProjectID())));
			}
		} catch (InterruptedCommandException ex) {
			throw ex;
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "",  ex);
			try { SmartGetInfo.invalidateSmartGetInfo(node, false); } catch (Exception ex2) { }
			continueRecursion = true;
		}
		return continueRecursion;
	}
	
	/**
	 * Returns the same command object when the cloak policy is unchanged, otherwise a clone with
	 * the new policy, leaving the caller's command untouched; callers detect the change by
	 * reference comparison.
	 */
	private GetLatestVersionCommand checkCloakStatus(DbNode node, GetLatestVersionResponse response, GetLatestVersionCommand param) throws CommandFailedException, OperationVetoException {
		
		CloakedItemsPolicy oldPolicy = param.getCloakedItemsPolicy();
		CloakedItemsPolicy newPolicy = checkCloakStatus(node, response, oldPolicy, "GetLatest.Cloaked");
			
		if(newPolicy != oldPolicy) {
			param = (GetLatestVersionCommand) param.clone();
			param.setCloakedItemsPolicy(newPolicy);
		}
	
		return param;	
	}	
	
}
