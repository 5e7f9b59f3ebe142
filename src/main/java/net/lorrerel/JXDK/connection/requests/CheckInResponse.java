/*
 * Base class for check-in results that keeps the FileCheckInParam the response was built with.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileCheckInParam;

/**
 * A simple Response giving the status result of CheckIn.
 */
public abstract class CheckInResponse implements FileWorkflowResponse {

	protected final FileCheckInParam param;

	public CheckInResponse(FileCheckInParam param) {
		this.param = param;
	}

	public FileCheckInParam param() {
		return param;
	}

	/**
	 * A null param is reported as a NullPointerException naming the field.
	 */
	public void validate() throws IllegalStateException {
		if (param == null) throw new NullPointerException("param");
	}
}
