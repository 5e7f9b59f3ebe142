/*
 * Sends one server command on the given folder with the handle of the user or group fixed at
 * creation, undoing what the assign command grants.
 */
package com.dratetro.workgroup.abplugins.commands.specialfolders;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Takes a special public folder away from a user or group.
 */
public class RemoveSpecialPublicFolderCommand
{
	private final UserBaseNode user;

	public static RemoveSpecialPublicFolderCommand create(UserBaseNode user)
	{
		return new RemoveSpecialPublicFolderCommand(user);
	}

	private RemoveSpecialPublicFolderCommand(UserBaseNode user)
	{
		this.user = user;
	}

	/**
	 * Always returns null; a failure shows only as the CommandFailedException thrown by
	 * runCommand.
	 */
	public Void execute(ResponseHandler handler, DbNode folder) throws CommandFailedException
	{
		ParamList params = new ParamList();
		params.set("User", user.getHandle());
		folder.runCommand(handler, "NxNServer_RemoveSpecialVisibility", params);
		return null;
	}
}
