/*
 * Request carrying a FileTransferParam, set by a chained setter, together with the RequestFactory
 * given at construction for subclasses to use.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileTransferParam;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.connection.RequestFactory;

public abstract class RecreateFileTransferExceptionRequest implements Request<RecreateFileTransferExceptionResponse>{

	private FileTransferParam param;
	
	/**
	 * Protected and not final, so subclasses can read or replace it.
	 */
	protected RequestFactory requests;
	
	public RecreateFileTransferExceptionRequest(RequestFactory requests) {
		this.requests = requests;
	}
	
	public FileTransferParam param() {
		return this.param;
	}
	
	public RecreateFileTransferExceptionRequest param(FileTransferParam param) {
		this.param = param;
		return this;
	}
	
}
