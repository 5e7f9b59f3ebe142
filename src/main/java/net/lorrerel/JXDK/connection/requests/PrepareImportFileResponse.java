/*
 * Immutable result of an import preparation that carries only the FileImportParam given at
 * construction and returns it unchanged.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileImportParam;

public abstract class PrepareImportFileResponse implements FileWorkflowResponse{

	private final FileImportParam param;
	
	public PrepareImportFileResponse(FileImportParam param) {
		this.param = param;
	}
	
	public FileImportParam param() {
		return this.param;
	}
}
