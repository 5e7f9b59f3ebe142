package com.dratetro.workgroup.abplugins.commands.specialfolders;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Makes a folder a special public folder for a user or group: they may see it although no role
 * grants them access to it.
 */
public class AssignSpecialPublicFolderCommand implements Command<Void>
{
	private final UserBaseNode user;

	public static AssignSpecialPublicFolderCommand create(UserBaseNode user)
	{
		return new AssignSpecialPublicFolderCommand(user);
	}

	private AssignSpecialPublicFolderCommand(UserBaseNode user)
	{
		this.user = user;
	}

	/**
	 * The node must be a DbNode or the cast throws ClassCastException. It is the folder being made
	 * special, and only the user's handle is sent as a parameter.
	 */
	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		ParamList params = new ParamList();
		params.set("User", user.getHandle());
		((DbNode) node).runCommand(handler, "NxNServer_AssignSpecialVisibility", params);
		return null;
	}
}
