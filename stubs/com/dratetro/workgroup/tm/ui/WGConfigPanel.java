// Stand-in for the outside transfer-manager module's workgroup configuration panel, which the admin
// client's TMConfigPanel loads by name and drives by reflection. It edits the workgroup's transfer
// configuration string (cache=host/studio/wgtransfer,...;... as WGInfo reads it) and derives from it
// the settings the admin page saves: the transfer manager list, the primary transfer manager (the
// first engine) and the engines that send (wgtransfer 1) and receive (1 or 2) workgroup transfers.
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.tm.datamodel.TMInfo;
import com.dratetro.workgroup.tm.datamodel.WGInfo;

import java.awt.BorderLayout;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WGConfigPanel extends JPanel {

	private final JTextField config = new JTextField();
	private String saved = "";
	private Object listener;
	private Method callback;

	public WGConfigPanel(boolean editable) {
		super(new BorderLayout());
		JPanel fields = new JPanel(new BorderLayout(0, 5));
		fields.add(new JLabel("Transfer engines (cache=host/studio 0|1/workgroup transfer 0|1|2,...;...):"), BorderLayout.NORTH);
		config.setEditable(editable);
		fields.add(config, BorderLayout.CENTER);
		add(fields, BorderLayout.NORTH);
		config.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		});
	}

	private void changed() {
		try {
			if (callback != null && !config.getText().equals(saved))
				callback.invoke(listener);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void addConfigChangeListener(Object listener, Method callback) {
		this.listener = listener;
		this.callback = callback;
	}

	public void setWorkgroupInfoString(String info) {
		saved = info == null ? "" : info;
		config.setText(saved);
	}

	public String getWorkgroupInfoString() {
		return config.getText().trim();
	}

	public String getTMClientWorkgroupInfoString() {
		return hosts(0);
	}

	public String getWorkgroupTransferSendersString() {
		return hosts(1);
	}

	public String getWorkgroupTransferReceiversString() {
		return hosts(2);
	}

	public String getPrimaryTMHost() {
		String all = hosts(0);
		return all.length() == 0 ? null : all.split(",")[0];
	}

	public void saveCurrentState() {
		saved = config.getText();
	}

	public void revertState() {
		config.setText(saved);
	}

	/** The engine hosts, comma separated: all (0), senders (1) or receivers (2). */
	private String hosts(int role) {
		List<String> hosts = new ArrayList<String>();
		WGInfo info = new WGInfo("", getWorkgroupInfoString());
		for (Iterator<String> it = info.cacheServerIterator(); it.hasNext();)
			for (TMInfo tm : info.getTMList(it.next()))
				if (!hosts.contains(tm.mHost) && (role == 0 || tm.mWGTransfer == 1 || (role == 2 && tm.mWGTransfer == 2)))
					hosts.add(tm.mHost);
		return String.join(",", hosts);
	}
}
