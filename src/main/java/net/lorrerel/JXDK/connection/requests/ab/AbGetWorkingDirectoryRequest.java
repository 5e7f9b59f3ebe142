package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryResponse;
import net.lorrerel.platform.PlatformFile;

/**
 * Implementation of the GetWorkingDirectoryRequest.
 * @see net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryRequest
 */
public class AbGetWorkingDirectoryRequest extends GetWorkingDirectoryRequest {

	//--- Members ---//

    /** The parent object. */
	private final AbRequestFactory requests;

	/**
	 * Constructor - sets the parent object.
	 * @param requests The parent RequestFactory.
	 * @throws NullPointerException if <code>requests</code> is <code>null</code>.
	 */
	public AbGetWorkingDirectoryRequest(AbRequestFactory requests) {
		if (requests == null) throw new NullPointerException("requests");
		this.requests = requests;
	}

	/** Requests the working directory from the server. */
	@Override
    public GetWorkingDirectoryResponse execute() throws CommandFailedException {
		// Asks the server for the working path of the object behind the factory's handle.
		ParamList outParams = requests.connection().runCommand(
			requests.handle(),"GetWorkingPath", new ParamList());
		PlatformFile workingDir = outParams.getFile("WorkingPath");
		boolean inherited = false;

        // A missing or unreadable Inherited value leaves inherited false.
        try {
			inherited = outParams.getBoolean("Inherited");
        } catch (Exception ex) {
            // Inherited may be missing; the path is then treated as not inherited.
        }
		// An inherited or empty path is reported as null, so callers get a path only when it is
		// set on this object itself.
		if (inherited || workingDir.getPath().equals("")) {
			workingDir = null;
		}
        
		return new AbGetWorkingDirectoryResponse(workingDir);
	}
}
