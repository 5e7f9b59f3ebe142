/*
 * Builds and runs a check-in. A caller sets a FileCheckInParam, then execute sends a fresh visitor
 * to the DbNode cached in the RequestFactory. The visitor passes a VersionControlFileNode to
 * checkInFile and a general DbNode to checkInNode; subclasses supply both methods. The visitor
 * keeps the response those methods return, and execute hands it back.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.FileCheckInParam;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * Checks a file in.
 */
public abstract class CheckInRequest implements FileWorkflowRequest<CheckInResponse> {
	
	/**
	 * Null until param(FileCheckInParam) is called; execute does not check it.
	 */
	private FileCheckInParam param;
	protected final RequestFactory requests;

	public FileCheckInParam param() { return param; }

	/**
	 * Returns this so the call can be chained before execute.
	 */
	public CheckInRequest param(FileCheckInParam param) { this.param = param; return this; }

	public CheckInRequest(RequestFactory requests) {
		this.requests = requests;
	}

	/**
	 * Executes this {@link Request} to return a {@link Response}
	 * @return the {@link Response } from this {@link Request}
	 * @throws CommandFailedException 
	 */
	public CheckInResponse execute() throws CommandFailedException {
		// A new visitor on every call, so a result from an earlier execute is never reused.
		RequiredNodeVisitor visitor = new RequiredNodeVisitor();
		// accept declares OperationVetoException, but the visit methods here only call checkInFile
		// or checkInNode, which declare just CommandFailedException, so a veto is treated as
		// impossible.
		try {
			requests.cached(DbNode.class).accept(visitor);
		}
		catch (OperationVetoException e) {
			// Not thrown in this case.
			throw new AssertionError(e);
		}
		return visitor.getResult();
	}
	
	protected abstract CheckInResponse checkInFile(
			VersionControlFileNode file, ResponseHandler responseHandler)
			throws CommandFailedException;	

	protected abstract CheckInResponse checkInNode(
			DbNode node, ResponseHandler responseHandler)
			throws CommandFailedException;	

	public class RequiredNodeVisitor
	extends RequestNodeVisitor<CheckInResponse> {
		/**
		 * Every check-in call from this visitor gets ResponseHandler.NULL_RESPONSE_HANDLER; the
		 * field has no setter.
		 */
		private ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		public void visitVersionControlFile(VersionControlFileNode file) throws CommandFailedException, OperationVetoException {
			setResult(checkInFile(file, handler));
		}
		public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
			setResult(checkInNode(node, handler));
		}
	}

}
