package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Response;

/**
 * Response to {@link CopyRequest}
 */
public class CopyResponse implements Response {
	private DbNode copiedNode;
	
	/**
	 * copiedNode is not checked and may be null.
	 */
	public CopyResponse(DbNode copiedNode) {
		this.copiedNode = copiedNode;
	}
	
	/** @return the newly created copy */
	public DbNode copiedNode() {
		return copiedNode;
	}

}
