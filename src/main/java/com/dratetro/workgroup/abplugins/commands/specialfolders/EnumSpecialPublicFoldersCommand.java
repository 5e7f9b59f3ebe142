package com.dratetro.workgroup.abplugins.commands.specialfolders;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Lists the special public folders of a project: each folder with a user or group that may see it.
 */
public class EnumSpecialPublicFoldersCommand
{
	/** A special public folder of a user or group, shown among the roles (with the no-access role). */
	public static class SpecialAccessRoleInfo extends GetRolesCommand.RoleInfo
	{
		public SpecialAccessRoleInfo(DbNode folder, UserBaseNode user)
		{
			// The no-access role lets a special folder appear in role lists next to real role
			// assignments without granting anything through a role.
			super(folder, ModifyRoleOnDbItemCommand.NOACCESSROLE, user, true);
		}
	}

	public static EnumSpecialPublicFoldersCommand create()
	{
		return new EnumSpecialPublicFoldersCommand();
	}

	private EnumSpecialPublicFoldersCommand()
	{
	}

	public List<SpecialAccessRoleInfo> execute(ResponseHandler handler, ProjectNode project) throws CommandFailedException
	{
		ParamList out = project.runCommand(handler, "NxNServer_EnumSpecialVisibility", new ParamList());
		List<SpecialAccessRoleInfo> result = new ArrayList<SpecialAccessRoleInfo>();
		// Each "Entry" holds the folder handle under "Object" and the user or group handle under
		// "User". An answer with no entries gives an empty list.
		for (Object o : out.getAll("Entry"))
		{
			ParamList entry = (ParamList) o;
			DbNode folder = DbNode.createFromHandle(project, entry.getHandle("Object"));
			DbNode user = DbNode.createFromHandle(project, entry.getHandle("User"));
			// An entry is skipped without error if its folder does not resolve or its "User"
			// handle does not resolve to a user or group.
			if (folder != null && user instanceof UserBaseNode)
				result.add(new SpecialAccessRoleInfo(folder, (UserBaseNode) user));
		}
		return result;
	}
}
