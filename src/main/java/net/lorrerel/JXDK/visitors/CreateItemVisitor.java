/*
 * Base class for the create visitors. Subclasses turn a command into a ParamList and call
 * createItem, which validates it, runs the server "NewItem" command on the parent, and resolves
 * the returned "ObjectHandle" into a DbNode through the node accessor. Each subclass keeps its own
 * result field and clears it in resetResults, which visitNode calls before dispatching.
 * "CreateItem" start and end operation events surround the server call, with the end event in
 * finally.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.params.CreateParam;

public abstract class CreateItemVisitor extends ResponseHandlerVisitor {

	protected CreateItemVisitor(ResponseHandler responseHandler) {
		super(responseHandler);
	}

	@Override
	public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
		// Clears the previous result before dispatch, so a stale node from an earlier visit is
		// never reported for this one.
		resetResults();
		super.visitNode(node);
	}

	/**
	 * Builds the request from a CreateParam, sending MimeType only when it is set, and delegates
	 * to the ParamList overload.
	 */
	protected DbNode createItem(FolderNode parent, CreateParam param, String flags) throws CommandFailedException,
			OperationVetoException {
		ParamList paramList = new ParamList();
		paramList.set("Name", param.getName()); //$NON-NLS-1$
		paramList.set("Comment", param.getComment()); //$NON-NLS-1$
		paramList.set("Flags", flags); //$NON-NLS-1$
		if (null != param.getMimeType())
			paramList.set("MimeType", param.getMimeType()); //$NON-NLS-1$
		return createItem(parent, paramList);
	}

	protected DbNode createItem(FolderNode parent, ParamList paramList) throws CommandFailedException,
			OperationVetoException {
		checkParamList(paramList);
		ResponseHandler responseHandler = getResponseHandler();
		String name = null;
		// The name shown in the operation events prefers the forwarded display name in the
		// PropertyList. An absent list, a null value or "" falls back to "Name", so properties
		// naming "Specs" with Name "specs_v2" report "Specs".
		PropertyList properties = (PropertyList) paramList.get("PropertyList"); //$NON-NLS-1$
		if (properties != null) {
			name = properties.getString(PropertyKey.DISPLAY_NAME_FORWARD, null);
		}
		if (name == null || name.equals("")) { //$NON-NLS-1$
			name = paramList.getString("Name"); //$NON-NLS-1$
		}
		responseHandler.fireOperationEvent(parent, "CreateItem", true, name); //$NON-NLS-1$
		try {
			ParamList outParams = parent.runCommand(responseHandler, "NewItem", paramList); //$NON-NLS-1$
			Handle newItem = outParams.getHandle("ObjectHandle"); //$NON-NLS-1$
			return getNodeAccessor().getNewDbChild(responseHandler, parent, newItem);
		} finally {
			// Reported even when the command or the node lookup throws.
			responseHandler.fireOperationEvent(parent, "CreateItem", false, name); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the node for a newly created database item below the given
	 * parent.
	 * 
	 * @param parent
	 * @param newDbHandle
	 * @throws CommandFailedException
	 * @throws OperationVetoException
	 */
	protected DbNode getNewDbChild(FolderNode parent, Handle newDbHandle) throws CommandFailedException,
			OperationVetoException {
		return getNodeAccessor().getNewDbChild(getResponseHandler(), parent, newDbHandle);
	}

	/**
	 * Rejects a null list, or a list whose "Name" is null, with IllegalArgumentException before
	 * anything is sent.
	 */
	private void checkParamList(ParamList paramList) throws MalformedDataException {
		if (paramList == null) {
			throw new IllegalArgumentException("ParamList == null"); //$NON-NLS-1$
		}

		String name = paramList.getString("Name"); //$NON-NLS-1$
		if (name == null) {
			throw new IllegalArgumentException("Name == null"); //$NON-NLS-1$
		}		

	}

	protected abstract void resetResults();

}
