package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import com.dratetro.workgroup.adminplugins.TMAdminPlugin;

import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;

import org.junit.Test;

/**
 * Transfer status on a folder of a workgroup whose Transfer Manager is not configured, and with a
 * Transfer Manager library that cannot be used.
 */
public class TransferStatusTest {

	@Test
	public void theNotConfiguredMessageIsMadeOnTheEventThread() throws Exception {
		final DbNode folder = StandIn.newFolder(StandIn.project(), "Transfers");
		// notes the message's components touched off the event thread
		final List<String> offEdt = Collections.synchronizedList(new ArrayList<String>());
		RepaintManager old = RepaintManager.currentManager(null);
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread()
						&& (c instanceof JOptionPane || SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null)) {
					offEdt.add(c.getClass().getName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try {
			// as the action's worker launches it
			Thread worker = new Thread(new Runnable() {
				public void run() {
					TransferStatusAction.launchTMStatus(folder);
				}
			});
			worker.start();
			final JDialog[] message = new JDialog[1];
			assertTrue("message shown", StandIn.await(new Callable<Boolean>() {
				public Boolean call() {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							message[0] = (JDialog) w;
						}
					}
					return message[0] != null;
				}
			}));
			StandIn.onEdt(new Callable<Void>() {
				public Void call() {
					message[0].dispose();
					return null;
				}
			});
			worker.join(10000);
			assertEquals(Collections.emptyList(), offEdt);
		} finally {
			RepaintManager.setCurrentManager(old);
		}
	}

	/** The TM library is there but a jar it needs is not: the action and the admin plug-in load. */
	@Test
	public void aTmLibraryMissingAJarLeavesTheActionDisabled() throws Exception {
		File library = Files.createTempDirectory("tm").toFile();
		File source = new File(Files.createTempDirectory("tm-sources").toFile(), "abutils.java");
		Files.write(source.toPath(), ("package com.dratetro.workgroup.tm;\n"
				+ "public class abutils { static final Object LIBRARY = new TmLibrary(); }\n"
				+ "class TmLibrary {}\n").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", library.getPath(), source.getPath()));
		// the jar of TmLibrary is missing
		assertTrue(new File(library, "com/dratetro/workgroup/tm/TmLibrary.class").delete());
		// the client with this library in front of its own classes
		List<URL> path = new ArrayList<URL>();
		path.add(library.toURI().toURL());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			path.add(new File(entry).toURI().toURL());
		}
		final ClassLoader client = new URLClassLoader(path.toArray(new URL[path.size()]), ClassLoader.getPlatformClassLoader());
		JXDKUtilities.initConfiguration();
		new BasicUIInit().initUI();
		Action action = StandIn.onEdt(new Callable<Action>() {
			public Action call() throws Exception {
				return (Action) client.loadClass(TransferStatusAction.class.getName()).getConstructor().newInstance();
			}
		});
		assertFalse(action.isEnabled());
		// the Transfer Manager admin plug-in loads the same library and still loads itself
		Class.forName(TMAdminPlugin.class.getName(), true, client);
	}
}
