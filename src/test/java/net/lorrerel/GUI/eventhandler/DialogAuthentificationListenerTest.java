package net.lorrerel.GUI.eventhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.NodeEventModel;

/** The editor's logon dialog, as the project's logon asks for it. */
public class DialogAuthentificationListenerTest {

	@BeforeClass
	public static void editorUi() throws Exception {
		// A fresh home directory per run, so the configuration the editor reads and writes starts
		// empty and stays out of the real user's home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		// With the handler packages cleared, the first http URL caches the JDK's own http handler,
		// which honours the proxy properties set below. openConnection does not connect, so no
		// server is needed yet. Restoring the property afterwards no longer changes the http
		// handler.
		String handlers = System.clearProperty("java.protocol.handler.pkgs");
		new URL("http://127.0.0.1/").openConnection();
		if (handlers != null) {
			System.setProperty("java.protocol.handler.pkgs", handlers);
		}
		JXDKUtilities.initConfiguration();
		// UI defaults are installed on the event thread. A failure there is rethrown so that the
		// class setup fails rather than every test later.
		SwingUtilities.invokeAndWait(() -> {
			try {
				new MultiUIInit().initUI();
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
		});
		// the editor's main window, which the logon dialog belongs to
		final JFrame main = new JFrame();
		// setInstance is not accessible, so it is called by reflection. The installed application
		// answers with the same frame whether it is asked for its main window or asked to create
		// one.
		Method install = Application.class.getDeclaredMethod("setInstance", Application.class);
		install.setAccessible(true);
		install.invoke(null, new Application<Object>() {
			{
				setMainWindow(main);
			}

			protected Window createMainWindow(Object parameters) {
				return main;
			}
		});
		// the workgroup server stand-in, which the client's port-80 URLs reach through the proxy settings
		int port = workgroupserver.Main.start(0, Files.createTempDirectory("files").toFile()).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	/**
	 * As a search tab's load that waits for the project a logout holds, and is cancelled with an
	 * interrupt meanwhile, then logs on: its logon dialog closes and the logon ends as interrupted
	 * (the load's cancelled), not as a veto (a wrong password shown).
	 */
	@Test
	public void interruptedLogonClosesItsDialogAndEndsAsInterrupted() throws Exception {
		final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		DialogAuthentificationListener listener = new DialogAuthentificationListener();
		NodeEventModel.getInstance().addAuthentificationListener(listener);
		try {
			final Exception[] thrown = new Exception[1];
			Thread load = login(project, thrown);
			// the logout holds the project while the load waits for it and is cancelled
			synchronized (project) {
				// This thread holds the project's monitor here. The load started below blocks on
				// it, standing in for the logout.
				load.start();
				// Waits at most 1000 × 10 ms = 10 s for the load to block, then interrupts anyway.
				for (int i = 0; i < 1000 && load.getState() != Thread.State.BLOCKED; i++) {
					Thread.sleep(10);
				}
				// A thread blocked on a monitor is not woken by interrupt; only its flag is set.
				// The login meets the flag once this block releases the project.
				load.interrupt();
			}
			// Bounded, so a hung logon ends the test. thrown[0] is then still null, and the
			// failure message shows it.
			load.join(10000);
			if (!(thrown[0] instanceof InterruptedCommandException)) {
				fail("the logon ended with " + thrown[0]);
			}
			// looked at on the event thread after what the logon put on it
			assertFalse("a logon dialog is left open", logonDialogShown());
		} finally {
			NodeEventModel.getInstance().removeAuthentificationListener(listener);
			closeWindows();
		}
	}

	/**
	 * As the admin client asks again after a project's logon failed (ProjectActivationScreen): the
	 * logon dialog's OK logs on to the project, and the dialog closes.
	 */
	@Test
	public void logonDialogLogsOnToItsProject() throws Exception {
		final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		try {
			// invokeLater, not invokeAndWait, leaves this thread free to find and press the dialog
			// while showDialog runs on the event thread.
			SwingUtilities.invokeLater(() -> new SimpleLogonDialog(project).showDialog(null));
			pressOk("Administrator");
			// Polls up to 100 × 100 ms = 10 s for both the logon and the dialog's closing.
			for (int i = 0; i < 100 && (!project.isConnected() || logonDialogShown()); i++) {
				Thread.sleep(100);
			}
			assertTrue("logged on", project.isConnected());
			assertFalse("the logon dialog is left open", logonDialogShown());
		} finally {
			closeWindows();
		}
	}

	/**
	 * As the editor's logon asks for the user (a project of Add project... logs on): the logon that
	 * waits for the dialog logs on with what was typed there, and the dialog closes.
	 */
	@Test
	public void logonAskedForLogsOnWithTheDialogsAnswer() throws Exception {
		final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		DialogAuthentificationListener listener = new DialogAuthentificationListener();
		NodeEventModel.getInstance().addAuthentificationListener(listener);
		try {
			final Exception[] thrown = new Exception[1];
			Thread load = login(project, thrown);
			load.start();
			pressOk("Administrator");
			load.join(10000);
			assertFalse("the logon hangs", load.isAlive());
			assertTrue("logged on: " + thrown[0], project.isConnected());
			assertFalse("a logon dialog is left open", logonDialogShown());
		} finally {
			NodeEventModel.getInstance().removeAuthentificationListener(listener);
			closeWindows();
		}
	}

	/** A load that logs on to the project on a thread of its own; its failure goes into thrown. */
	private static Thread login(final ProjectNode project, final Exception[] thrown) {
		return new Thread(() -> {
			try {
				project.login();
			} catch (Exception ex) {
				thrown[0] = ex;
			}
		});
	}

	/** Types the user into the logon dialog once its project is known, and presses OK. */
	private static void pressOk(String user) throws Exception {
		final SimpleLogonDialog[] dialog = new SimpleLogonDialog[1];
		// Up to 100 × 100 ms. The dialog only counts once it has a vetoable change listener. Only
		// the first showing dialog found is kept.
		for (int i = 0; i < 100 && (dialog[0] == null || dialog[0].getVetoableChangeListeners().length == 0); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && dialog[0] == null)
						dialog[0] = find(window, SimpleLogonDialog.class, null);
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			try {
				// userNameField is private, so it is set by reflection.
				Field field = SimpleLogonDialog.class.getDeclaredField("userNameField");
				field.setAccessible(true);
				((JTextField) field.get(dialog[0])).setText(user);
			} catch (ReflectiveOperationException ex) {
				throw new AssertionError(ex);
			}
			// The OK button is looked for in the dialog's whole window by the dialog's own OK
			// text.
			find(SwingUtilities.getWindowAncestor(dialog[0]), JButton.class, dialog[0].getOkButtonText()).doClick();
		});
	}

	/**
	 * Depth-first; returns the first match in component order, or null. A non-null text casts the
	 * match to JButton, so text must be null for any other type.
	 */
	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void closeWindows() throws Exception {
		// Every window, so a dialog left by one test is not found by the next test's pressOk or
		// logonDialogShown.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	private static boolean logonDialogShown() throws Exception {
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				// Disposed windows can still be listed by getWindows; only showing ones count.
				shown[0] |= window.isShowing() && holdsLogonDialog(window);
			}
		});
		return shown[0];
	}

	/**
	 * The logon dialog is a component inside some window, so the whole tree is searched.
	 */
	private static boolean holdsLogonDialog(Component c) {
		if (c instanceof SimpleLogonDialog)
			return true;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (holdsLogonDialog(child))
					return true;
		return false;
	}
}
