package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.dratetro.workgroup.tm.TmUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;

/**
 * The transfer status and data movement status actions open their status windows with the hosts the
 * admin client configured on the project.
 */
public class PluginStatusJobsTest {

	@Test
	public void statusWindowsShowTheConfiguredHosts() throws Exception {
		final DbNode folder = newFolder(project(), "Status");
		// The host names are set on the project before either action runs, and the labels below
		// are matched against them.
		InterplayUtil.setAvidConfigurationPropertyValue(project(), "DMSBrokerHost", "dmsbroker");
		TmUtil.setTmUIConfig(project(), "cache1=tmengine/0/1");

		// the folder selected, as the tree's selection hands it to the action
		SwingUtilities.invokeAndWait(() -> new DMSStatusAction() {
			// Stands in for the tree selection; actionPerformed is then called with a null event.
			public List<Node> getSelectedNodes() {
				return Collections.singletonList(folder);
			}
		}.actionPerformed(null));
		awaitLabel("dmsbroker");

		SwingUtilities.invokeAndWait(() -> TransferStatusAction.showDialog(folder));
		awaitLabel("tmengine");
	}

	/** Waits for a shown window with a label naming the host. */
	static void awaitLabel(String host) throws Exception {
		// Polls for 20 s at 100 ms steps. The matched window is disposed, so the next call cannot
		// match it again.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && hasLabel(w, host)) {
					w.dispose();
					return;
				}
			}
		}
		// Reached only after the deadline passes with no window naming the host.
		assertTrue("no status window naming " + host, false);
	}

	private static boolean hasLabel(Container c, String host) {
		for (Component child : c.getComponents()) {
			// A null label text becomes "null" and never matches. Since && binds tighter than ||,
			// every container is searched, labels included.
			if (child instanceof JLabel && String.valueOf(((JLabel) child).getText()).contains(host)
					|| child instanceof Container && hasLabel((Container) child, host)) {
				return true;
			}
		}
		return false;
	}
}
