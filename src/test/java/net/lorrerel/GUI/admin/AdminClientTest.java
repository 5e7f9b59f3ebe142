/*
 * Drives the admin client end to end against a local workgroup server. The class setup configures
 * the client through AdminMain, starts the server with workgroupserver.Main, marks the licence
 * agreement as accepted for Administrator, and shows an AdminRootPanel in a JFrame whose root pane
 * is where most lookups start. Each test works the panel as a user would: it logs in, opens a task
 * by its button, then clicks, types or drops on components found by type, name or button text, and
 * checks the result on the server through JXDK commands. All Swing access goes through onEdt,
 * which runs a job on the event thread and rethrows its failure on the test thread, and many
 * checks poll for up to 30 s because screens load in the background. The tests share one login,
 * which ensureLoggedIn restores before each of them.
 */
package net.lorrerel.GUI.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.admin.ccs.ConfigureUAPMenuItem;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.server.ConnectionStatisticsTable;
import net.lorrerel.GUI.admin.server.ViewServerInfoMenuItem;
import net.lorrerel.GUI.admin.server.ConfigureServerLicensingMenuItem;
import net.lorrerel.GUI.admin.server.ServerLicenseTable;
import net.lorrerel.GUI.admin.project.MaintenanceMenuItem;
import net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingMenuItem;
import net.lorrerel.GUI.admin.project.ProjectActivationMenuItem;
import net.lorrerel.GUI.admin.project.maintenance.MaintenanceTaskDialog;
import net.lorrerel.GUI.admin.project.maintenance.ValidateUserTreeMenuItem;
import net.lorrerel.GUI.admin.project.ScheduleBackupMenuItem;
import net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem;
import com.dratetro.workgroup.gui.admin.PropertyLayoutAdminTask;
import com.dratetro.workgroup.gui.admin.settings.ApplicationDatabaseSettingsMenuItem;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingMenuItem;
import net.lorrerel.GUI.admin.project.backup.ScheduleBackupScreen;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.JXDK.commands.DaySchedule;
import net.lorrerel.JXDK.commands.AuthenticationProvider;
import net.lorrerel.JXDK.commands.GetAuthenticationProvidersCommand;
import net.lorrerel.JXDK.commands.SetAuthenticationProvidersCommand;
import net.lorrerel.JXDK.commands.CreateUserCommand;
import net.lorrerel.JXDK.commands.BackupSchedule;
import net.lorrerel.JXDK.commands.GetBackupScheduleCommand;
import net.lorrerel.JXDK.commands.GetConsistencyScheduleCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.CreateProjectCommand;
import net.lorrerel.JXDK.commands.RemoveProjectCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateProjectCommand;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.util.ApplicationLifecycle;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.GUI.tree.DefaultNodeTree;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.platform.PlatformDragEvent;
import com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel;
import com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem;
import net.lorrerel.JXDK.commands.GetRolesCommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The admin client as AdminMain and AdminApplication put it together (its configuration, its exit
 * hook, its root panel in a frame of its own instead of the admin frame), logged in to the workgroup
 * server stand-in.
 */
public class AdminClientTest {

    /**
     * The HTTP server that workgroupserver.Main starts in the setup, kept so that stopServer can
     * stop it once every test has run.
     */
    private static HttpServer server;
    /**
     * Root pane of the test's own frame, where await, find, texts and ensureLoggedIn begin their
     * search; components in other windows, such as dialogs and file choosers, are reached only
     * through awaitInWindows or by scanning Window.getWindows().
     */
    private static JRootPane root;

    /**
     * Runs once before all tests, and the order of its steps matters. The client is configured
     * first, then the server is started and the proxy is set, then the application and its exit
     * hook are created. Next the licence flag is written through a direct session, and last the UI
     * is built on the event thread.
     */
    @BeforeClass
    public static void startAdminClient() throws Exception {
        // Set before any other setup step, so the client sees native platform support as not
        // allowed before AdminMain or the UI are touched.
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        // The client's URLs name no port: the stand-in takes port 80 where it is free (as in CI),
        // else a free port the JDK's proxy settings route to (then the JDK's http handler must be
        // fixed before the configuration names the project's own, which ignores proxies).
        boolean port80;
        // Probes port 80 by binding a loopback server socket and closing it at once. If the bind
        // succeeds, the port was free when checked and the server takes it a few steps later.
        try {
            new java.net.ServerSocket(80, 0, InetAddress.getLoopbackAddress()).close();
            port80 = true;
        } catch (java.io.IOException e) {
            // The bind failed, because the port is taken or not permitted, so the server will run
            // on a port the system chooses and requests will reach it through the proxy settings
            // below.
            port80 = false;
            // URL.openConnection only creates the connection object and does not contact the host,
            // so this line has no network effect. Its only purpose here is the ordering the
            // comment above describes.
            new URL("http://127.0.0.1/").openConnection();
        }
        // The subclass leaves run empty. start does the client's configuration, and the panel that
        // run would normally show is built by hand at the end of this setup, in a test frame.
        new AdminMain() {
            protected void run() {
                // the configuration only; the root panel is built below
            }
        }.start();
        // With port 0 the system picks a free port. The port actually bound is read back from
        // server.getAddress() when the proxy is set up.
        server = workgroupserver.Main.start(port80 ? 80 : 0, null);
        if (!port80) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
            System.setProperty("http.nonProxyHosts", "");
        }
        // registerExitHook adds the hook that quittingLogsTheAdministratorOut later looks for
        // among WindowManager's exit hooks. That test expects exactly one hook declared inside
        // AdminApplication.
        AdminApplication application = (AdminApplication) AdminApplication.createApplication();
        application.registerExitHook();
        // The administrator has accepted the licence agreement before (else a modal dialog asks).
        ServerNode admin = ServerNodeFactory.getByName("127.0.0.1", UserAuthentification.fromClearStringPassword("Administrator", new char[0]));
        // A direct JXDK session as Administrator with an empty password, outside the GUI. It
        // writes the licence flag on the current user of the central project and then logs out, so
        // the GUI login that follows starts from a disconnected server node.
        admin.login(new ResponseHandler());
        admin.getCentralProjectNode().getCurrentUser().properties().set(UserNode.LICENSE_AGREEMENT_ACCEPTED, true);
        admin.logout();
        // Everything that builds or shows Swing components runs on the event thread. initUI runs
        // before any component is created, so whatever UI setup it does applies to the whole
        // panel.
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                new MultiUIInit().initUI();
                // a frame of its own, so that focus (and with it the node actions' selection) moves
                JFrame frame = new JFrame();
                // Taken from the frame before the panel is added; this pane is the starting point
                // for every later search through root.
                root = frame.getRootPane();
                frame.getContentPane().add(new AdminRootPanel());
                frame.setSize(1000, 700);
                // The frame must be showing, because awaitInWindows and the window scans check
                // isShowing, and the focus handling in awaitFocusedSelection needs a visible
                // window.
                frame.setVisible(true);
                return null;
            }
        });
    }

    /**
     * Runs once after all tests. stop(0) gives open exchanges no grace period. The proxy
     * properties set in the setup are cleared so they do not carry over to later tests in the same
     * JVM.
     */
    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginShowsTheTaskGroups() throws Exception {
        // The session may still be open from an earlier test because tests share one login. In
        // that case the logout button is pressed first, so that the wrong password is tried from
        // the login screen.
        ServerNode server = AdministrationModel.getInstance().getServerNode();
        if (server != null && server.getConnectionStatus() != Connection.Status.DISCONNECTED) {
            final AbstractButton logout = await(AbstractButton.class, AdminServerPane.LOGOUT_BUTTON_NAME);
            onEdt(new Callable<Object>() {
                public Object call() {
                    logout.doClick();
                    return null;
                }
            });
        }
        // login only fills in the fields and clicks. It does not wait, so the refusal is awaited
        // by the loop below.
        login("wrong");
        // The expected refusal text is taken from the JXDK localization, so the check follows the
        // client's language files instead of fixed wording.
        final String refused = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.AuthentificationFailedException.Message");
        // The polling form used across this class: the condition is checked on the event thread,
        // Thread.sleep(100) runs as the loop's update step, and the assertion inside the body
        // fails only once 30 s have passed. Its message contains every text and label under root,
        // which helps explain a timeout.
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(refused);
            }
        }); Thread.sleep(100)) {
            assertTrue("no refusal shown: " + onEdt(new Callable<String>() {
                public String call() {
                    return texts(root);
                }
            }), System.currentTimeMillis() < end);
        }
        // After the refusal, the model holds either no server node or a disconnected one. Either
        // way, the login screen's logon button must still be found.
        ServerNode refusedNode = AdministrationModel.getInstance().getServerNode();
        assertTrue(refusedNode == null || refusedNode.getConnectionStatus() == Connection.Status.DISCONNECTED);
        assertNotNull(find(root, LoginScreen.LOGON_BUTTON_NAME));

        // The empty password is Administrator's password on this server, the same one the setup
        // used with new char[0].
        login("");
        // The three group labels are named by prefix plus group name. Waiting for all of them
        // shows that the task groups have been built after a successful login.
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Projects");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Server");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Users");
        // The setup already set the licence flag, so no dialog is expected. The call only clicks
        // OK if one is showing anyway.
        acceptLicenceAgreementIfAsked();
        // Task buttons are named with the trimmed display name after the prefix, the same rule
        // openTask uses. This waits for a specific task button and not just the group labels.
        await(AbstractButton.class, AdminRootPanel.TASK_BUTTON_PREFIX + new ViewServerInfoMenuItem().getDisplayName().trim());
        // The model's server node must now be authenticated as Administrator, the user that login
        // types in.
        assertEquals("Administrator", AdministrationModel.getInstance().getServerNode().getAuthentication().getUserName());
    }

    @Test
    public void serverInfoShowsVersionProjectsAndAClientsSession() throws Exception {
        // A second, separate session to the project Workgroup, so the server info screen has a
        // client session to list next to the admin client's own connection.
        ensureLoggedIn();
        // a client working in the project Workgroup, as the editor logs on
        ProjectNode client = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword("Administrator", new char[0]), null);
        client.login();
        // The client session is closed in finally, even when a check fails, so that later tests do
        // not find this session still connected.
        try {
            checkServerInfo();
        } finally {
            client.logout();
        }
    }

    /**
     * Opens the server info task and compares its text fields with values read directly from the
     * server: the version, the number of connected clients and the number of projects. It also
     * checks the sessions table, which must list the Workgroup session opened by the caller.
     */
    private void checkServerInfo() throws Exception {
        openTask(new ViewServerInfoMenuItem());
        final ViewServerInfoMenuItem.ViewServerInfoScreen screen = await(ViewServerInfoMenuItem.ViewServerInfoScreen.class, null);
        final ConnectionStatisticsTable sessions = await(ConnectionStatisticsTable.class, null);
        ServerNode server = AdministrationModel.getInstance().getServerNode();
        // Expected values taken from the model's server node. The project count is the number of
        // the server node's children as a decimal string, for example "3" for three projects.
        String version = server.getVersion().toString();
        String projects = Integer.toString(server.children().size());
        // Stays null until the first poll. The loop below always runs at least once, because its
        // end time lies 30 s ahead when it starts.
        List<String> fields = null;
        // Polls until the version field is non-empty and the sessions table has at least one row.
        // This loop has no assertion of its own: on timeout it ends, and the assertEquals calls
        // after it report what was last seen.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            fields = onEdt(new Callable<List<String>>() {
                public List<String> call() {
                    List<String> texts = new ArrayList<String>();
                    // collectFields gives the screen's JTextFields in depth-first component order.
                    // The checks below depend on that order: index 0 holds the version, 1 the
                    // connected clients and 2 the projects.
                    collectFields(screen, texts);
                    return texts;
                }
            });
            // Both parts are needed because the fields and the table fill separately in the
            // background. A filled version field does not mean the sessions have arrived.
            if (fields.get(0).length() > 0 && onEdt(rowCount(sessions)) > 0) {
                break;
            }
        }
        // version, connected clients, projects
        assertEquals(version, fields.get(0));
        // Index 2 is the project count, compared as text with the server node's child count.
        assertEquals(projects, fields.get(2));
        // Each row becomes "column 0/column 1" read from the table model, for example
        // "Workgroup/Administrator" for the session opened by the caller.
        final List<String> rows = new ArrayList<String>();
        onEdt(new Callable<Object>() {
            public Object call() {
                for (int row = 0; row < sessions.getModel().getRowCount(); row++) {
                    rows.add(sessions.getModel().getValueAt(row, 0) + "/" + sessions.getModel().getValueAt(row, 1));
                }
                return null;
            }
        });
        // The full row list is used as the failure message, so a miss shows what the table did
        // list.
        assertTrue(rows.toString(), rows.contains("Workgroup/Administrator"));
        // the connected clients are the sessions the table lists
        assertEquals(rows.toString(), Integer.toString(rows.size()), fields.get(1));
    }

    /**
     * Runs the admin application's exit hook the way WindowManager does on exit and checks that it
     * disconnects the server node. It then logs out through the button so that the later tests
     * start from the login screen.
     */
    @Test
    public void quittingLogsTheAdministratorOut() throws Exception {
        ensureLoggedIn();
        // Captured before the hook runs, so its status can still be checked after the exit.
        ServerNode server = AdministrationModel.getInstance().getServerNode();
        final List<ApplicationLifecycle.ExitHook> hooks = new ArrayList<ApplicationLifecycle.ExitHook>();
        // WindowManager may hold hooks from other parts of the client. Only hooks declared inside
        // AdminApplication count here, and there must be exactly one, the one that
        // registerExitHook added in the setup.
        for (ApplicationLifecycle.ExitHook hook : WindowManager.getInstance().getExitHooks()) {
            if (hook.getClass().getEnclosingClass() == AdminApplication.class) {
                hooks.add(hook);
            }
        }
        assertEquals(1, hooks.size());
        // as WindowManager runs them on exit: prepare on the event thread, then exit
        onEdt(new Callable<Object>() {
            public Object call() {
                // prepareExit runs on the event thread and exit runs on the test thread, in that
                // order, as the comment above says.
                hooks.get(0).prepareExit();
                return null;
            }
        });
        hooks.get(0).exit(new ResponseHandler());
        // Checked right after exit returns, without polling, so exit must have finished the logout
        // by the time it returns.
        assertEquals(Connection.Status.DISCONNECTED, server.getConnectionStatus());
        // back to the login screen for the other tests, as the logout button does
        final AbstractButton logout = await(AbstractButton.class, AdminServerPane.LOGOUT_BUTTON_NAME);
        // The model still shows the server pane even though the node is disconnected. Pressing its
        // logout button brings the panel back to the login screen, which the next line waits for.
        onEdt(new Callable<Object>() {
            public Object call() {
                logout.doClick();
                return null;
            }
        });
        await(AbstractButton.class, LoginScreen.LOGON_BUTTON_NAME);
    }

    /**
     * Works the user management screen through a whole lifecycle: create a user and a group,
     * change the password, grant a role, join the user to the group by a drop, leave the group,
     * and delete the user. Each step is confirmed on the server, by logging in or by reading roles
     * or children, and not only in the screen.
     */
    @Test
    public void usersAndGroupsAreCreatedChangedJoinedAndDeleted() throws Exception {
        ensureLoggedIn();
        openTask(new UserManagementMenuItem());
        // The user management screen is found as the AbstractAdminScreen that contains the tree.
        // Its private actions and fields are later reached through reflection with field.
        final DefaultNodeTree tree = await(DefaultNodeTree.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, tree);
        // usersRoot waits until the tree's root has become the users root group, because before
        // that the tree shows a placeholder root.
        final UserGroupNode users = usersRoot(tree);
        // a project made with the workgroup structure, which gives the users root roles on two of its folders
        final ServerNode server = AdministrationModel.getInstance().getServerNode();
        // Creates the project Structured with the workgroup structure. The finally block at the
        // end removes it again, so no other test sees it.
        ProjectNode structured = (ProjectNode) AvCreateProjectCommand.create("Structured").execute(new ResponseHandler(), server);
        try {
            // Only the project's existence matters here, so its session is closed right away.
            structured.logout();
            // a user with a password, then a group with a description, each in the users root
            fillIn(screen, tree, users, "createUserAction", "alice", "pw1");
            // awaitChild re-reads the group's children from the server, so this confirms the
            // creation on the server and not only in the tree.
            UserNode alice = (UserNode) awaitChild(users, "alice");
            // A fresh session with the new credentials is the proof that the password was stored.
            assertTrue(logsOn("alice", "pw1"));
            // The eighth argument of fillIn is the description. The password and role are null, so
            // only the name and description fields are typed in before apply.
            fillIn(screen, tree, users, "createGroupAction", "editors", null, null, "Cutting room");
            UserGroupNode editors = (UserGroupNode) awaitChild(users, "editors");
            assertEquals("Cutting room", editors.getComment());
            // a new password for the user
            fillIn(screen, tree, alice, null, null, "pw2");
            // The password change is applied in the background, so the loop polls until pw2 logs
            // in, with 200 ms pauses and a 30 s limit.
            for (long end = System.currentTimeMillis() + 30000; !logsOn("alice", "pw2"); Thread.sleep(200)) {
                assertTrue("password not changed", System.currentTimeMillis() < end);
            }
            // The old password must now fail. logsOn returns false only on an authentication
            // failure; any other exception fails the test.
            assertTrue(!logsOn("alice", "pw1"));
            // the group gets a role: its radio button, then apply
            fillIn(screen, tree, editors, null, null, null, JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.RoleNode.displayName.ReadWrite"));
            // roles returns each role as its name followed by "+ " or "- ", so this waits until
            // ReadWrite appears in that string.
            for (long end = System.currentTimeMillis() + 30000; !roles(editors).contains("ReadWrite"); Thread.sleep(200)) {
                assertTrue("role not granted: " + roles(editors), System.currentTimeMillis() < end);
            }
            // the user joins the group (dragged onto it), the group shows among its groups
            drop(tree, alice, editors);
            // After the drop, the user shows up as a child of the group. That child node is what
            // the tree's remove action later takes out of the group.
            Node member = awaitChild(editors, "alice");
            // The panel listing the groups of the selected user. Selecting alice makes it show her
            // groups, which the loop below polls for.
            final PartOfGroupsPanel groups = await(PartOfGroupsPanel.class, null);
            select(tree, alice);
            // groupRows reads the panel's private table model on every pass, because the panel
            // fills it in the background after the selection changes.
            for (long end = System.currentTimeMillis() + 30000; !groupRows(groups).contains(editors); Thread.sleep(100)) {
                assertTrue("editors not among alice's groups: " + groupRows(groups), System.currentTimeMillis() < end);
            }
            // it leaves the group, then user and group are deleted
            runTreeAction(tree, member, null);
            // Removing the member node only takes alice out of editors. The loop waits for the
            // member node to be gone from the group before the user herself is deleted.
            awaitGone(editors, "alice");
            // The selection is set again, because deleteUserAction acts on the selected node,
            // which here must be alice in the users root.
            select(tree, alice);
            onEdt(new Callable<Object>() {
                public Object call() throws Exception {
                    ((javax.swing.Action) field(screen, "deleteUserAction")).actionPerformed(new java.awt.event.ActionEvent(tree, 0, null));
                    return null;
                }
            });
            // Deleting asks for confirmation in a dialog outside root, so its OK button is
            // searched in every showing window.
            onEdt(click(awaitInWindows(AbstractButton.class, "OkCancelDialog.OkCancelPanel.OkButton")));
            awaitGone(users, "alice");
            // With the user gone, her last password must no longer log in.
            assertTrue(!logsOn("alice", "pw2"));
        } finally {
            // the project screens select the one project the server lists by themselves
            RemoveProjectCommand.create(structured).executeRemoveProject(new ResponseHandler(), server);
        }
    }

    /**
     * Grants a role to the users root itself, then checks that a user placed directly in that root
     * lists the root among her groups. In finally, the Read role is removed from the root again.
     */
    @Test
    public void aUserOfTheUsersRootShowsItAmongItsGroups() throws Exception {
        ensureLoggedIn();
        openTask(new UserManagementMenuItem());
        final DefaultNodeTree tree = await(DefaultNodeTree.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, tree);
        final UserGroupNode users = usersRoot(tree);
        fillIn(screen, tree, users, "createUserAction", "carol", "pw");
        // carol is created as a direct child of the users root, which is the case this test
        // covers.
        UserNode carol = (UserNode) awaitChild(users, "carol");
        try {
            // the users root, a group directly under the system folder, gets a role
            fillIn(screen, tree, users, null, null, null, JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.RoleNode.displayName.Read"));
            // "Read+" means a role named Read is granted. A role that is only listed shows as
            // "Read- " and does not match.
            for (long end = System.currentTimeMillis() + 30000; !roles(users).contains("Read+"); Thread.sleep(200)) {
                assertTrue("role not granted: " + roles(users), System.currentTimeMillis() < end);
            }
            // The groups panel of the user screen. After carol is selected, it must list the users
            // root as one of her groups.
            final PartOfGroupsPanel groups = await(PartOfGroupsPanel.class, null);
            select(tree, carol);
            for (long end = System.currentTimeMillis() + 30000; !groupRows(groups).contains(users); Thread.sleep(100)) {
                assertTrue("users root not among carol's groups: " + groupRows(groups), System.currentTimeMillis() < end);
            }
        } finally {
            // the other cases find the users root without a role of its own
            for (GetRolesCommand.RoleInfo info : GetRolesCommand.create().executeGetRoles(new ResponseHandler(), users)) {
                // Only the role named Read is removed, and only on the users root, because that is
                // the role this test granted.
                if (info.getRole().getName().equals("Read")) {
                    // RoleModificationCommand.REMOVE takes the role off the users root, so later
                    // tests find the users root without a role of its own.
                    net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand.create(info.getRole(),
                            net.lorrerel.JXDK.commands.RoleModificationCommand.REMOVE).execute(new ResponseHandler(), users);
                }
            }
        }
    }

    /**
     * Grants Read to Administrator on a new folder through commands, then removes it with the
     * Delete key in the manage roles screen's table. The server's roles of the folder must then no
     * longer contain "Read+".
     */
    @Test
    public void theDeleteKeyRemovesTheSelectedRoleOfAFolder() throws Exception {
        ensureLoggedIn();
        // The folder is created in the project Workgroup. awaitChild returns it as the ProjectNode
        // that owns the special folders read below.
        final ProjectNode project = (ProjectNode) awaitChild(AdministrationModel.getInstance().getServerNode(), "Workgroup");
        final net.lorrerel.JXDK.FolderNode folder = CreateFolderCommand.create("Roled").executeCreateFolder(new ResponseHandler(), project);
        // The role Read from the project's roles folder and the user Administrator from its
        // everyone folder. child returns null when a name is missing, and that null would then be
        // passed to the grant command.
        net.lorrerel.JXDK.RoleNode reader = (net.lorrerel.JXDK.RoleNode) child(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES), "Read");
        net.lorrerel.JXDK.UserBaseNode admin = (net.lorrerel.JXDK.UserBaseNode) child(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE), "Administrator");
        // The grant is made directly through a command so that the screen has one known role row
        // to show.
        net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand.create(reader, admin, net.lorrerel.JXDK.commands.RoleModificationCommand.GRANT)
                .execute(new ResponseHandler(), folder);
        // Checked before the screen opens, so a later failure points at the screen and not at the
        // grant.
        assertTrue(roles(folder).contains("Read+"));
        openTask(new com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem());
        // The screen is the AbstractAdminScreen that contains the first visible
        // NodeGroupableTable. Its private rolesTable and databaseTree are then read by reflection
        // on the event thread.
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, await(NodeGroupableTable.class, null));
        final NodeGroupableTable table = (NodeGroupableTable) onEdt(fieldOnEdt(screen, "rolesTable"));
        final net.lorrerel.GUI.tree.NodeTree databaseTree = (net.lorrerel.GUI.tree.NodeTree) onEdt(fieldOnEdt(screen, "databaseTree"));
        // the folder is selected in the database tree, its role shows in the table
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The folder is selected again only when the selection differs, because background
                // loading may change it. The project is expanded first so the folder has a row to
                // select.
                if (!databaseTree.getSelectedNodes().equals(java.util.Collections.singletonList(folder))) {
                    databaseTree.expandNode(project);
                    databaseTree.setSelectedNodes(java.util.Collections.singletonList(folder));
                }
                // Rows appear only after the folder's roles have loaded, so any row means the role
                // is shown.
                return table.getRowCount() > 0;
            }
        }); Thread.sleep(100)) {
            assertTrue("no role shown for " + folder, System.currentTimeMillis() < end);
        }
        // its row selected, the Delete key pressed in the table
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The table needs the focus and a selected row before the key event, because the
                // key is dispatched straight to the table.
                table.requestFocusInWindow();
                table.setRowSelectionInterval(0, 0);
                // Only a KEY_PRESSED event with VK_DELETE is dispatched, and no typed or released
                // event. It goes straight to the table through dispatchEvent, not through the
                // system event queue.
                table.dispatchEvent(new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                return null;
            }
        });
        // The removal reaches the server in the background, so the loop polls the folder's roles
        // until "Read+" is gone.
        for (long end = System.currentTimeMillis() + 30000; roles(folder).contains("Read+"); Thread.sleep(200)) {
            assertTrue("role not removed: " + roles(folder), System.currentTimeMillis() < end);
        }
    }

    /**
     * Makes two groups, each with one user, selects both groups in the tree, and exports them to
     * one file. The file must contain the names of both users.
     */
    @Test
    public void twoGroupsExportedToOneFileKeepTheUsersOfBoth() throws Exception {
        ensureLoggedIn();
        openTask(new UserManagementMenuItem());
        final DefaultNodeTree tree = await(DefaultNodeTree.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, tree);
        final UserGroupNode users = usersRoot(tree);
        // A null password means fillIn types only the name before applying the new group.
        fillIn(screen, tree, users, "createGroupAction", "cutters", null);
        final UserGroupNode cutters = (UserGroupNode) awaitChild(users, "cutters");
        // dora and emil are each created inside their own group, so the export has to include the
        // users of both groups.
        fillIn(screen, tree, cutters, "createUserAction", "dora", "pw");
        awaitChild(cutters, "dora");
        fillIn(screen, tree, users, "createGroupAction", "graders", null);
        final UserGroupNode graders = (UserGroupNode) awaitChild(users, "graders");
        fillIn(screen, tree, graders, "createUserAction", "emil", "pw");
        awaitChild(graders, "emil");
        // both groups selected in the tree, then Export to file to one file
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                // The selection manager reports the tree's selection only while the tree has the
                // focus, so the loop requests the focus and selects again until it reports two
                // nodes.
                tree.requestFocusInWindow();
                tree.setSelectedNodes(java.util.Arrays.<Node>asList(cutters, graders));
                return SelectionManager.getInstance().getSelectedNodes().size() == 2;
            }
        }); Thread.sleep(100)) {
            assertTrue("selection " + SelectionManager.getInstance().getSelectedNodes(), System.currentTimeMillis() < end);
        }
        onEdt(new Callable<Object>() {
            public Object call() {
                // The export action is taken from the tree's action map under "ExportToFileAction"
                // and run with the tree as the event source.
                tree.getActionMap().get("ExportToFileAction").actionPerformed(new java.awt.event.ActionEvent(tree, 0, null));
                return null;
            }
        });
        // The file chooser opens in its own window, so it is searched in all windows and not under
        // root.
        final javax.swing.JFileChooser chooser = awaitInWindows(javax.swing.JFileChooser.class, null);
        // createTempFile creates the file empty. readAllBytes below can therefore read it even
        // before the export has written to it.
        final java.io.File file = java.io.File.createTempFile("users", ".csv");
        file.deleteOnExit();
        onEdt(new Callable<Object>() {
            public Object call() {
                // Choosing the file and approving the selection is the same as pressing the
                // chooser's approve button, so the export continues with this file.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        // Loop with no condition: it ends through break once both user names appear, or through
        // the assertion after 30 s. The bytes are decoded with the platform default charset.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()));
            if (text.contains("dora") && text.contains("emil")) {
                break;
            }
            assertTrue("not both groups' users: " + text, System.currentTimeMillis() < end);
        }
    }

    /**
     * Creates a user directly in the users root, then logs in the way the admin client's login
     * does, through a server node, and checks that the central project knows that user.
     */
    @Test
    public void aUserCreatedAtTheUsersRootLogsInToTheAdminClient() throws Exception {
        ensureLoggedIn();
        openTask(new UserManagementMenuItem());
        final DefaultNodeTree tree = await(DefaultNodeTree.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, tree);
        Node users = usersRoot(tree);
        fillIn(screen, tree, users, "createUserAction", "rootuser", "pw");
        awaitChild(users, "rootuser");
        // the admin client's login looks its user up in the central project, as LoginScreen does
        ServerNode server = ServerNodeFactory.getByName("127.0.0.1", UserAuthentification.fromClearStringPassword("rootuser", "pw".toCharArray()));
        server.login(new ResponseHandler());
        try {
            // The check is that the central project resolves the logged-in user. It is done in try
            // so the logout in finally always runs.
            assertNotNull(server.getCentralProjectNode().getCurrentUser());
        } finally {
            server.logout();
        }
    }

    /**
     * Checks that the licensing screen lists as many licences as the model returns. It then
     * imports a key file through the import button and checks that the server refuses it: a
     * refusal is shown, and the licence count does not change.
     */
    @Test
    public void licencesAreListedAndAKeyIsRefused() throws Exception {
        ensureLoggedIn();
        openTask(new ConfigureServerLicensingMenuItem());
        // The licence table, whose model must come to hold as many rows as the model's licence
        // list.
        final ServerLicenseTable licences = await(ServerLicenseTable.class, null);
        // The expected count comes straight from the model, and it is read again at the end to
        // show that the refused key added nothing.
        final int held = AdministrationModel.getInstance().getServerLicenses(AdministrationModel.getInstance().getServerNode(), new ResponseHandler()).size();
        for (long end = System.currentTimeMillis() + 30000; onEdt(rowCount(licences)) != held; Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // a key file chosen with the import button goes to the server, which refuses it
        final java.io.File key = java.io.File.createTempFile("key", ".nxn");
        // The temp file is removed when the JVM exits.
        key.deleteOnExit();
        // A small key file is written as US-ASCII bytes with CRLF line ends. The server is
        // expected to refuse it.
        java.nio.file.Files.write(key.toPath(), "REGEDIT4\r\n\r\n\"FeatureKey1\"=hex:01,02,03\r\n".getBytes("US-ASCII"));
        final String importText = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.importLicenseButtonText");
        // The import button is found by its localized text, because it is matched by its text and
        // not by its name.
        final AbstractButton importButton = await(AbstractButton.class, null, importText);
        // The click is queued instead of run through onEdt, because the file chooser it opens
        // would keep invokeAndWait waiting until the chooser closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                importButton.doClick();
            }
        });
        // Looks for the chooser in the content pane of every showing JDialog. The loop breaks once
        // it has chosen and approved the key file, or the assertion fails after 30 s.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            javax.swing.JFileChooser chooser = onEdt(new Callable<javax.swing.JFileChooser>() {
                public javax.swing.JFileChooser call() {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && window instanceof javax.swing.JDialog) {
                            Component found = search(((javax.swing.JDialog) window).getContentPane(), javax.swing.JFileChooser.class, null, null);
                            if (found != null) {
                                return (javax.swing.JFileChooser) found;
                            }
                        }
                    }
                    return null;
                }
            });
            // The chooser is copied to a final variable so the anonymous job can use it.
            if (chooser != null) {
                final javax.swing.JFileChooser open = chooser;
                onEdt(new Callable<Object>() {
                    public Object call() {
                        open.setSelectedFile(key);
                        open.approveSelection();
                        return null;
                    }
                });
                break;
            }
            assertTrue("no file chooser", System.currentTimeMillis() < end);
        }
        // The refusal text is matched as fixed English text, not read from the localization.
        final String refused = "The licence key was refused";
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(refused);
            }
        }); Thread.sleep(100)) {
            // The refusal is searched under root only, so it must be shown inside the panel's
            // frame.
            assertTrue("refusal not shown", System.currentTimeMillis() < end);
        }
        // nothing was let through
        assertEquals(held, AdministrationModel.getInstance().getServerLicenses(AdministrationModel.getInstance().getServerNode(), new ResponseHandler()).size());
    }

    /**
     * Types a path that names no project into the activation screen and clicks Activate. The
     * server's refusal must appear with the path, and no project named Nope may appear.
     */
    @Test
    public void aPathOfNoProjectIsNotActivated() throws Exception {
        ensureLoggedIn();
        openTask(new ProjectActivationMenuItem());
        final NodeGroupableTable table = await(NodeGroupableTable.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, table);
        // In a Java string each doubled backslash is a single one, so the field receives
        // C:\Projects\Nope\Nope.pro.
        final String path = "C:\\Projects\\Nope\\Nope.pro";
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTextField) field(screen, "fileTextField")).setText(path);
                return null;
            }
        });
        // activateButton is the screen's private field, read on the event thread. The loop below
        // waits until typing the path has enabled it.
        final AbstractButton activate = (AbstractButton) onEdt(fieldOnEdt(screen, "activateButton"));
        awaitEnabled(activate);
        onEdt(click(activate));
        // the server's refusal, naming the path, is shown in the screen, and no project is made
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                // texts lists the field's own content as the path followed by a newline, and
                // replace removes every such occurrence. A match must therefore come from another
                // text that contains the path without a newline right after it, for example a
                // message ending in "…Nope.pro." (with a final period).
                return texts(root).replace(path + "\n", "").contains(path);
            }
        }); Thread.sleep(100)) {
            assertTrue("refusal not shown: " + texts(root), System.currentTimeMillis() < end);
        }
        // child reads the server node's children without updating them, since the screen keeps
        // them up to date itself. A null result means no project Nope was added.
        assertTrue(child(AdministrationModel.getInstance().getServerNode(), "Nope") == null);
    }

    /**
     * Creates the project Kept with a folder, deactivates it in the activation screen, then
     * activates it again from the project file path the server reported. It checks that Kept and
     * its folder Asset come back.
     */
    @Test
    public void aDeactivatedProjectIsActivatedAgainWithItsAssets() throws Exception {
        ensureLoggedIn();
        final ServerNode server = AdministrationModel.getInstance().getServerNode();
        // The creation goes through a command, and the session this returns is closed right after
        // the folder is made.
        ProjectNode kept = CreateProjectCommand.create("Kept").executeCreateProject(new ResponseHandler(), server);
        CreateFolderCommand.create("Asset").executeCreateFolder(new ResponseHandler(), kept);
        kept.logout();
        // the project file the server names for it, which activation takes
        final String path = server.getProFilePath(kept);
        // The path is read before deactivation, because later the server node no longer lists
        // Kept.
        openTask(new ProjectActivationMenuItem());
        final NodeGroupableTable table = await(NodeGroupableTable.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, table);
        // selectRow waits until the table shows Kept. awaitFocusedSelection then waits until the
        // selection manager reports Kept as the one selected node, which the deactivate button
        // acts on.
        selectRow(table, awaitChild(server, "Kept"));
        awaitFocusedSelection(table, "Kept");
        final AbstractButton deactivate = (AbstractButton) onEdt(fieldOnEdt(screen, "deactivateButton"));
        awaitEnabled(deactivate);
        // Deactivation removes Kept from the server node's children, which awaitGone polls for.
        onEdt(click(deactivate));
        awaitGone(server, "Kept");
        // The path of the deactivated project goes into the same file field that
        // aPathOfNoProjectIsNotActivated fills, and Activate then runs with it.
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTextField) field(screen, "fileTextField")).setText(path);
                return null;
            }
        });
        final AbstractButton activate = (AbstractButton) onEdt(fieldOnEdt(screen, "activateButton"));
        awaitEnabled(activate);
        onEdt(click(activate));
        // Waits for Kept to come back under the server node, then for Asset inside it. This shows
        // the project returns with its contents.
        awaitChild(awaitChild(server, "Kept"), "Asset");
    }

    /**
     * Saves a daily full backup in a backup screen built on the test thread, then a daily
     * consistency check through its task screen. Both are confirmed by reading the schedules back
     * from the server.
     */
    @Test
    public void backupAndConsistencyCheckSchedulesAreSaved() throws Exception {
        ensureLoggedIn();
        // The screen's constructor asks the server (its name, on each call) on the event thread,
        // which -ea forbids there: it is built on this thread and shown in a window of its own.
        final ScheduleBackupScreen backup = new ScheduleBackupScreen(new ScheduleBackupMenuItem());
        // The dialog is disposed in finally, so a failed check does not leave it open for the next
        // test.
        final javax.swing.JDialog frame = showBackupScreen(backup);
        try {
            saveBackupSchedule(backup);
        } finally {
            onEdt(new Callable<Object>() {
                public Object call() {
                    frame.dispose();
                    return null;
                }
            });
        }

        // The consistency check screen is opened as a task inside the panel, unlike the backup
        // screen above.
        openTask(new ScheduleConsistencyCheckingMenuItem());
        final AbstractButton enabled = await(AbstractButton.class, null, AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.ScheduleConsistencyCheckingScreen.enabledCheckboxText"));
        // The enabled check box becomes usable only once the screen has loaded the schedule, so
        // the test waits for that first.
        awaitEnabled(enabled);
        // The screen is found as the AbstractAdminScreen ancestor of the check box. Its private
        // mDaily and mSave are then read by reflection.
        final Object consistency = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, enabled);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // Clicked only when not selected, because a click toggles the check box and would
                // otherwise turn the schedule off.
                if (!enabled.isSelected()) {
                    enabled.doClick();
                }
                ((AbstractButton) field(consistency, "mDaily")).doClick();
                ((AbstractButton) field(consistency, "mSave")).doClick();
                return null;
            }
        });
        for (long end = System.currentTimeMillis() + 30000; !DaySchedule.daily().equals(GetConsistencyScheduleCommand.create()
                .executeGetConsistencySchedule(new ResponseHandler(), AdministrationModel.getInstance().getServerNode()).getDays()); Thread.sleep(200)) {
            // Polls until the server's consistency schedule has exactly the days of
            // DaySchedule.daily().
            assertTrue("consistency check schedule not saved", System.currentTimeMillis() < end);
        }
    }

    /**
     * Turns full backups on, sets them to monthly without choosing a day, turns them off again,
     * turns fast backups on, and saves. The saved schedule must have full backups off and
     * incremental backups on.
     */
    @Test
    public void fastBackupIsSavedWhenTheFullBackupIsOffAndLeftMonthlyWithoutADay() throws Exception {
        ensureLoggedIn();
        final ScheduleBackupScreen backup = new ScheduleBackupScreen(new ScheduleBackupMenuItem());
        final javax.swing.JDialog frame = showBackupScreen(backup);
        try {
            // showWorkgroup selects Workgroup in the screen's project table and waits until the
            // screen holds that project, so the controls read below belong to it.
            final ProjectNode project = showWorkgroup(backup);
            final AbstractButton complete = (AbstractButton) onEdt(fieldOnEdt(backup, "completeBackupEnabledCheckBox"));
            // The monthly button is a private field of the frequency panel, which is itself a
            // private field of the screen, so it takes two reflective reads. The field name
            // mMonthy is used exactly as it is declared.
            final AbstractButton monthly = (AbstractButton) onEdt(fieldOnEdt(onEdt(fieldOnEdt(backup, "completeBackupFrequencyPanel")), "mMonthy"));
            final AbstractButton fast = (AbstractButton) onEdt(fieldOnEdt(backup, "fastBackupEnabledRadio"));
            final AbstractButton save = (AbstractButton) onEdt(fieldOnEdt(backup, "saveButton"));
            awaitEnabled(complete);
            // full backups monthly with no day chosen, then turned off again; fast backups on
            onEdt(new Callable<Object>() {
                public Object call() {
                    // Worked through from a cleared check box: the first click turns full backup
                    // on, monthly is then chosen with no day, and the second click on complete
                    // turns full backup off. Fast backup is then clicked only if it is not already
                    // selected, and save runs last. All of this happens in one event thread job.
                    if (!complete.isSelected()) {
                        complete.doClick();
                    }
                    monthly.doClick();
                    complete.doClick();
                    if (!fast.isSelected()) {
                        fast.doClick();
                    }
                    save.doClick();
                    return null;
                }
            });
            // No loop condition: the loop ends by break once the saved schedule matches, or by the
            // assertion, whose message shows the last schedule read.
            for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(200)) {
                BackupSchedule saved = GetBackupScheduleCommand.create(project).executeGetBackupSchedule(new ResponseHandler(),
                        AdministrationModel.getInstance().getServerNode());
                // Both parts are checked. Full backup off alone would also match a schedule that
                // was never saved with fast backup on.
                if (!saved.isBackupEnabled() && saved.isIncrementalBackupEnabled()) {
                    break;
                }
                assertTrue("backup schedule not saved: " + saved, System.currentTimeMillis() < end);
            }
        } finally {
            onEdt(new Callable<Object>() {
                public Object call() {
                    frame.dispose();
                    return null;
                }
            });
        }
    }

    /**
     * Runs the user tree validation task from the maintenance screen, confirms the prompt for
     * exclusive access, waits for the log to report zero broken entries, and closes the task
     * dialog.
     */
    @Test
    public void maintenanceTaskRunsWithExclusiveAccess() throws Exception {
        ensureLoggedIn();
        openTask(new MaintenanceMenuItem());
        // The task button is found by its display name text, not trimmed here, unlike the task
        // buttons matched by name in openTask.
        final String task = new ValidateUserTreeMenuItem().getDisplayName();
        onEdt(click(await(AbstractButton.class, null, task)));
        // The run button is in the maintenance task dialog, a separate window, so it is searched
        // across all windows by name.
        onEdt(click(awaitInWindows(AbstractButton.class, MaintenanceTaskDialog.RUN_BUTTON_NAME)));
        // the task asks before it takes exclusive access of the server
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            // Looks for a JOptionPane in the content pane of any showing JDialog, because the
            // confirmation is a separate dialog.
            javax.swing.JOptionPane confirm = onEdt(new Callable<javax.swing.JOptionPane>() {
                public javax.swing.JOptionPane call() {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && window instanceof javax.swing.JDialog) {
                            Component pane = search(((javax.swing.JDialog) window).getContentPane(), javax.swing.JOptionPane.class, null, null);
                            if (pane != null) {
                                return (javax.swing.JOptionPane) pane;
                            }
                        }
                    }
                    return null;
                }
            });
            if (confirm != null) {
                // Clicks the first visible JButton in the option pane's component order.
                onEdt(click(search(confirm, javax.swing.JButton.class, null, null)));
                break;
            }
            assertTrue("no confirmation", System.currentTimeMillis() < end);
        }
        // The task writes its progress to a text area in the task dialog, found by its name across
        // all windows.
        final JTextComponent log = awaitInWindows(JTextComponent.class, MaintenanceTaskDialog.LOG_TEXT_AREA_NAME);
        // The expected line is the localized message formatted with a count of 0, so the task must
        // have found no broken entries.
        final String result = net.lorrerel.GUI.GuiLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.admin.project.ValidateUserTreeMenuItem.Messages.TotalFoundBroken", new Object[] {0});
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return log.getText().contains(result);
            }
        }); Thread.sleep(100)) {
            assertTrue("task not completed: " + log.getText(), System.currentTimeMillis() < end);
        }
        // The close button ends the dialog, so later tests do not find it among the open windows.
        onEdt(click(awaitInWindows(AbstractButton.class, MaintenanceTaskDialog.CLOSE_BUTTON_NAME)));
    }

    /**
     * Starts an immediate consistency check on Workgroup and waits until the results area ends
     * with the screen's localized end message.
     */
    @Test
    public void immediateConsistencyCheckEndsWithItsResult() throws Exception {
        ensureLoggedIn();
        openTask(new PerformImmediateConsistencyCheckingMenuItem());
        final NodeGroupableTable table = await(NodeGroupableTable.class, null);
        final Object screen = SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, table);
        // The start button acts on the selected project, so Workgroup's row is selected first.
        selectRow(table, awaitChild(AdministrationModel.getInstance().getServerNode(), "Workgroup"));
        final AbstractButton start = await(AbstractButton.class, null, AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.startButtonText"));
        awaitEnabled(start);
        onEdt(click(start));
        // resultsArea is read from the screen by reflection. Its text is polled on the event
        // thread while the check writes to it.
        final JTextComponent results = (JTextComponent) onEdt(fieldOnEdt(screen, "resultsArea"));
        final String end = AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.endMessage");
        // endsWith means the end message must be the last text written, not just present somewhere
        // in the results.
        for (long until = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return results.getText().endsWith(end);
            }
        }); Thread.sleep(100)) {
            assertTrue("check not ended: " + onEdt(new Callable<String>() {
                public String call() {
                    return results.getText();
                }
            }), System.currentTimeMillis() < until);
        }
    }

    /**
     * Opens the property layout task, selects Workgroup, and waits until the check box with the
     * localized broadcast text shows as selected, which happens once the project's layout has
     * loaded.
     */
    @Test
    public void propertyLayoutTaskShowsAProjectsLayout() throws Exception {
        ensureLoggedIn();
        openTask(new PropertyLayoutAdminTask());
        // The layout loads only after a project row is selected. The table is the first visible
        // NodeGroupableTable under root.
        selectRow(await(NodeGroupableTable.class, null), awaitChild(AdministrationModel.getInstance().getServerNode(), "Workgroup"));
        final AbstractButton broadcast = await(AbstractButton.class, null,
                net.lorrerel.GUI.GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.propertylayout.broadcastmarket"));
        // The check box exists before the layout loads, so the test polls its selected state and
        // not just its presence.
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return broadcast.isSelected();
            }
        }); Thread.sleep(100)) {
            assertTrue("the project's layout not shown", System.currentTimeMillis() < end);
        }
    }

    /**
     * Clicks the UNITY provider's button in the UAP screen, then polls the central project's
     * providers until UNITY reads as on.
     */
    @Test
    public void uapScreenOffersTheProvidersAndKeepsOneTurnedOn() throws Exception {
        ensureLoggedIn();
        openTask(new ConfigureUAPMenuItem());
        onEdt(click(await(AbstractButton.class, null, AuthenticationProvider.UNITY.getDisplayName())));
        // The providers are read from the central project, since the screen stores them there.
        ProjectNode central = AdministrationModel.getInstance().getServerNode().getCentralProjectNode();
        // get returns a Boolean for UNITY that is unboxed for the condition. A missing entry would
        // end the loop with a NullPointerException instead of a timeout.
        for (long end = System.currentTimeMillis() + 30000; !GetAuthenticationProvidersCommand.create()
                .executeGetAuthenticationProviders(new ResponseHandler(), central).get(AuthenticationProvider.UNITY); Thread.sleep(100)) {
            assertTrue("the provider's state not kept", System.currentTimeMillis() < end);
        }
    }

    /**
     * Sends a user's providers the way the user screen does, with INTERNAL on and then LDAP off.
     * The first UAPList entry stored on the user must then be INTERNAL's server string.
     */
    @Test
    public void aUsersProvidersEndingInATurnedOffOneReachTheServerWithoutAnEmptyEntry() throws Exception {
        ensureLoggedIn();
        UserGroupNode users = (UserGroupNode) AdministrationModel.getInstance().getServerNode().getCentralProjectNode()
                .getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
        UserNode frank = CreateUserCommand.create(UserAuthentification.fromClearStringPassword("frank", "pw".toCharArray()))
                .executeCreateUser(new ResponseHandler(), users);
        // as the user screen sends them: each provider with its check box, here one turned on before one turned off
        java.util.Map<AuthenticationProvider, Boolean> providers = new java.util.LinkedHashMap<AuthenticationProvider, Boolean>();
        // LinkedHashMap keeps insertion order, so INTERNAL comes before LDAP in what the command
        // sends, the order this test is about.
        providers.put(AuthenticationProvider.INTERNAL, Boolean.TRUE);
        providers.put(AuthenticationProvider.LDAP, Boolean.FALSE);
        SetAuthenticationProvidersCommand.create(providers).executeSetAuthenticationProviders(new ResponseHandler(), frank);
        // Index 0 of UAPList must hold INTERNAL, so the turned-off LDAP must not have left an
        // entry ahead of it.
        assertEquals(AuthenticationProvider.INTERNAL.toServerString(), frank.properties().get(PropertyKey.get("UAPList", 0)));
    }

    /**
     * Checks that the project info screen shows Workgroup. It then sets the NAT audio patching
     * setting to Stereo, applies it, and reads it back from the project's properties in a separate
     * session.
     */
    @Test
    public void projectInfoIsShownAndAChangedProjectSettingIsKeptOnTheServer() throws Exception {
        ensureLoggedIn();
        openTask(new ViewProjectInfoMenuItem());
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            // A fresh list on each pass, so that fields from an earlier poll do not count.
            final List<String> fields = new ArrayList<String>();
            onEdt(new Callable<Object>() {
                public Object call() {
                    // All text fields under root are collected, not just those of the info screen.
                    // Any field holding exactly "Workgroup" passes.
                    collectFields(root, fields);
                    return null;
                }
            });
            if (fields.contains("Workgroup")) {
                break;
            }
            assertTrue("project info not shown: " + fields, System.currentTimeMillis() < end);
        }

        // The menu button returns from the info task to the task groups, where the settings task
        // button can be found.
        onEdt(click(await(AbstractButton.class, AdminServerPane.MENU_BUTTON_NAME)));
        openTask(new ApplicationDatabaseSettingsMenuItem());
        // the radio buttons of Audio patching / Nat show once the project's settings are loaded
        String nat = AdminLocalization.getInstance().getString(
                "com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioPatching.NAT");
        // The radio button's name is derived from the localized group label. Whitespace becomes
        // underscores, the text is lowercased, and ".Stereo" is appended, so a label "Foo Bar"
        // would give "foo_bar.Stereo".
        onEdt(click(await(AbstractButton.class, nat.replaceAll("\\s", "_").toLowerCase() + ".Stereo")));
        // Apply writes the selected settings to the project.
        onEdt(click(await(AbstractButton.class, "AbstractPRojectSettingsScreen.ApplyButton")));
        // A separate session to Workgroup, so the value is read from the server and not from the
        // admin client's own objects.
        ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword("Administrator", new char[0]), null);
        project.login();
        // The setting's key with PropertyKey.DIRECT, matching how the settings screen stores it.
        PropertyKey key = PropertyKey.get("com.dratetro.workgroup.settings.AudioPatching.NAT", PropertyKey.DIRECT);
        try {
            // the first apply registers each setting on the server, one at a time
            for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
                // Each pass flushes the key and then reads it. The loop allows 60 s with 500 ms
                // pauses, longer than the 30 s used elsewhere.
                project.properties().flushAll(java.util.Collections.singleton(key));
                if ("Stereo".equals(project.properties().getString(key, null))) {
                    break;
                }
                assertTrue("setting not kept on the server", System.currentTimeMillis() < end);
            }
        } finally {
            // Closed in finally, so the session does not stay open when the setting never arrives.
            project.logout();
        }
    }

    /** Waits up to 30 s for a showing component of the type and name in any window. */
    private static <T extends Component> T awaitInWindows(final Class<T> type, final String name) throws Exception {
        // Unlike await, searches every showing window, so dialogs and choosers outside root are
        // found. It does not validate first, and on timeout its message names only the component
        // name.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            T found = onEdt(new Callable<T>() {
                public T call() {
                    for (Window window : Window.getWindows()) {
                        // Windows that are not showing are skipped, so a disposed dialog still
                        // known to Window.getWindows() cannot match.
                        T c = window.isShowing() ? search(window, type, name, null) : null;
                        if (c != null) {
                            return c;
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            assertTrue("no " + name, System.currentTimeMillis() < end);
        }
    }

    /** Waits until the node actions work on the component's selection (it has the focus), the named node. */
    private static void awaitFocusedSelection(final Component c, String name) throws Exception {
        // The form with the usual 30 s limit. select uses the three-argument form with 2 s for its
        // retries.
        awaitFocusedSelection(c, name, 30000);
    }

    /**
     * Polls until the selection manager reports exactly one selected node with the given name,
     * while keeping the focus on the component. If the window has lost the focus, a Robot click on
     * it gets it back.
     */
    private static void awaitFocusedSelection(final Component c, String name, long wait) throws Exception {
        for (long end = System.currentTimeMillis() + wait; ; Thread.sleep(100)) {
            List<Node> selected = onEdt(new Callable<List<Node>>() {
                public List<Node> call() {
                    Window window = SwingUtilities.getWindowAncestor(c);
                    // The Robot presses and releases the left button 5 px below the window's top
                    // edge, centered horizontally, at the window's screen position.
                    if (!window.isFocused()) {
                        // without a window manager only a click gives a window the focus back
                        java.awt.Point at = window.getLocationOnScreen();
                        try {
                            java.awt.Robot robot = new java.awt.Robot();
                            robot.mouseMove(at.x + window.getWidth() / 2, at.y + 5);
                            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
                            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
                        } catch (java.awt.AWTException e) {
                            // A Robot that cannot be created, for example in a headless
                            // environment, fails the wait at once with its AWTException as the
                            // cause.
                            throw new AssertionError(e);
                        }
                    }
                    // The selection manager follows the focused component, so the focus is
                    // requested on every pass before the selection is read.
                    c.requestFocusInWindow();
                    return SelectionManager.getInstance().getSelectedNodes();
                }
            });
            // Passes only for a single selected node with a matching name. For example, two
            // selected nodes, or Kept selected while Workgroup is awaited, keep the loop polling.
            if (selected.size() == 1 && selected.get(0).getName().equals(name)) {
                return;
            }
            assertTrue("selection " + selected, System.currentTimeMillis() < end);
        }
    }

    /** Picks the project Workgroup in the backup screen, changes a setting and saves. */
    /** Shows the backup screen in a window of its own, as the admin frame would. */
    private static javax.swing.JDialog showBackupScreen(final ScheduleBackupScreen backup) throws Exception {
        // The dialog is owned by the frame around root and takes the screen in its content pane.
        // open with the model is called after the dialog is visible.
        return onEdt(new Callable<javax.swing.JDialog>() {
            public javax.swing.JDialog call() {
                javax.swing.JDialog frame = new javax.swing.JDialog((java.awt.Frame) SwingUtilities.getWindowAncestor(root));
                frame.getContentPane().add(backup);
                frame.setSize(1000, 700);
                frame.setVisible(true);
                backup.open(AdministrationModel.getInstance());
                return frame;
            }
        });
    }

    /**
     * Selects Workgroup in the backup screen's project table and waits until the screen's private
     * projectNode field equals it. Only then do the screen's controls apply to that project.
     */
    private static ProjectNode showWorkgroup(final ScheduleBackupScreen backup) throws Exception {
        final ProjectNode project = (ProjectNode) awaitChild(AdministrationModel.getInstance().getServerNode(), "Workgroup");
        selectRow((NodeGroupableTable) onEdt(new Callable<Component>() {
            public Component call() {
                return backup.getProjectTable();
            }
        }), project);
        // The screen takes the selected project in the background, so the private field is polled
        // until it holds Workgroup.
        for (long end = System.currentTimeMillis() + 30000; !project.equals(onEdt(fieldOnEdt(backup, "projectNode"))); Thread.sleep(100)) {
            assertTrue("project not shown", System.currentTimeMillis() < end);
        }
        return project;
    }

    /**
     * Turns on full backups, sets them to daily and saves, with all clicks in one event thread
     * job. It then polls the server until Workgroup's backup days equal DaySchedule.daily().
     */
    private static void saveBackupSchedule(final ScheduleBackupScreen backup) throws Exception {
        final ProjectNode project = showWorkgroup(backup);
        // full backups, daily
        final AbstractButton enabled = (AbstractButton) onEdt(fieldOnEdt(backup, "completeBackupEnabledCheckBox"));
        final AbstractButton daily = (AbstractButton) onEdt(fieldOnEdt(onEdt(fieldOnEdt(backup, "completeBackupFrequencyPanel")), "mDaily"));
        final AbstractButton save = (AbstractButton) onEdt(fieldOnEdt(backup, "saveButton"));
        // The check box is enabled only once the project's schedule has loaded. Clicking it
        // earlier would be ignored.
        awaitEnabled(enabled);
        onEdt(new Callable<Object>() {
            public Object call() {
                // Clicked only when off, since a click toggles it, and daily applies only while
                // full backups are on.
                if (!enabled.isSelected()) {
                    enabled.doClick();
                }
                daily.doClick();
                save.doClick();
                return null;
            }
        });
        for (long end = System.currentTimeMillis() + 30000; !DaySchedule.daily().equals(GetBackupScheduleCommand.create(project)
                .executeGetBackupSchedule(new ResponseHandler(), AdministrationModel.getInstance().getServerNode()).getDays()); Thread.sleep(200)) {
            assertTrue("backup schedule not saved", System.currentTimeMillis() < end);
        }
    }

    /** Selects the node's row once the table shows it. */
    private static void selectRow(final NodeGroupableTable table, final Node node) throws Exception {
        // Selects the first row whose node equals the given one. The job returns true as soon as
        // it has selected the row, and false while the table does not show the node yet.
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (node.equals(table.getNode(row))) {
                        table.setRowSelectionInterval(row, row);
                        return true;
                    }
                }
                return false;
            }
        }); Thread.sleep(100)) {
            assertTrue("no row of " + node, System.currentTimeMillis() < end);
        }
    }

    /**
     * Polls isEnabled on the event thread for up to 30 s. It is used before clicks, because
     * buttons are enabled only once their screen has loaded.
     */
    private static void awaitEnabled(final Component c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return c.isEnabled();
            }
        }); Thread.sleep(100)) {
            assertTrue(c + " not enabled", System.currentTimeMillis() < end);
        }
    }

    /**
     * Returns the click as a job instead of running it, so onEdt(click(b)) presses the button on
     * the event thread.
     */
    private static Callable<Object> click(final AbstractButton button) {
        return new Callable<Object>() {
            public Object call() {
                button.doClick();
                return null;
            }
        };
    }

    /**
     * The reflective read wrapped as a job, so that a screen's private field is read on the event
     * thread, where the screen builds and replaces its components.
     */
    private static Callable<Object> fieldOnEdt(final Object owner, final String name) {
        return new Callable<Object>() {
            public Object call() throws Exception {
                return field(owner, name);
            }
        };
    }

    /** Selects the node, presses the toolbar action (none: edit), types name and password and applies. */
    private static void fillIn(final Object screen, final DefaultNodeTree tree, final Node node, final String action, final String name,
            final String password) throws Exception {
        // The form without role or description; these forms fill in nulls, so only the given
        // fields are typed in.
        fillIn(screen, tree, node, action, name, password, null);
    }

    private static void fillIn(final Object screen, final DefaultNodeTree tree, final Node node, final String action, final String name,
            final String password, final String role) throws Exception {
        fillIn(screen, tree, node, action, name, password, role, null);
    }

    /**
     * Selects the node (expanding its parent), waits until the screen shows it, then optionally
     * clicks a role button and waits for apply. Last, in one job, it runs the named action, fills
     * in name, description and both password fields, and applies.
     */
    private static void fillIn(final Object screen, final DefaultNodeTree tree, final Node node, final String action, final String name,
            final String password, final String role, final String description) throws Exception {
        // Read on the test thread before the jobs. The loop below compares the mName field with
        // the node's name.
        final Node parent = node.getParent();
        final String nodeName = node.getName();
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The root node has no parent to expand, so expanding is skipped for it.
                if (node != tree.getRootNode()) {
                    tree.expandNode(parent);
                }
                tree.setSelectedNodes(java.util.Collections.singletonList(node));
                return null;
            }
        });
        // the selection fills the fields (and enables the toolbar) in the background; a worker
        // still running may select its own node meanwhile
        for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A background worker may still change the selection, so the node is selected
                // again whenever the tree shows anything else.
                if (!tree.getSelectedNodes().equals(java.util.Collections.singletonList(node))) {
                    tree.setSelectedNodes(java.util.Collections.singletonList(node));
                }
                // Three conditions must all hold: the named action is enabled, the role button
                // found by its text is enabled, and mName shows the node's name. A null action or
                // role skips its part, so for example an edit with no role only waits for the
                // name.
                return (action == null || ((javax.swing.Action) field(screen, action)).isEnabled())
                        && (role == null || search((Container) screen, AbstractButton.class, null, role).isEnabled())
                        && ((JTextField) field(screen, "mName")).getText().equals(nodeName);
            }
        }); Thread.sleep(100)) {
            // The timeout message shows the name field, the tree's selection and, if given,
            // whether the action is enabled, which shows which condition failed.
            assertTrue("selection of " + node + " not shown: " + onEdt(new Callable<String>() {
                public String call() throws Exception {
                    return ((JTextField) field(screen, "mName")).getText() + " " + tree.getSelectedNodes()
                            + (action == null ? "" : " " + ((javax.swing.Action) field(screen, action)).isEnabled());
                }
            }), System.currentTimeMillis() < end);
        }
        // The role is a button found by its localized text anywhere in the screen. Clicking it is
        // what grants the role on apply.
        if (role != null) {
            onEdt(new Callable<Object>() {
                public Object call() {
                    search((Container) screen, AbstractButton.class, null, role).doClick();
                    return null;
                }
            });
            // the roles panel records the click on its own job queue, then enables Apply
            for (long end = System.currentTimeMillis() + 30000; !onEdt(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return ((javax.swing.Action) field(screen, "applyAction")).isEnabled();
                }
            }); Thread.sleep(100)) {
                assertTrue("role " + role + " not recorded", System.currentTimeMillis() < end);
            }
        }
        // Order within the job: the toolbar action first, then the name, description and both
        // password fields, then apply. The same password goes into both fields, so the
        // confirmation always matches.
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                if (action != null) {
                    ((javax.swing.Action) field(screen, action)).actionPerformed(new java.awt.event.ActionEvent(tree, 0, null));
                }
                if (name != null) {
                    ((JTextField) field(screen, "mName")).setText(name);
                }
                if (description != null) {
                    ((JTextField) field(screen, "mDescription")).setText(description);
                }
                if (password != null) {
                    ((JPasswordField) field(screen, "mPassword")).setText(password);
                    ((JPasswordField) field(screen, "mPasswordConfirmation")).setText(password);
                }
                ((javax.swing.Action) field(screen, "applyAction")).actionPerformed(new java.awt.event.ActionEvent(tree, 0, null));
                return null;
            }
        });
    }

    /**
     * Lists a node's roles as name plus "+ " when granted or "- " when not. For example, Read
     * granted and ReadWrite not gives "Read+ ReadWrite- ", in which contains("Read+") is true.
     */
    private static String roles(Node node) throws Exception {
        StringBuilder b = new StringBuilder();
        for (GetRolesCommand.RoleInfo info : GetRolesCommand.create().executeGetRoles(new ResponseHandler(), node)) {
            b.append(info.getRole().getName()).append(info.isGranted() ? "+ " : "- ");
        }
        return b.toString();
    }

    /**
     * Makes one node the focused selection of the tree, retrying because background work can move
     * the selection away. Each try allows 2 s, and all tries together allow 30 s.
     */
    private static void select(final DefaultNodeTree tree, final Node node) throws Exception {
        final Node parent = node.getParent();
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The tree is focused and the node's parent expanded once, before the retries, so
                // that the node has a row to select.
                tree.requestFocusInWindow();
                tree.expandNode(parent);
                return null;
            }
        });
        // a worker still running may select its own node meanwhile: select again until it holds
        for (long end = System.currentTimeMillis() + 30000; ; ) {
            // The selection is set again on every try, because a worker may have selected its own
            // node since the last one.
            onEdt(new Callable<Object>() {
                public Object call() throws Exception {
                    tree.setSelectedNodes(java.util.Collections.singletonList(node));
                    return null;
                }
            });
            // The 2 s wait fails with AssertionError, which is caught so the loop can select
            // again. Once 30 s have passed, the last failure's message is asserted and the test
            // fails.
            try {
                awaitFocusedSelection(tree, node.getName(), 2000);
                return;
            } catch (AssertionError e) {
                assertTrue(e.getMessage(), System.currentTimeMillis() < end);
            }
        }
    }

    /** Selects the node and presses the remove button. */
    private static void runTreeAction(final DefaultNodeTree tree, final Node node, final String name) throws Exception {
        // The removal runs through the screen's private removeAction, with the tree as the source
        // and the given name as the action command (null in the tests).
        select(tree, node);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ((javax.swing.Action) field(SwingUtilities.getAncestorOfClass(AbstractAdminScreen.class, tree), "removeAction"))
                        .actionPerformed(new java.awt.event.ActionEvent(tree, 0, name));
                return null;
            }
        });
    }

    /** Drops the node onto the target's row of the tree, as a drag with the mouse ends. */
    private static void drop(final DefaultNodeTree tree, Node node, Node target) throws Exception {
        // The transferable is made for the single node with the copy action, the same data a mouse
        // drag from the tree would carry.
        final java.awt.datatransfer.Transferable data = DefaultNodeTransferableFactory.getInstance().createTransferable(
                java.util.Collections.singletonList(node), java.awt.dnd.DnDConstants.ACTION_COPY);
        // The target is selected first, so that its row bounds can be read from the tree's
        // selection path.
        select(tree, target);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                final java.awt.Rectangle row = tree.getPathBounds(tree.getSelectionPath());
                // The tree's drop listener is called directly with a PlatformDragEvent built here,
                // so no real drag gesture is needed. The drop point is the center of the target
                // row.
                tree.getDropTargetListener().drop(new PlatformDragEvent() {
                    public java.awt.Point getLocation() {
                        return new java.awt.Point((int) row.getCenterX(), (int) row.getCenterY());
                    }
                    public void accept() {
                    }
                    // A refused drop fails the test at once. accept and dropComplete do nothing.
                    public void reject() {
                        throw new AssertionError("drop refused");
                    }
                    public void dropComplete(boolean b) {
                    }
                    public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                        return data.isDataFlavorSupported(flavor);
                    }
                    // The method name getTranferable is used as the interface declares it.
                    public java.awt.datatransfer.Transferable getTranferable() {
                        return data;
                    }
                    public Object getSource() {
                        return tree;
                    }
                    public int getDropAction() {
                        return java.awt.dnd.DnDConstants.ACTION_COPY;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Polls the parent's children every 200 ms until no child has the name. The failure message
     * adds every text under root.
     */
    private static void awaitGone(Node parent, String name) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            if (child(parent, name) == null) {
                return;
            }
            assertTrue(name + " still in " + parent + onEdt(new Callable<String>() {
                public String call() {
                    return texts(root);
                }
            }), System.currentTimeMillis() < end);
        }
    }

    /** The groups the groups table of the user management shows. */
    private static List<Node> groupRows(final PartOfGroupsPanel panel) throws Exception {
        // Reads the panel's private groupsTableModel on the event thread. Column 0 of each row
        // holds an object whose getNode method returns the group.
        return onEdt(new Callable<List<Node>>() {
            public List<Node> call() throws Exception {
                List<Node> groups = new ArrayList<Node>();
                javax.swing.table.TableModel model = (javax.swing.table.TableModel) field(panel, "groupsTableModel");
                for (int row = 0; row < model.getRowCount(); row++) {
                    Object proxy = model.getValueAt(row, 0);
                    // getNode is looked up on the value's runtime class and made accessible before
                    // invoke, so it can be called even when that class is not public.
                    java.lang.reflect.Method node = proxy.getClass().getMethod("getNode");
                    node.setAccessible(true);
                    groups.add((Node) node.invoke(proxy));
                }
                return groups;
            }
        });
    }

    /** The child of that name; the server's children (projects) are updated by the screen itself. */
    private static Node child(Node parent, final String name) throws Exception {
        // Nodes other than the server are updated from the server first. The server node's project
        // list is left as the screen keeps it.
        if (!(parent instanceof ServerNode)) {
            parent.children().update();
        }
        final List<Node> found = new ArrayList<Node>();
        // Visits the children and collects every one with the name. The first match is returned,
        // or null when none match.
        parent.children().foreach(new ResponseHandler(), new net.lorrerel.JXDK.commands.AbstractVisitorCommand<Void>() {
            public void visitNode(Node node) throws net.lorrerel.JXDK.CommandFailedException {
                if (node.getName().equals(name)) {
                    found.add(node);
                }
            }
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /** The users root of the user management tree, once it has replaced the tree's placeholder root. */
    private static UserGroupNode usersRoot(final DefaultNodeTree tree) throws Exception {
        // Polls the tree's root on the event thread until it is a UserGroupNode, and returns it.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            Node root = onEdt(new Callable<Node>() {
                public Node call() {
                    return tree.getRootNode();
                }
            });
            if (root instanceof UserGroupNode) {
                return (UserGroupNode) root;
            }
            assertTrue("no users root in the tree: " + root, System.currentTimeMillis() < end);
        }
    }

    /**
     * Polls child every 200 ms for up to 30 s. Each call updates a non-server parent from the
     * server, so newly created children are seen.
     */
    private static Node awaitChild(Node parent, String name) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            Node child = child(parent, name);
            if (child != null) {
                return child;
            }
            assertTrue("no " + name + " in " + parent, System.currentTimeMillis() < end);
        }
    }

    /**
     * Opens a new session to Workgroup with the given credentials and logs out again on success.
     * It returns false only for an authentication failure; other errors propagate to the test.
     */
    private static boolean logsOn(String user, String password) throws Exception {
        ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword(user, password.toCharArray()), null);
        try {
            project.login();
        } catch (net.lorrerel.JXDK.AuthentificationFailedException e) {
            return false;
        }
        project.logout();
        return true;
    }

    /**
     * Reads a private field by name. getDeclaredField searches only the object's own runtime
     * class, so a field declared in a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // --- driving the panel ---------------------------------------------------------------------

    private static void ensureLoggedIn() throws Exception {
        // With no server node, or a disconnected one, logs in with the empty password. Otherwise
        // it presses the menu button, when visible, to leave any open task for the task groups.
        ServerNode server = AdministrationModel.getInstance().getServerNode();
        if (server == null || server.getConnectionStatus() == Connection.Status.DISCONNECTED) {
            login("");
        } else {
            onEdt(new Callable<Object>() {
                public Object call() {
                    AbstractButton menu = find(root, AdminServerPane.MENU_BUTTON_NAME);
                    if (menu != null && menu.isVisible()) {
                        menu.doClick();
                    }
                    return null;
                }
            });
        }
        // Waits for the Server group label in either case, so every test starts from the task
        // groups.
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Server");
        acceptLicenceAgreementIfAsked();
    }

    /** Accepts the licence agreement the login screen asks for when the user has not accepted it yet. */
    private static void acceptLicenceAgreementIfAsked() throws Exception {
        // Runs on the event thread over all windows. Any showing licence dialog is closed with its
        // OK button, which is found by name.
        onEdt(new Callable<Object>() {
            public Object call() {
                for (Window window : Window.getWindows()) {
                    if (window instanceof LicenseAgreementDialog && window.isShowing()) {
                        AbstractButton ok = find(window, "OkCancelDialog.OkCancelPanel.OkButton");
                        ok.doClick();
                    }
                }
                return null;
            }
        });
    }

    private static void openTask(AdminMenuItem task) throws Exception {
        // Task buttons are named with the trimmed display name, and the task label is compared
        // with the trimmed text too.
        final String name = task.getDisplayName().trim();
        // the task groups may be rebuilt just after a login: press again until the task shows
        for (long end = System.currentTimeMillis() + 30000; ; ) {
            // Waits for the task button, clicks it, then gives the task 3 s to show its name in
            // the task label. If it does not, it clicks again, for up to 30 s overall.
            final AbstractButton button = await(AbstractButton.class, AdminRootPanel.TASK_BUTTON_PREFIX + name);
            onEdt(click(button));
            for (long shown = System.currentTimeMillis() + 3000; System.currentTimeMillis() < shown; Thread.sleep(100)) {
                if (onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        javax.swing.JLabel label = find(root, AdminServerPane.TASK_LABEL_NAME);
                        // The label must be showing and must read the task's name. A leftover
                        // label from an earlier task does not count.
                        return label != null && label.isShowing() && name.equals(label.getText().trim());
                    }
                })) {
                    return;
                }
            }
            assertTrue("task " + name + " not opened: " + onEdt(new Callable<String>() {
                public String call() {
                    return texts(root);
                }
            }), System.currentTimeMillis() < end);
        }
    }

    /**
     * A job that reads the table model's row count on the event thread.
     */
    private static Callable<Integer> rowCount(final javax.swing.JTable table) {
        return new Callable<Integer>() {
            public Integer call() {
                return table.getModel().getRowCount();
            }
        };
    }

    /**
     * Collects JTextField texts in depth-first component order, including fields that are not
     * visible. The else skips recursing into a JTextField itself.
     */
    private static void collectFields(Container c, List<String> texts) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                texts.add(((JTextField) child).getText());
            } else if (child instanceof Container) {
                collectFields((Container) child, texts);
            }
        }
    }

    private static void login(final String password) throws Exception {
        await(AbstractButton.class, LoginScreen.LOGON_BUTTON_NAME);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ServerChooser chooser = find(root, LoginScreen.SERVER_CHOOSER_NAME);
                chooser.setServer(ServerNodeFactory.getByName("127.0.0.1", UserAuthentification.GUEST));
                JTextField user = find(root, LoginScreen.USER_NAME_TEXTFIELD_NAME);
                user.setText("Administrator");
                JPasswordField pass = find(root, LoginScreen.PASSWORD_TEXTFIELD_NAME);
                pass.setText(password);
                AbstractButton logon = find(root, LoginScreen.LOGON_BUTTON_NAME);
                // The logon button must already be enabled once the fields are filled. The
                // assertion is passed back to the test thread by onEdt.
                assertTrue(logon.isEnabled());
                logon.doClick();
                return null;
            }
        });
    }

    /**
     * Runs the job with invokeAndWait and passes back either its result or what it threw. Like any
     * invokeAndWait, it must not be called from the event thread itself.
     */
    private static <T> T onEdt(final Callable<T> job) throws Exception {
        final List<Object> result = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Anything the job throws, assertion failures included, is caught on the event
                    // thread and stored as the result. Otherwise it would escape to the event
                    // thread's handler instead of the test.
                    result.add(job.call());
                } catch (Throwable e) {
                    result.add(e);
                }
            }
        });
        // A stored Throwable is rethrown on the test thread wrapped in an AssertionError, so a
        // failure inside a job fails the test.
        if (result.get(0) instanceof Throwable) {
            throw new AssertionError((Throwable) result.get(0));
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get(0);
        return value;
    }

    /**
     * The form without a button text. A null name matches any component of the type.
     */
    private static <T extends Component> T await(final Class<T> type, final String name) throws Exception {
        return await(type, name, null);
    }

    /** Waits up to 30 s for a showing component of the type (and the name and button text, if given). */
    private static <T extends Component> T await(final Class<T> type, final String name, final String text) throws Exception {
        // Validates root and searches it on every pass. A timeout throws with a tree of component
        // classes and names plus every text under root.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            T found = onEdt(new Callable<T>() {
                public T call() {
                    root.validate();
                    return search(root, type, name, text);
                }
            });
            if (found != null) {
                return found;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + type.getSimpleName() + " " + name + " in " + dump(root, "") + "\n" + texts(root));
            }
            Thread.sleep(100);
        }
    }

    /**
     * Finds any visible component by name and casts it to the caller's type without a check. A
     * different type throws ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, String name) {
        return (T) search(c, Component.class, name, null);
    }

    /**
     * Depth-first search in component order. Each child is tested before its descendants, and the
     * first match is returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T search(Container c, Class<T> type, String name, String text) {
        for (Component child : c.getComponents()) {
            // Requires isVisible but not isShowing. A text is matched only on an AbstractButton,
            // by exact equality.
            if (type.isInstance(child) && child.isVisible() && (name == null || name.equals(child.getName()))
                    && (text == null || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = search((Container) child, type, name, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers the texts of text components and labels, each followed by a newline, including their
     * nested components. Used in failure messages and for on-screen messages.
     */
    private static String texts(Container c) {
        StringBuilder b = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (child instanceof JTextComponent) {
                b.append(((JTextComponent) child).getText()).append('\n');
            } else if (child instanceof javax.swing.JLabel) {
                b.append(((javax.swing.JLabel) child).getText()).append('\n');
            }
            if (child instanceof Container) {
                b.append(texts((Container) child));
            }
        }
        return b.toString();
    }

    /**
     * One line per component with its simple class name and name, indented two spaces per nesting
     * level, for await's timeout message.
     */
    private static String dump(Container c, String indent) {
        StringBuilder b = new StringBuilder();
        for (Component child : c.getComponents()) {
            b.append('\n').append(indent).append(child.getClass().getSimpleName()).append(' ').append(child.getName());
            if (child instanceof Container) {
                b.append(dump((Container) child, indent + "  "));
            }
        }
        return b.toString();
    }
}
