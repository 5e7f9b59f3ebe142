package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MapNodeProperties;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.Configuration;

/**
 * Change color (SetColorAction) as the node's popup menu runs it, against the workgroup server
 * stand-in started in-process (the client's port-80 URLs reach it through the JDK's proxy settings).
 */
public class SetColorJobTest {

	private static HttpServer server;

	private static ProjectNode project;

	@BeforeClass
	public static void logOn() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
		String handlers = System.clearProperty("java.protocol.handler.pkgs");
		new URL("http://127.0.0.1/").openConnection();
		if (handlers != null) {
			System.setProperty("java.protocol.handler.pkgs", handlers);
		}
		File folder = Files.createTempDirectory("setcolor").toFile();
		File file = new File(folder, "colours/child.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "child".getBytes());
		JXDKUtilities.initConfiguration();
		Configuration.addProductConfiguration(SetColorJobTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
		server = workgroupserver.Main.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"), null, null);
		LogonJob logon = new LogonJob(null, UserAuthentification.fromClearStringPassword("Administrator", ""), project);
		logon.run();
		assertTrue(String.valueOf(logon.getError()), logon.wasLogonSuccessfully());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** A color, then the inherit entry, on a node: its own color is set, then removed. */
	@Test
	public void colorAndInheritChangeTheNodesOwnColor() throws Exception {
		Map<PropertyKey, Object> data = new HashMap<PropertyKey, Object>();
		Node node = node(data);
		PropertyKey own = PropertyKey.get(PropertyKey.COLOR_INHERIT.getPropertyName(), PropertyKey.FORWARD_TO_TARGET);
		perform("blue", node);
		assertEquals("blue", data.get(own));
		perform(null, node);
		assertFalse(data.toString(), data.containsKey(own));
	}

	/** A color set on a folder whose child was shown before: the child now inherits it. */
	@Test
	public void childShowsTheColorSetOnItsFolder() throws Exception {
		Node folder = JXDKUtilities.findNode(project, "colours");
		Node child = JXDKUtilities.findNode(project, "colours/child.txt");
		assertNull(child.properties().getString(PropertyKey.COLOR_INHERIT, null));
		perform("blue", folder);
		assertEquals("blue", child.properties().getString(PropertyKey.COLOR_INHERIT, null));
	}

	/** The step for one node of the action for the color (null: inherit), as its executor runs it. */
	private static void perform(final String color, Node node) throws Exception {
		final SetColorAction[] action = new SetColorAction[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				action[0] = color == null ? new SetColorAction() : new SetColorAction(color);
			}
		});
		((AsynchronousExecutor<?>) action[0].createAsynchronousExecutor(new ActionEvent(node, 0, null)))
				.performAction(node, new ResponseHandler());
	}

	/** A node holding its properties in the map and with no children. */
	private static Node node(Map<PropertyKey, Object> data) {
		final MapNodeProperties properties = new MapNodeProperties(data);
		return (Node) Proxy.newProxyInstance(Node.class.getClassLoader(), new Class<?>[] {Node.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("properties") ? properties
								: method.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
								: method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null;
					}
				});
	}
}
