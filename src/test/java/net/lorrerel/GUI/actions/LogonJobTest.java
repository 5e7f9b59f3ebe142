package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;

/**
 * The editor's logon job against the workgroup server stand-in, started in-process on a free
 * loopback port (the client's port-80 URLs reach it through the JDK's proxy settings).
 */
public class LogonJobTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		String handlers = System.clearProperty("java.protocol.handler.pkgs");
		new URL("http://127.0.0.1/").openConnection();
		if (handlers != null) {
			System.setProperty("java.protocol.handler.pkgs", handlers);
		}
		File folder = Files.createTempDirectory("logontest").toFile();
		new File(folder, "Clips").mkdir();
		JXDKUtilities.initConfiguration();
		server = workgroupserver.Main.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	@Test
	public void wrongPasswordFailsThenRightOneLogsOn() throws Exception {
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
		Set<String> names = new TreeSet<>();
		for (Node child : Algorithms.toCollection(project.children())) {
			names.add(child.getName());
		}
		assertTrue(names.toString(), names.contains("Clips"));
	}

	/** Log out (LogoutProjectAction's job step, off the event thread as its job runs it). */
	@Test
	public void logoutDisconnectsTheProject() throws Exception {
		final ProjectNode project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		LogonJob logon = new LogonJob(null, UserAuthentification.fromClearStringPassword("Administrator", ""), project);
		logon.run();
		assertTrue(String.valueOf(logon.getError()), logon.wasLogonSuccessfully());
		final AsynchronousExecutor[] executor = new AsynchronousExecutor[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				executor[0] = new LogoutProjectAction().createAsynchronousExecutor(new ActionEvent(project, 0, "logout"));
			}
		});
		executor[0].performAction(project, ResponseHandler.NULL_RESPONSE_HANDLER);
		assertFalse(project.isConnected());
		assertNull(project.getAuthentification());
	}
}
