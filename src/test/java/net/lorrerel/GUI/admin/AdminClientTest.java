package net.lorrerel.GUI.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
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

import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.server.ViewServerInfoMenuItem;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.GUI.components.messages.ErrorMessagePane;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The admin client as AdminMain and AdminApplication put it together (its configuration, its root
 * panel in a root pane, headless), logged in to the workgroup server stand-in. The client builds its
 * URLs without a port; the JDK's proxy settings route them to the stand-in's free port.
 */
public class AdminClientTest {

    private static HttpServer server;
    private static JRootPane root;

    @BeforeClass
    public static void startAdminClient() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        // Fixes the JDK's http handler before the configuration names the project's own, which
        // ignores proxies.
        new URL("http://127.0.0.1/").openConnection();
        new AdminMain() {
            protected void run() {
                // the configuration only; the window is built below without a display
            }
        }.start();
        server = workgroupserver.Main.start(0, null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        AdminApplication application = (AdminApplication) AdminApplication.createApplication();
        application.registerExitHook();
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
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginShowsTheTaskGroups() throws Exception {
        login("wrong");
        ErrorMessagePane refusal = await(ErrorMessagePane.class, null);
        String shown = texts(refusal);
        assertTrue(shown, shown.contains(JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.AuthentificationFailedException.Message")));
        assertNull(AdministrationModel.getInstance().getServer());
        assertNotNull(find(root, LoginScreen.LOGON_BUTTON_NAME));

        login("");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Projects");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Server");
        await(Component.class, AdminRootPanel.GROUP_LABEL_PREFIX + "Users");
        await(AbstractButton.class, AdminRootPanel.TASK_BUTTON_PREFIX + new ViewServerInfoMenuItem().getDisplayName().trim());
        assertEquals("Administrator", AdministrationModel.getInstance().getServerNode().getAuthentication().getUserName());
    }

    // --- driving the panel ---------------------------------------------------------------------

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

    /** Waits up to 30 s for a showing component of the type (and the name, if given). */
    private static <T extends Component> T await(final Class<T> type, final String name) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            T found = onEdt(new Callable<T>() {
                public T call() {
                    root.validate();
                    return search(root, type, name);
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
        return (T) search(c, Component.class, name);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T search(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && child.isVisible() && (name == null || name.equals(child.getName()))) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = search((Container) child, type, name);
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

    static JRootPane rootX() { return root; }
    static <T> T onEdtX(Callable<T> j) throws Exception { return onEdt(j); }
    static Component findX(Container c, String n) { return find(c, n); }
    static String textsX(Container c) { return texts(c); }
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
