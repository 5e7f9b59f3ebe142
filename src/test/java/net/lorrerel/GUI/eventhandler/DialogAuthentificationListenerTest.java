package net.lorrerel.GUI.eventhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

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

	/**
	 * As a search tab's load that waits for the project a logout holds, and is cancelled with an
	 * interrupt meanwhile, then logs on: its logon dialog closes and the logon ends as interrupted
	 * (the load's cancelled), not as a veto (a wrong password shown).
	 */
	@Test
	public void interruptedLogonClosesItsDialogAndEndsAsInterrupted() throws Exception {
		// Set before initConfiguration and initUI so that both run with native platform support
		// turned off.
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		JXDKUtilities.initConfiguration();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// A failure is rethrown as an AssertionError, which invokeAndWait passes on to the
				// test thread, so the test fails instead of going on with a half-built UI.
				new MultiUIInit().initUI();
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
		});
		// the editor's main window, which the logon dialog belongs to
		final JFrame main = new JFrame();
		// setInstance is static and not public, so it is reached by reflection and invoked with a
		// null receiver.
		Method install = Application.class.getDeclaredMethod("setInstance", Application.class);
		install.setAccessible(true);
		// The application's main window is the plain frame, so the logon dialog has an owner
		// without a full editor running.
		install.invoke(null, new Application<Object>() {
			{
				setMainWindow(main);
			}

			protected Window createMainWindow(Object parameters) {
				return main;
			}
		});
		final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		DialogAuthentificationListener listener = new DialogAuthentificationListener();
		// NodeEventModel is one shared instance, so the listener is removed in the finally block
		// to keep it out of later tests.
		NodeEventModel.getInstance().addAuthentificationListener(listener);
		try {
			// A one-element array, because the lambda can only capture effectively final locals;
			// it is read only after join, which makes the load thread's write visible.
			final Exception[] thrown = new Exception[1];
			Thread load = new Thread(() -> {
				try {
					project.login();
				} catch (Exception ex) {
					thrown[0] = ex;
				}
			});
			// the logout holds the project while the load waits for it and is cancelled
			synchronized (project) {
				// Started while this thread holds the project's monitor, so a login that locks the
				// project has to wait for it.
				load.start();
				// Waits at most 1000 × 10 ms = 10 s for the load to block on the monitor; if it
				// never blocks, the interrupt still follows.
				for (int i = 0; i < 1000 && load.getState() != Thread.State.BLOCKED; i++) {
					Thread.sleep(10);
				}
				// Sent while the monitor is still held: a thread blocked on monitor entry is not
				// woken by it, but it keeps the flag set once it gets the monitor.
				load.interrupt();
			}
			// If the load is still running after 10 s, thrown[0] may still be null, and the check
			// below then fails with "null".
			load.join(10000);
			// instanceof is false for null, so a logon that ends without an exception fails just
			// as one that ends with any other exception does.
			if (!(thrown[0] instanceof InterruptedCommandException)) {
				fail("the logon ended with " + thrown[0]);
			}
			// looked at on the event thread after what the logon put on it
			assertFalse("a logon dialog is left open", logonDialogShown());
		} finally {
			NodeEventModel.getInstance().removeAuthentificationListener(listener);
			SwingUtilities.invokeAndWait(() -> {
				// Disposes every window, the main frame included, on the event thread so that none
				// stays open for later tests.
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
		}
	}

	/**
	 * invokeAndWait runs this after everything the logon queued on the event thread earlier, so a
	 * dialog still being closed is not counted.
	 */
	private static boolean logonDialogShown() throws Exception {
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				// Any showing window that contains a logon dialog makes the answer true.
				shown[0] |= window.isShowing() && holdsLogonDialog(window);
			}
		});
		return shown[0];
	}

	/**
	 * Searches the whole component tree, because the logon dialog may sit inside a window rather
	 * than be the window; it stops at the first match.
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
