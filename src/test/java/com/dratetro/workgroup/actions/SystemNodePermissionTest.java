package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.net.InetAddress;

import org.junit.Test;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.commands.CreateUserCommand;
import net.lorrerel.JXDK.commands.CreateUserGroupCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.security.DeletePermission;

/** What the client lets a connected user do with the system folders, users and groups. */
public class SystemNodePermissionTest {

	/** Only an administrator may delete a group; a connected user who may write may not. */
	@Test
	public void onlyTheAdministratorMayDeleteAGroup() throws Exception {
		ProjectNode admin = project();
		UserGroupNode writers = CreateUserGroupCommand.create("writers").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		RoleNode role = (RoleNode) child(admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES), "ReadWrite");
		ModifyRoleOnUserCommand.create(role, RoleModificationCommand.GRANT).execute(new ResponseHandler(), writers);
		UserAuthentification user = UserAuthentification.fromClearStringPassword("walt", "pw");
		CreateUserCommand.create(user).execute(new ResponseHandler(), writers);
		ProjectNode walt = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), user, null);
		walt.login();

		assertTrue(writers.getSecurityManager().check(writers, new DeletePermission()));
		UserGroupNode seen = (UserGroupNode) child(walt.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS), "writers");
		assertFalse(seen.getSecurityManager().check(seen, new DeletePermission()));
	}
}
