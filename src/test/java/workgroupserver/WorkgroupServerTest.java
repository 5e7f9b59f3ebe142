package workgroupserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.lorrerel.JXDK.AbServerNode;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CreateProjectCommand;
import net.lorrerel.JXDK.commands.IsCurrentUserAdminCommand;
import net.lorrerel.JXDK.commands.SetServerLicenseKeyCommand;
import net.lorrerel.JXDK.commands.RemoveProjectCommand;

/**
 * The stand-in on a free loopback port, logged in to through the project's own JXDK connection.
 * The client builds its URLs without a port (so for port 80); the JDK's proxy settings route them
 * to the stand-in's port.
 */
public class WorkgroupServerTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		// Fixes the JDK's http handler for this JVM (the project's configuration names its own,
		// which ignores proxies).
		String handlers = System.clearProperty("java.protocol.handler.pkgs");
		new URL("http://127.0.0.1/").openConnection();
		if (handlers != null) {
			System.setProperty("java.protocol.handler.pkgs", handlers);
		}
		File folder = Files.createTempDirectory("wgtest").toFile();
		Files.write(new File(folder, "clip.mov").toPath(), new byte[] {1, 2, 3});
		new File(folder, "docs").mkdir();
		JXDKUtilities.initConfiguration();
		server = Main.start(0, folder);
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

	private static ProjectNode project(String password) {
		Project project = new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup");
		return new ProjectNode(project, UserAuthentification.fromClearStringPassword("Administrator", password), null);
	}

	@Test
	public void loginAndListRootChildren() throws Exception {
		ProjectNode project = project("");
		project.login();
		Set<String> names = new TreeSet<>();
		for (Node child : Algorithms.toCollection(project.children())) {
			if (child instanceof DbNode) {
				names.add(child.getName());
			}
		}
		assertEquals(new TreeSet<>(Set.of("Deleted Items", "System", "clip.mov", "docs")), names);
	}

	@Test
	public void guestListsProjects() throws Exception {
		ServerNode guest = AbServerNode.getByName("127.0.0.1", "127.0.0.1", UserAuthentification.GUEST);
		guest.login(new ResponseHandler());
		Set<String> names = new TreeSet<>();
		for (Node child : Algorithms.toCollection(guest.children())) {
			names.add(child.getName());
		}
		assertTrue(names.toString(), names.contains("Workgroup"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try {
			project("wrong").login();
			fail("logged in with a wrong password");
		} catch (AuthentificationFailedException expected) {
			// refused
		}
	}

	@Test
	public void licenceKeyIsRefused() throws Exception {
		ServerNode server = AbServerNode.getByName("127.0.0.1", "127.0.0.1", UserAuthentification.fromClearStringPassword("Administrator", ""));
		server.login(new ResponseHandler());
		try {
			SetServerLicenseKeyCommand.create("ANY-KEY").executeSetServerLicenseKey(new ResponseHandler(), server);
			fail("a licence key was accepted");
		} catch (CommandFailedException expected) {
			// refused
		}
	}

	@Test
	public void administratorIsAdminAndUserPropertiesAreKept() throws Exception {
		ProjectNode project = project("");
		project.login();
		assertTrue(IsCurrentUserAdminCommand.create().execute(new ResponseHandler(), project));
		ServerNode server = AbServerNode.getByName("127.0.0.1", "127.0.0.1", UserAuthentification.fromClearStringPassword("Administrator", ""));
		server.login(new ResponseHandler());
		server.getCentralProjectNode().getCurrentUser().properties().set(UserNode.LICENSE_AGREEMENT_ACCEPTED, true);
		ProjectNode central = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "_InternalData"),
				UserAuthentification.fromClearStringPassword("Administrator", ""), null);
		central.login();
		assertTrue(central.getCurrentUser().properties().getBoolean(UserNode.LICENSE_AGREEMENT_ACCEPTED, false));
	}

	@Test
	public void createdProjectIsRemoved() throws Exception {
		ServerNode server = AbServerNode.getByName("127.0.0.1", "127.0.0.1", UserAuthentification.fromClearStringPassword("Administrator", ""));
		server.login(new ResponseHandler());
		ProjectNode created = CreateProjectCommand.create("Removed").executeCreateProject(new ResponseHandler(), server);
		created.login();
		RemoveProjectCommand.create(created).executeRemoveProject(new ResponseHandler(), server);
		try {
			new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Removed"), UserAuthentification.fromClearStringPassword("Administrator", ""), null).login();
			fail("logged on to a removed project");
		} catch (CommandFailedException expected) {
			// no longer on the server
		}
	}
}
