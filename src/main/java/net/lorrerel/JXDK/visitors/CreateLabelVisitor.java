/*
 * Adds a label to a version-control or abstract-asset file or folder and records the created label
 * node; links are redirected to their target. addLabel runs the server "PinAdd" command and
 * records the change in the current transaction when one is returned. It then reloads the node's
 * labels to find the one whose handle matches the returned "ObjectHandle". "AddLabel" start and
 * end operation events surround the whole step, with the end firing in finally.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.AddLabelCommand;
import net.lorrerel.JXDK.commands.GetLabelsCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.common.Instant;

public class CreateLabelVisitor extends CreateItemVisitor {

	/**
	 * Fixed for the visitor's lifetime; no event in this class replaces it.
	 */
	private final AddLabelCommand param;
	private LabelNode newLabel;
	
	protected CreateLabelVisitor(ResponseHandler handler, AddLabelCommand param) {
		super(handler);
		if (param == null) {
			throw new IllegalArgumentException("param == null"); //$NON-NLS-1$
		}
		this.param = param;			
	}

	@Override
	protected void resetResults() {
		this.newLabel = null;
	}


	private AddLabelCommand getParam() {
		return param;
	}
	
	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
			OperationVetoException {
    	// The visit methods do not reset themselves; executeCreateLabel does so before each
    	// attempt.
    	executeCreateLabel(node);
    }
	
	@Override
	public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException,
			OperationVetoException {
		executeCreateLabel(node);
	}


	@Override
	public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
		executeCreateLabel(node);
	}	

	@Override
	public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException,
			OperationVetoException {
		executeCreateLabel(node);
	}	

	@Override
	public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
		// Visits the link's target, so the label is added to the target rather than to the link.
		node.acceptOnTarget(this);
	}	
	
	/**
	 * Executes a create label operation on a node.
	 * @param node
	 * @throws CommandFailedException
	 * @throws OperationVetoException
	 */
	protected void executeCreateLabel(DbNode node) throws CommandFailedException, OperationVetoException {
		// Resets first so that a failed addLabel leaves getNewLabel null instead of returning an
		// older label.
		this.resetResults();
		this.newLabel = addLabel(node, getResponseHandler(), getParam());
	}
	

	private LabelNode addLabel(DbNode node, ResponseHandler responseHandler, AddLabelCommand command)
			throws CommandFailedException, OperationVetoException {
		// A node with the invalid handle, such as a deleted one, is rejected before any event or
		// server call.
		if (node.getHandle().equals(Handle.INVALID_HANDLE)) {
			throw new IllegalStateException("Node is invalid (e.g. deleted)"); //$NON-NLS-1$
		}
		responseHandler.fireOperationEvent(node, "AddLabel", true); //$NON-NLS-1$
		try {
			ParamList params = new ParamList();
			params.add("Name", command.getName()); //$NON-NLS-1$
			params.add("Comment", command.getComment()); //$NON-NLS-1$
			Instant time = command.getTime();
			// Time is sent only when the command supplies one; otherwise it is left out of the
			// request.
			if (time != null) {
				params.add("Time", time); //$NON-NLS-1$
			}
			final ParamList outParams = node.runCommand(responseHandler, "PinAdd", params); //$NON-NLS-1$
			Transaction transaction = node.getConnection().getTransactionManager().getTransaction(false);
			Handle newLabelHandle = outParams.getHandle("ObjectHandle"); //$NON-NLS-1$
			// Only when a transaction is returned are the new label marked as created and the node
			// marked as modified.
			if (transaction != null) {
				transaction.setCreated(newLabelHandle);
				transaction.setModified(node.getHandle());
			}
			final Handle newLabel = newLabelHandle;
			// get the labels for the node and extract the new label
			GeneratorResult<LabelNode> result =
					GetLabelsCommand.create(false).executeGetLabels(responseHandler, node)
					.foreach(responseHandler, new AbstractVisitorCommand<LabelNode>() {

						@Override
						public void visitLabel(LabelNode node) {
							if (node.getHandle().equals(newLabel)) {
								setResult(node);
							}
						}
					});
			// An empty result means the new handle was not among the node's labels, which is
			// reported as a CommandFailedException.
			if (result.results().size() == 0) {
				throw new CommandFailedException("Handle '" + newLabel + "' not found in label list"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// With assertions enabled, more than one match fails here; otherwise the first stored
			// value is returned.
			assert result.results().size() == 1;
			return result.results().values().iterator().next(); 
		} finally {
			responseHandler.fireOperationEvent(node, "AddLabel", false); //$NON-NLS-1$
		}
	}

	
	public LabelNode getNewLabel() {
		return newLabel;
	}

}
