package com.dratetro.workgroup.actions;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * The server stand-in on a free loopback port (once per JVM), with its project logged in to through the
 * workspace's project group as the editor does (the client's URLs go to port 80; the JDK's proxy settings
 * route them to the stand-in).
 */
final class StandIn {

	private static ProjectNode project;

	/**
	 * Synchronized, so tests on several threads share one server and one login.
	 */
	static synchronized ProjectNode project() throws Exception {
		if (project == null) {
			System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
			// The JVM keeps the handler of the first http URL it opens; with the property cleared,
			// that is the JDK's own handler, which follows the proxy settings below. The property
			// is put back afterwards.
			String handlers = System.clearProperty("java.protocol.handler.pkgs");
			new URL("http://127.0.0.1/").openConnection();
			if (handlers != null) {
				System.setProperty("java.protocol.handler.pkgs", handlers);
			}
			File folder = Files.createTempDirectory("wgtest").toFile();
			// The file VersionJobsTest finds at the project root as "clip.mov".
			Files.write(new File(folder, "clip.mov").toPath(), new byte[] {1, 2, 3});
			JXDKUtilities.initConfiguration();
			// Port 0 lets the server take a free port, which is read back here.
			int port = workgroupserver.Main.start(0, folder).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(port));
			System.setProperty("http.nonProxyHosts", "");
			project = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "Workgroup"),
					UserAuthentification.fromClearStringPassword("Administrator", ""), null,
					WorkspaceNode.getInstance().getProjectGroup());
			project.login();
		}
		return project;
	}

	static DbNode child(Node parent, String name) throws Exception {
		for (Node n : Algorithms.toCollection(parent.children())) {
			if (n instanceof DbNode && name.equals(n.getName())) {
				return (DbNode) n;
			}
		}
		// Null when no child has the name.
		return null;
	}

	/** Creates a folder the way AvNewFolderAction's executor does. */
	static DbNode newFolder(Node parent, String name) throws Exception {
		CreateFolderCommand cmd = CreateFolderCommand.create(name.trim());
		cmd.setCreateLocalCopy(false);
		cmd.setAbstractFolder(true);
		cmd.setMimeType(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
		cmd.setComment("c");
		PropertyList properties = new PropertyList();
		properties.put(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, "c");
		properties.put(PropertyKey.DISPLAY_NAME_FORWARD, name);
		cmd.setProperties(properties);
		return cmd.execute(new ResponseHandler(), parent);
	}

	/** Runs call on the event thread and gives its answer. */
	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Asks on the event thread until the answer is true (at most ten seconds). */
	static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Asked once more after the wait, so a timeout gives false instead of throwing.
		return onEdt(condition);
	}
}
