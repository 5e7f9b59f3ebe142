/*
 * Result of preparing to undo a check-out: download parameters inherited from FileDownloadParam
 * plus the location of the checked-out file. That location is set by a chained setter and is null
 * until then.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileDownloadParam;
import net.lorrerel.platform.PlatformFile;

public abstract class PrepareUndoCheckOutResponse extends FileDownloadParam implements FileWorkflowResponse {
	private PlatformFile checkOutPath;

	public PlatformFile checkOutPath() {
		return this.checkOutPath;
	}

	public PrepareUndoCheckOutResponse checkOutPath(PlatformFile checkOutPath){
		this.checkOutPath = checkOutPath;
		return this;
	}
}
