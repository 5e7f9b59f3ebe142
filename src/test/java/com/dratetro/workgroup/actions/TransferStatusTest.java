package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import net.lorrerel.JXDK.DbNode;

import org.junit.Test;

/**
 * Transfer status on a folder of a workgroup whose Transfer Manager is not configured.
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
}
