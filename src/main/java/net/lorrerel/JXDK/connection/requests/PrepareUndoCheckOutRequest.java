/*
 * Template for undoing a check-out. execute() fetches the DbNode cached in the RequestFactory and
 * hands it to the subclass hook, so callers never pass a node themselves.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.RequestFactory;

public abstract class PrepareUndoCheckOutRequest implements FileWorkflowRequest<PrepareUndoCheckOutResponse> {

	protected final RequestFactory requests;
	
	public PrepareUndoCheckOutRequest(RequestFactory requests){
		this.requests = requests;
	}
	
	public PrepareUndoCheckOutResponse execute() throws CommandFailedException {
		return executeOnUnspecifiedNode(this.requests.cached(DbNode.class));
	}

	/**
	 * Implementations receive the factory's cached node, not one chosen by the caller.
	 */
	protected abstract PrepareUndoCheckOutResponse executeOnUnspecifiedNode(DbNode node) throws CommandFailedException;

}
