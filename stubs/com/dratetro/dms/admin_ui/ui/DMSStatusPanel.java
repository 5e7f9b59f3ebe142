// Stand-in for the outside data movement services' status panel, which the admin client's
// DMSAdminPlugin and the editor's data movement status window load by name. It shows the broker it is
// logged in to and the jobs submitted through the stand-in client (dmsutils); a login succeeds when
// a broker host and a user are set.
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.dms.dmsutils;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DMSStatusPanel extends JPanel {

	private static final String[] COLUMNS = {"Service", "Source", "Target", "Broker", "User", "Assets"};

	private final JLabel broker = new JLabel();
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
	private String host;
	private String user;

	public DMSStatusPanel() {
		super(new BorderLayout());
		add(broker, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		refreshUI();
	}

	public Boolean loginToDMS(String host, String user, String password, Boolean runAsPlugin) {
		boolean ok = host != null && host.length() > 0 && user != null && user.length() > 0;
		this.host = ok ? host : null;
		this.user = ok ? user : null;
		return ok;
	}

	public void disconnect() {
		host = null;
		user = null;
	}

	/** The stand-in keeps no profiles, so there are no unsaved profile changes to ask about. */
	public void checkProfileState() {
	}

	public void refreshUI() {
		broker.setText(host == null ? "Not logged in to a data movement broker" : "Broker: " + host + "   User: " + user);
		synchronized (dmsutils.JOBS) {
			model.setDataVector(host == null ? new Object[0][] : dmsutils.JOBS.toArray(new Object[0][]), COLUMNS);
		}
	}
}
