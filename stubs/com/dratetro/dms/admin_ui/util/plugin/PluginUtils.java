// Stand-in for the outside data movement services' plug-in entry points, which DMSStatusAction and
// the admin client's DMSAdminPlugin load by name: the status window (logged in with the given
// Hostname, Username and Password) and the admin pane, both the stand-in DMSStatusPanel. The status
// window is one window: a further popup call logs it in again, refreshes its jobs and brings it to
// the front.
package com.dratetro.dms.admin_ui.util.plugin;

import com.dratetro.dms.admin_ui.ui.DMSStatusPanel;

import java.awt.Component;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PluginUtils {

	private static DMSStatusPanel statusPanel;
	private static JDialog statusDialog;

	public static void dmsStatusPopup(Frame owner, HashMap params) {
		if (statusDialog == null) {
			statusPanel = new DMSStatusPanel();
			statusDialog = new JDialog(owner, "Data movement status");
			statusDialog.getContentPane().add(statusPanel);
			statusDialog.setSize(700, 300);
			statusDialog.setLocationRelativeTo(owner);
		}
		statusPanel.loginToDMS((String) params.get("Hostname"), (String) params.get("Username"), (String) params.get("Password"), Boolean.TRUE);
		statusPanel.refreshUI();
		statusDialog.setVisible(true);
		statusDialog.toFront();
	}

	public static Component dmsAdminPane(JFrame owner, HashMap params) {
		return new DMSStatusPanel();
	}
}
