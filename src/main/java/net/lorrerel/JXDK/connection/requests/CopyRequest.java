package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

/**
 * A {@link Request} that represents a copy command. It copies a node into the
 * {@link #target()} folder with {@link #newName()} and {@link #newComment()}.
 */
public abstract class CopyRequest implements Request<CopyResponse> {

	private FolderNode target;
	private String newName;
	private String newComment;
	/**
	 * Defaults to the null handler so callers need not set one.
	 */
	private ResponseHandler responseHandler = ResponseHandler.NULL_RESPONSE_HANDLER;
	
	public FolderNode target() { return target; }
	public CopyRequest target(FolderNode target) {
		this.target = target;
		return this;
	}

	public String newName() {
		return newName;
	}

	public CopyRequest newName(String newName) {
		this.newName = newName;
		return this;
	}

	public String newComment() {
		return newComment;
	}

	public CopyRequest newComment(String newComment) {
		this.newComment = newComment;
		return this;
	}
	
	public CopyRequest responseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		return this;
	}
	
	public ResponseHandler responseHandler() { return responseHandler; }

}
