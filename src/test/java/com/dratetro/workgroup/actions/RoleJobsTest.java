package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dratetro.extensions.search.AvailableParameter;
import com.dratetro.extensions.search.InnerSearchViewFactory;
import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;
import com.dratetro.workgroup.abplugins.commands.specialfolders.AssignSpecialPublicFolderCommand;
import com.dratetro.workgroup.gui.components.CheckVisiblityCommand;
import com.dratetro.workgroup.gui.components.RolesPanel;
import com.dratetro.workgroup.gui.search.inner.SearchFactory;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.attributes.EffectiveRoleAttribute;
import net.lorrerel.JXDK.commands.CreateUserCommand;
import net.lorrerel.JXDK.commands.CreateUserGroupCommand;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.security.DeletePermission;

/** The roles of a user's groups: what they let the user's editor jobs do, and how user management shows them. */
public class RoleJobsTest {

	@Test
	public void aReadUserMakesNoFolderUntilItsGroupMayWrite() throws Exception {
		ProjectNode admin = project();
		UserGroupNode readers = CreateUserGroupCommand.create("readers").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(admin, readers, "Read");
		ProjectNode project = logOnAs("rita", readers);
		try {
			newFolder(project, "Ritas");
			fail("a Read user made a folder");
		} catch (ServerCommandFailedException expected) {
		}
		grant(admin, readers, "ReadWrite");
		assertNotNull(newFolder(project, "Ritas"));
		// the grant took the place of Read, and No access, as the roles panel applies it, takes the group's access away
		assertEquals("ReadWrite", GetRolesCommand.createGetInheritedRolesFor(readers).execute(new ResponseHandler(), readers)
				.get(0).getRole().getName());
		RolesPanel.applyRolesImmediate(null, new ResponseHandler(), readers, null, ModifyRoleOnDbItemCommand.NOACCESSROLE, RoleModificationCommand.GRANT);
		try {
			newFolder(project, "Ritas 2");
			fail("a group with No access made a folder");
		} catch (ServerCommandFailedException expected) {
		}
	}

	@Test
	public void aUserWithNoRoleIsGivenNoItemItMayNotRead() throws Exception {
		ProjectNode admin = project();
		UserGroupNode guests = CreateUserGroupCommand.create("guests").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		ProjectNode project = logOnAs("nina", guests);
		// the editor takes each item it is given as one its user may read
		assertNull(child(project, "clip.mov"));
		assertEquals(Role.READ, EffectiveRoleAttribute.getInstance().get(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_SYSTEM)));
		// her quick search opens the search view with the search types her project offers her (SearchViewLoader)
		List<String> offered = new ArrayList<>();
		for (InnerSearchViewFactory search : SearchFactory.getSearches()) {
			if (search.isViewAvailable(new AvailableParameter(project))) {
				offered.add(search.getViewInfo().getId());
			}
		}
		assertEquals("[AvSimpleSearchModel, AvExtendedSearchModel, AvFileSearchModel]", offered.toString());
	}

	@Test
	public void manageRolesListsAGlobalRoleOnNoFolderOfTheProject() throws Exception {
		ProjectNode admin = project();
		ProjectNode central = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "_InternalData"),
				UserAuthentification.fromClearStringPassword("Administrator", ""), null);
		central.login();
		// a role user management gives the group, kept on the central project
		UserGroupNode editors = CreateUserGroupCommand.create("editors").execute(new ResponseHandler(),
				central.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(central, editors, "Read");
		GetRolesCommand roles = AvGetRolesCommand.create();
		roles.setRequestAllRoles(true);
		List<DbNode> folders = new ArrayList<>();
		for (GetRolesCommand.RoleInfo info : roles.execute(new ResponseHandler(), admin)) {
			if (info.getUser().getName().equals("editors")) {
				folders.add(info.getNode());
			}
		}
		// one row, on all folders
		assertEquals(Collections.singletonList(null), folders);
	}

	@Test
	public void aRoleBelowAFolderTheGroupCannotSeeIsSetOnceTheGroupMayReadThere() throws Exception {
		ProjectNode admin = project();
		UserGroupNode viewers = CreateUserGroupCommand.create("viewers").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(admin, viewers, "Read");
		DbNode closed = newFolder(admin, "Closed");
		DbNode sub = newFolder(closed, "sub");
		RolesPanel.applyRolesImmediate(null, new ResponseHandler(), closed, viewers, ModifyRoleOnDbItemCommand.NOACCESSROLE, RoleModificationCommand.GRANT);
		// the roles panel's check before a role on sub lists the folder above that the group cannot see
		List<String> invisibles = new ArrayList<>();
		for (Object n : CheckVisiblityCommand.create(viewers).executeCheckVisiblity(new ResponseHandler(), (FolderNode) sub)) {
			invisibles.add(((DbNode) n).getName());
		}
		assertEquals("[Closed]", invisibles.toString());
		// its dialog's first answer, Read there, and Read/Write on sub is set without the dialog and lets a member write in it
		ModifyRoleOnDbItemCommand.create(RoleNode.getRoleNode(admin, "Read"), viewers, RoleModificationCommand.GRANT).execute(new ResponseHandler(), closed);
		assertTrue(RolesPanel.applyRolesImmediate(null, new ResponseHandler(), sub, viewers, RoleNode.getRoleNode(admin, "ReadWrite"), RoleModificationCommand.GRANT));
		assertNotNull(newFolder(child(child(logOnAs("vera", viewers), "Closed"), "sub"), "Veras"));
	}

	@Test
	public void aSpecialPublicFolderIsReachedThroughTheFolderAboveItThatTheGroupCannotSee() throws Exception {
		ProjectNode admin = project();
		UserGroupNode visitors = CreateUserGroupCommand.create("visitors").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(admin, visitors, "Read");
		DbNode closed = newFolder(admin, "closed2");
		DbNode inner = newFolder(closed, "inner3");
		newFolder(closed, "other");
		RolesPanel.applyRolesImmediate(null, new ResponseHandler(), closed, visitors, ModifyRoleOnDbItemCommand.NOACCESSROLE, RoleModificationCommand.GRANT);
		// the visibility dialog's second answer, Use the public folder; the roles panel's check then finds nothing to ask
		AssignSpecialPublicFolderCommand.create(visitors).execute(new ResponseHandler(), inner);
		assertEquals(Collections.emptyList(), CheckVisiblityCommand.create(visitors).executeCheckVisiblity(new ResponseHandler(), (FolderNode) inner));
		assertTrue(RolesPanel.applyRolesImmediate(null, new ResponseHandler(), inner, visitors, RoleNode.getRoleNode(admin, "ReadWrite"), RoleModificationCommand.GRANT));
		// a member browses to it, sees nothing else in closed2, writes in inner3 and not in closed2
		DbNode vicsClosed = child(logOnAs("vic", visitors), "closed2");
		assertNull(child(vicsClosed, "other"));
		// the editor's action checks take closed2, listed to him, as one he may read
		assertEquals(Role.READ, EffectiveRoleAttribute.getInstance().get(vicsClosed));
		assertNotNull(newFolder(child(vicsClosed, "inner3"), "Vics"));
		try {
			newFolder(vicsClosed, "Vics");
			fail("a member made a folder where the group has No access");
		} catch (ServerCommandFailedException expected) {
		}
	}

	@Test
	public void aNestedGroupsOwnRoleComesBeforeTheRoleItInherits() throws Exception {
		ProjectNode admin = project();
		UserGroupNode cutters = CreateUserGroupCommand.create("cutters").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(admin, cutters, "Read");
		UserGroupNode night = CreateUserGroupCommand.create("night").execute(new ResponseHandler(), cutters);
		grant(admin, night, "ReadWriteDelete");
		// the first inherited role is the one the user management's "Member of groups" shows for the group
		assertEquals("ReadWriteDelete", GetRolesCommand.createGetInheritedRolesFor(night).execute(new ResponseHandler(), night)
				.get(0).getRole().getName());
	}

	@Test
	public void manageRolesLoadsAfterAGroupWithARoleIsDeleted() throws Exception {
		ProjectNode admin = project();
		UserGroupNode temps = CreateUserGroupCommand.create("temps").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(admin, temps, "Read");
		// deleted as the user management's Delete does
		DestroyCommand destroy = DestroyCommand.create();
		destroy.setRemovePolicy(RemovePolicy.ALWAYS);
		destroy.setRecursionEnabled(false);
		destroy.executeDestroy(new ResponseHandler(), temps);
		// Manage roles resolves the whole list in one call; no entry of the group is left to fail it
		GetRolesCommand roles = AvGetRolesCommand.create();
		roles.setRequestAllRoles(true);
		for (GetRolesCommand.RoleInfo info : roles.execute(new ResponseHandler(), admin)) {
			assertEquals(false, info.getUser().getName().equals("temps"));
		}
	}

	/** Only an administrator may delete a group; a connected user who may write may not. */
	@Test
	public void onlyTheAdministratorMayDeleteAGroup() throws Exception {
		ProjectNode admin = project();
		UserGroupNode writers = CreateUserGroupCommand.create("writers").execute(new ResponseHandler(),
				admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
		grant(admin, writers, "ReadWrite");
		ProjectNode walt = logOnAs("walt", writers);

		assertTrue(writers.getSecurityManager().check(writers, new DeletePermission()));
		UserGroupNode seen = (UserGroupNode) child(walt.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS), "writers");
		assertFalse(seen.getSecurityManager().check(seen, new DeletePermission()));
	}

	/** Makes a user in the group and logs on to the project as that user. */
	private static ProjectNode logOnAs(String name, UserGroupNode group) throws Exception {
		UserAuthentification user = UserAuthentification.fromClearStringPassword(name, "pw");
		CreateUserCommand.create(user).execute(new ResponseHandler(), group);
		ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), user, null);
		project.login();
		return project;
	}

	private static void grant(ProjectNode admin, UserGroupNode group, String role) throws Exception {
		RoleNode node = (RoleNode) child(admin.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES), role);
		ModifyRoleOnUserCommand.create(node, RoleModificationCommand.GRANT).execute(new ResponseHandler(), group);
	}
}
