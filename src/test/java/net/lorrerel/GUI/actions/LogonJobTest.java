/*
 * Runs LogonJob, the project's login and LogoutProjectAction's executor against an in-process
 * workgroup server, reached through JDK proxy properties set once per class. Most tests start from
 * loggedOutProject, which logs on and then logs out the same way the action would. Authentication
 * prompts are answered by listeners added to the shared NodeEventModel and removed in finally
 * blocks, so one test's answers never reach another.
 */
package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.util.MultiMessageDialogMessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.events.AuthentificationEvent;
import net.lorrerel.JXDK.events.AuthentificationListener;
import net.lorrerel.JXDK.events.NodeEventModel;

/**
 * The editor's logon job against the workgroup server stand-in, started in-process on a free
 * loopback port (the client's port-80 URLs reach it through the JDK's proxy settings).
 */
public class LogonJobTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Keeps the platform layer from loading native code in the test JVM.
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		String handlers = System.clearProperty("java.protocol.handler.pkgs");
		// The JDK caches a protocol's handler after its first lookup, so opening an http URL while
		// the handler packages are cleared fixes the JDK's own http handler before the property is
		// put back.
		new URL("http://127.0.0.1/").openConnection();
		if (handlers != null) {
			System.setProperty("java.protocol.handler.pkgs", handlers);
		}
		File folder = Files.createTempDirectory("logontest").toFile();
		// The folder becomes the server's data, and Clips is the child the first test expects to
		// see.
		new File(folder, "Clips").mkdir();
		JXDKUtilities.initConfiguration();
		// Port 0 lets the system pick a free port, which the proxy settings below read back.
		server = workgroupserver.Main.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		// Cleared so later test classes in the same JVM make direct connections again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	@Test
	public void wrongPasswordFailsThenRightOneLogsOn() throws Exception {
		// One node takes both attempts, so the second logon also shows that a refused one left
		// nothing behind.
		ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);

		LogonJob wrong = new LogonJob(null, UserAuthentification.fromClearStringPassword("Administrator", "wrong"), project);
		wrong.run();
		assertFalse(wrong.wasLogonSuccessfully());
		assertTrue(String.valueOf(wrong.getError()), wrong.getError() instanceof AuthentificationFailedException);
		assertFalse(project.isConnected());

		LogonJob right = new LogonJob(null, UserAuthentification.fromClearStringPassword("Administrator", ""), project);
		right.run();
		assertTrue(String.valueOf(right.getError()), right.wasLogonSuccessfully());
		assertTrue(project.isConnected());
		// A TreeSet keeps the names sorted in the failure message.
		Set<String> names = new TreeSet<>();
		for (Node child : Algorithms.toCollection(project.children())) {
			names.add(child.getName());
		}
		assertTrue(names.toString(), names.contains("Clips"));
	}

	/** Log out (LogoutProjectAction's job step, off the event thread as its job runs it). */
	@Test
	public void logoutDisconnectsTheProject() throws Exception {
		ProjectNode project = loggedOutProject(null);
		assertFalse(project.isConnected());
		// The logout drops the stored authentication as well as the connection.
		assertNull(project.getAuthentification());
	}

	/**
	 * After the logout the tree loads the project's children again, which logs on through the logon
	 * dialog (answered here with a wrong password): the user sees the program's message, as on the
	 * other logon paths.
	 */
	@Test
	public void wrongPasswordWhenTheTreeLogsOnAfterTheLogoutIsShown() throws Exception {
		ProjectNode project = loggedOutProject(null);
		// the look and the error dialogs, as the editor's start sets them
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The checked IOException can't leave the Runnable, so it is rethrown as an
				// assertion failure.
				new MultiUIInit().initUI();
			} catch (IOException ex) {
				throw new AssertionError(ex);
			}
		});
		// Errors then show as message dialogs, which the loop below looks for.
		ShowMessageDialogInvoker.setMessageHandler(new MultiMessageDialogMessageHandler());
		AuthentificationListener dialog = new AuthentificationListener() {
			public UserAuthentification userAuthentificationRequired(AuthentificationEvent e) {
				return UserAuthentification.fromClearStringPassword("Administrator", "wrong");
			}
		};
		NodeEventModel.getInstance().addAuthentificationListener(dialog);
		try {
			final NodeTreeModel model = new NodeTreeModel(project);
			// Asking the tree model for the root's children on the event thread starts the reload
			// that logs on again.
			SwingUtilities.invokeAndWait(() -> model.getChildCount(model.getRoot()));
			// Polls every 100 ms for up to 10 s; the first window showing the message is closed
			// and the test passes, otherwise it fails after the wait.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && says(w, "The user name or the password is wrong.")) {
						w.dispose();
						return;
					}
				}
			}
			throw new AssertionError("no message");
		} finally {
			NodeEventModel.getInstance().removeAuthentificationListener(dialog);
		}
	}

	/**
	 * Logon... (the project's login) after a refused one asks again and logs on with the right
	 * password, also on a project that came with credentials (as the workspace file gives them).
	 */
	@Test
	public void logonAfterARefusedOneAsksAgain() throws Exception {
		ProjectNode project = loggedOutProject(UserAuthentification.fromClearStringPassword("Administrator", ""));
		final String[] passwords = { "wrong", "" };
		final int[] asked = new int[1];
		AuthentificationListener dialog = new AuthentificationListener() {
			public UserAuthentification userAuthentificationRequired(AuthentificationEvent e) {
				// Each prompt takes the next password, first wrong then right; a third prompt
				// would index past the array and fail.
				return UserAuthentification.fromClearStringPassword("Administrator", passwords[asked[0]++]);
			}
		};
		NodeEventModel.getInstance().addAuthentificationListener(dialog);
		try {
			try {
				project.login();
				fail("logged on with a wrong password");
			} catch (AuthentificationFailedException expected) {
			}
			project.login();
			// Two prompts show that the credentials the project came with were not silently reused
			// for either logon.
			assertEquals(2, asked[0]);
			assertTrue(project.isConnected());
		} finally {
			NodeEventModel.getInstance().removeAuthentificationListener(dialog);
		}
	}

	private static ProjectNode loggedOutProject(UserAuthentification credentials) throws Exception {
		final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), credentials, null);
		// The logon uses its own credentials, not those given to the ProjectNode.
		LogonJob logon = new LogonJob(null, UserAuthentification.fromClearStringPassword("Administrator", ""), project);
		logon.run();
		assertTrue(String.valueOf(logon.getError()), logon.wasLogonSuccessfully());
		final AsynchronousExecutor[] executor = new AsynchronousExecutor[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The executor is built on the event thread, as the action would build it, but
				// performAction below runs on the test thread.
				executor[0] = new LogoutProjectAction().createAsynchronousExecutor(new ActionEvent(project, 0, "logout"));
			}
		});
		executor[0].performAction(project, ResponseHandler.NULL_RESPONSE_HANDLER);
		return project;
	}

	private static boolean says(Component c, String text) {
		// String.valueOf turns a label's null text into a string before contains is called;
		// containers are searched recursively, child by child.
		if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)
				|| c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(text))
			return true;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (says(child, text))
					return true;
		return false;
	}
}
