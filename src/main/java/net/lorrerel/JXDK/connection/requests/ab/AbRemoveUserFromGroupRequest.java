/*
 * Removes the request's user node from its group. It checks RemoveUserPermission on that node,
 * runs the UmRemoveMember server command with an empty parameter list, and returns a plain base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RemoveUserFromGroupRequest;
import net.lorrerel.JXDK.connection.requests.RemoveUserFromGroupResponse;
import net.lorrerel.JXDK.security.RemoveUserPermission;

public final class AbRemoveUserFromGroupRequest extends RemoveUserFromGroupRequest{
	private AbRequestFactory requests;

	public AbRemoveUserFromGroupRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override
	public RemoveUserFromGroupResponse execute() throws CommandFailedException {
		getUserNode().checkPermission(new RemoveUserPermission());
		// The user is identified only by the node the command runs on, so no parameters are set.
		ParamList params = new ParamList();
		getUserNode().runCommand(getResponseHandler(), "UmRemoveMember", params);
		return new RemoveUserFromGroupResponse();
	}
}
