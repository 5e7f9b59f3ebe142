// Stand-in for the outside transfer-manager client module, which the program loads by name through
// PluginClassLoader (TMHelper, TransferStatusAction, TMAdminPlugin). It commands no transfer manager:
// workgroupTransfer records each submitted transfer (its transfer managers, user, target workspace and
// assets) in this stand-in's own job list, and the status popup and component show that list. The
// status popup is one window: a further call shows the list anew and brings it to the front.
// A host counts as reachable when its name is set.
package com.dratetro.workgroup.tm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class abutils {

	/** The transfers submitted in this process (kept in memory only): local TM, remote TM, user, workspace, assets, bytes. */
	public static final List<Object[]> JOBS = new ArrayList<Object[]>();

	private static final String[] COLUMNS = {"Local TM", "Remote TM", "User", "Workspace", "Assets", "Bytes"};

	private static JDialog statusDialog;

	public static void workgroupTransfer(String localTM, String remoteTM, String username, String destinationWorkspace, List binaries) {
		long bytes = 0;
		for (Object binary : binaries)
			bytes += ((byte[]) binary).length;
		synchronized (JOBS) {
			JOBS.add(new Object[] {localTM, remoteTM, username, destinationWorkspace, binaries.size(), bytes});
		}
	}

	/** The first listed transfer manager that answers, or null. */
	public static String selectTM(List tmlist) {
		for (Object tm : tmlist)
			if (tm != null && checkConnectivity(tm.toString().trim()))
				return tm.toString().trim();
		return null;
	}

	public static boolean checkConnectivity(String hostname) {
		return hostname != null && hostname.trim().length() > 0;
	}

	public static void tmStatusPopup(final String serverlist, final String username, final Integer refresh, final Frame owner) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (statusDialog == null) {
					statusDialog = new JDialog(owner, "Transfer status");
					statusDialog.setSize(600, 300);
					statusDialog.setLocationRelativeTo(owner);
				}
				statusDialog.getContentPane().removeAll();
				statusDialog.getContentPane().add(getTMStatusComponent(serverlist, username, refresh, owner));
				statusDialog.validate();
				statusDialog.setVisible(true);
				statusDialog.toFront();
			}
		});
	}

	public static Component getTMStatusComponent(String serverlist, String username, Integer refresh, Frame owner) {
		return new StatusPanel(serverlist, username, refresh);
	}

	/** The job list, reloaded every refresh interval while it should update. */
	public static class StatusPanel extends JPanel {
		private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
		private final Timer timer;

		StatusPanel(String serverlist, String username, Integer refresh) {
			super(new BorderLayout());
			add(new JLabel("Transfer engines: " + serverlist + "   User: " + username), BorderLayout.NORTH);
			add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
			timer = new Timer(refresh, (ActionEvent e) -> reload());
			reload();
			timer.start();
		}

		private void reload() {
			synchronized (JOBS) {
				model.setDataVector(JOBS.toArray(new Object[0][]), COLUMNS);
			}
		}

		public void removeNotify() {
			timer.stop();
			super.removeNotify();
		}

		public void setShouldUpdate(boolean update) {
			if (update)
				timer.start();
			else
				timer.stop();
		}
	}
}
