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
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.server.ConnectionStatisticsTable;
import net.lorrerel.GUI.admin.server.ViewServerInfoMenuItem;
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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The admin client as AdminMain and AdminApplication put it together (its configuration, its exit
 * hook, its root panel in a root pane of its own instead of the frame), logged in to the workgroup
 * server stand-in. The client builds its URLs without a port; the JDK's proxy settings route them to
 * the stand-in's free port.
 */
public class AdminClientTest {

    private static HttpServer server;
    private static JRootPane root;

    @BeforeClass
    public static void startAdminClient() throws Exception {
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        // Fixes the JDK's http handler before the configuration names the project's own, which
        // ignores proxies.
        new URL("http://127.0.0.1/").openConnection();
        new AdminMain() {
            protected void run() {
                // the configuration only; the root panel is built below
            }
        }.start();
        server = workgroupserver.Main.start(0, null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        AdminApplication application = (AdminApplication) AdminApplication.createApplication();
        application.registerExitHook();
        // The administrator has accepted the licence agreement before (else a modal dialog asks).
        ServerNode admin = ServerNodeFactory.getByName("127.0.0.1", UserAuthentification.fromClearStringPassword("Administrator", new char[0]));
        admin.login(new ResponseHandler());
        admin.getCentralProjectNode().getCurrentUser().properties().set(UserNode.LICENSE_AGREEMENT_ACCEPTED, true);
        admin.logout();
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                new MultiUIInit().initUI();
                root = new JRootPane();
                root.setSize(1000, 700);
                root.getContentPane().add(new AdminRootPanel());
                root.validate();
                return null;
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginShowsTheTaskGroups() throws Exception {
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
        login("wrong");
        final String refused = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.AuthentificationFailedException.Message");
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
        ServerNode refusedNode = AdministrationModel.getInstance().getServerNode();
        assertTrue(refusedNode == null || refusedNode.getConnectionStatus() == Connection.Status.DISCONNECTED);
        assertNotNull(find(root, LoginScreen.LOGON_BUTTON_NAME));

        login("");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Projects");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Server");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Users");
        acceptLicenceAgreementIfAsked();
        await(AbstractButton.class, AdminRootPanel.TASK_BUTTON_PREFIX + new ViewServerInfoMenuItem().getDisplayName().trim());
        assertEquals("Administrator", AdministrationModel.getInstance().getServerNode().getAuthentication().getUserName());
    }

    @Test
    public void serverInfoShowsVersionProjectsAndAClientsSession() throws Exception {
        ensureLoggedIn();
        // a client working in the project Workgroup, as the editor logs on
        ProjectNode client = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
                UserAuthentification.fromClearStringPassword("Administrator", new char[0]), null);
        client.login();
        try {
            checkServerInfo();
        } finally {
            client.logout();
        }
    }

    private void checkServerInfo() throws Exception {
        openTask(new ViewServerInfoMenuItem());
        final ViewServerInfoMenuItem.ViewServerInfoScreen screen = await(ViewServerInfoMenuItem.ViewServerInfoScreen.class, null);
        final ConnectionStatisticsTable sessions = await(ConnectionStatisticsTable.class, null);
        ServerNode server = AdministrationModel.getInstance().getServerNode();
        String version = server.getVersion().toString();
        String projects = Integer.toString(server.children().size());
        List<String> fields = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            fields = onEdt(new Callable<List<String>>() {
                public List<String> call() {
                    List<String> texts = new ArrayList<String>();
                    collectFields(screen, texts);
                    return texts;
                }
            });
            if (fields.get(0).length() > 0 && onEdt(rowCount(sessions)) > 0) {
                break;
            }
        }
        // version, connected clients, projects
        assertEquals(version, fields.get(0));
        assertTrue(fields.toString(), Integer.parseInt(fields.get(1)) >= 1);
        assertEquals(projects, fields.get(2));
        final List<String> rows = new ArrayList<String>();
        onEdt(new Callable<Object>() {
            public Object call() {
                for (int row = 0; row < sessions.getModel().getRowCount(); row++) {
                    rows.add(sessions.getModel().getValueAt(row, 0) + "/" + sessions.getModel().getValueAt(row, 1));
                }
                return null;
            }
        });
        assertTrue(rows.toString(), rows.contains("Workgroup/Administrator"));
    }

    @Test
    public void quittingLogsTheAdministratorOut() throws Exception {
        ensureLoggedIn();
        ServerNode server = AdministrationModel.getInstance().getServerNode();
        final List<ApplicationLifecycle.ExitHook> hooks = new ArrayList<ApplicationLifecycle.ExitHook>();
        for (ApplicationLifecycle.ExitHook hook : WindowManager.getInstance().getExitHooks()) {
            if (hook.getClass().getEnclosingClass() == AdminApplication.class) {
                hooks.add(hook);
            }
        }
        assertEquals(1, hooks.size());
        // as WindowManager runs them on exit: prepare on the event thread, then exit
        onEdt(new Callable<Object>() {
            public Object call() {
                hooks.get(0).prepareExit();
                return null;
            }
        });
        hooks.get(0).exit(new ResponseHandler());
        assertEquals(Connection.Status.DISCONNECTED, server.getConnectionStatus());
        // back to the login screen for the other tests, as the logout button does
        final AbstractButton logout = await(AbstractButton.class, AdminServerPane.LOGOUT_BUTTON_NAME);
        onEdt(new Callable<Object>() {
            public Object call() {
                logout.doClick();
                return null;
            }
        });
        await(AbstractButton.class, LoginScreen.LOGON_BUTTON_NAME);
    }

    // --- driving the panel ---------------------------------------------------------------------

    private static void ensureLoggedIn() throws Exception {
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
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Server");
        acceptLicenceAgreementIfAsked();
    }

    /** Accepts the licence agreement the login screen asks for when the user has not accepted it yet. */
    private static void acceptLicenceAgreementIfAsked() throws Exception {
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
        final AbstractButton button = await(AbstractButton.class, AdminRootPanel.TASK_BUTTON_PREFIX + task.getDisplayName().trim());
        onEdt(new Callable<Object>() {
            public Object call() {
                button.doClick();
                return null;
            }
        });
    }

    private static Callable<Integer> rowCount(final javax.swing.JTable table) {
        return new Callable<Integer>() {
            public Integer call() {
                return table.getModel().getRowCount();
            }
        };
    }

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
                assertTrue(logon.isEnabled());
                logon.doClick();
                return null;
            }
        });
    }

    private static <T> T onEdt(final Callable<T> job) throws Exception {
        final List<Object> result = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.add(job.call());
                } catch (Throwable e) {
                    result.add(e);
                }
            }
        });
        if (result.get(0) instanceof Throwable) {
            throw new AssertionError((Throwable) result.get(0));
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get(0);
        return value;
    }

    private static <T extends Component> T await(final Class<T> type, final String name) throws Exception {
        return await(type, name, null);
    }

    /** Waits up to 30 s for a showing component of the type (and the name and button text, if given). */
    private static <T extends Component> T await(final Class<T> type, final String name, final String text) throws Exception {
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

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, String name) {
        return (T) search(c, Component.class, name, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T search(Container c, Class<T> type, String name, String text) {
        for (Component child : c.getComponents()) {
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
