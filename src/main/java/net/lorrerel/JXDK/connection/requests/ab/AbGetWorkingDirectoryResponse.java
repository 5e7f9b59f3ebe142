package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryResponse;
import net.lorrerel.platform.PlatformFile;

/**
 * Implementation of the GetWorkingDirectoryResponse.
 * @see GetWorkingDirectoryResponse
 */
public class AbGetWorkingDirectoryResponse extends GetWorkingDirectoryResponse {

	/** Constructor, needs path info. */
	public AbGetWorkingDirectoryResponse(PlatformFile workingPath) {
		// A null path means no own working directory.
		super(workingPath);
	}
}
