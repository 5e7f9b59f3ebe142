/*
 * Runs the server's UndoCheckOut command on a given node and copies the returned local file and
 * parent handle into an AbUndoCheckOutResponse. Output parameters that are absent leave those
 * response fields unset.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.UndoCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.UndoCheckOutResponse;

public class AbUndoCheckOutRequest extends UndoCheckOutRequest {
	public AbUndoCheckOutRequest(AbRequestFactory requests) {
		super(requests);
	}

	public UndoCheckOutResponse executeOnUnspecifiedNode(DbNode node) throws CommandFailedException {
		ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		AbUndoCheckOutResponse response = new AbUndoCheckOutResponse();

		// Setting up the parameters
		ParamList param = new ParamList();
		// The only input is the branch flag. The command's results come back as a new ParamList
		// that replaces this one.
		param.add("AllForBranch", allForBranch());
		
		// Executing the command
		param = node.runCommand(handler, "UndoCheckOut", param);

		// Each output is optional, so it is checked before the typed getter is called.
		if (param.get("LocalPath") != null) {
			response.localPath(param.getFile("LocalPath"));
		}

		if (param.get("ParentHandle") != null) {
			response.parent(param.getHandle("ParentHandle"));
		}

		return response;
	}
}
