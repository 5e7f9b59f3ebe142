/*
 * Renames the object named by the factory's handle by sending a Rename command with the new name
 * over the factory's connection, then returns an empty response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RenameReponse;
import net.lorrerel.JXDK.connection.requests.RenameRequest;

public class AbRenameRequest extends RenameRequest {

	private AbRequestFactory requests;

	public AbRenameRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override
	public RenameReponse execute() throws CommandFailedException {
	ParamList inParams = new ParamList();
	// The new name is passed exactly as the request holds it; no check is made here.
	inParams.add("Name", newName());
	requests.connection().runCommand(requests.handle(), "Rename", inParams);
	return new AbRenameResponse();
	}
}
