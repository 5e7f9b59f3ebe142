// Stand-in for the outside data movement services' plug-in entry points, which DMSStatusAction and
// the admin client's DMSAdminPlugin load by name: the status window (logged in with the given
// Hostname, Username and Password) and the admin pane, both the stand-in DMSStatusPanel.
package com.dratetro.dms.admin_ui.util.plugin;

import com.dratetro.dms.admin_ui.ui.DMSStatusPanel;

import java.awt.Component;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PluginUtils {

	public static void dmsStatusPopup(Frame owner, HashMap params) {
		DMSStatusPanel panel = new DMSStatusPanel();
		panel.loginToDMS((String) params.get("Hostname"), (String) params.get("Username"), (String) params.get("Password"), Boolean.TRUE);
		panel.refreshUI();
		JDialog dialog = new JDialog(owner, "Data movement status");
		dialog.getContentPane().add(panel);
		dialog.setSize(700, 300);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	public static Component dmsAdminPane(JFrame owner, HashMap params) {
		return new DMSStatusPanel();
	}
}
