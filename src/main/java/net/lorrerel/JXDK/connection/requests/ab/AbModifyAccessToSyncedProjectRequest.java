/*
 * Changes a user's role on a synced project's target node. execute builds an
 * AvModifyRoleOnDbItemCommand from the role, user and modification held by the request and runs
 * it. setRole turns a null role into NOACCESSROLE, so execute always passes a non-null role when
 * setRole was called.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.connection.requests.ModifyAccessToSyncedProjectRequest;
import net.lorrerel.JXDK.connection.requests.ModifyAccessToSyncedProjectResponse;

/**
 * <p>用来表示一个对同步工程修改访问的请求的请求对象</p>。</p>
 */
public class AbModifyAccessToSyncedProjectRequest extends ModifyAccessToSyncedProjectRequest {

	@Override	
	public ModifyAccessToSyncedProjectRequest setRole(RoleNode role) {
		// Null means remove access: it is stored as the no-access role, not as null.
		if (role == null ) {
			super.setRole(AvModifyRoleOnDbItemCommand.NOACCESSROLE);
		} else {
			super.setRole(role);
		}
		return this;
	}
	
	@Override public ModifyAccessToSyncedProjectResponse execute() throws CommandFailedException {
		ModifyRoleOnDbItemCommand cmd = 
			AvModifyRoleOnDbItemCommand.create(getRole(), getUser(), getModification());
		try {
			cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, getTargetNode());
		} catch (OperationVetoException e) {
			// A veto is wrapped, so execute reports every failure as CommandFailedException.
			throw new CommandFailedException(e);
		}
		return new AbModifyAccessToSyncedProjectResponse();
	}	
}
