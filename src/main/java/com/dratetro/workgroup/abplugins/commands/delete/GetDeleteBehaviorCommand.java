/*
 * Reads two integer workgroup settings and maps them to their constants in one DeleteBehavior.
 * SetDeleteBehaviorCommand writes the same keys, so both commands must agree on the keys and on
 * the ids stored under them.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.SettingsUtilities;

/**
 * Reads the delete settings of a workgroup; settings never stored read as "let the user choose"
 * and "OMF deletion allowed".
 */
public class GetDeleteBehaviorCommand
{
	static final PropertyKey LOCK_DELETE_BEHAVIOR = PropertyKey.get("com.dratetro.workgroup.Delete.LockDeleteBehavior", PropertyKey.DIRECT);
	static final PropertyKey OMF_DELETE_BEHAVIOR = PropertyKey.get("com.dratetro.workgroup.Delete.OmfDeleteBehavior", PropertyKey.DIRECT);

	public static GetDeleteBehaviorCommand create()
	{
		return new GetDeleteBehaviorCommand();
	}

	private GetDeleteBehaviorCommand()
	{
	}

	private static int setting(ProjectNode project, PropertyKey key, int defaultValue) throws CommandFailedException, OperationVetoException
	{
		// The value is read as any type and parsed from its string form, so a number and numeric
		// text both work. Text that is not a number throws NumberFormatException.
		Object value = SettingsUtilities.getSetting(project, key, Object.class);
		return value == null ? defaultValue : Integer.parseInt(value.toString());
	}

	public DeleteBehavior execute(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		// An unset setting gives the default id, and fromID maps any unknown id to a default as
		// well. For example, lock id 7 gives ALLOW_USER_CHOICE and OMF id 5 gives ALLOW.
		return new DeleteBehavior(LockDeleteBehavior.fromID(setting(project, LOCK_DELETE_BEHAVIOR, LockDeleteBehavior.ALLOW_USER_CHOICE.getID())),
			OmfDeleteBehavior.fromID(setting(project, OMF_DELETE_BEHAVIOR, OmfDeleteBehavior.ALLOW.getID())));
	}
}
