/*
 * Shows a modal dialog that asks for a host name and port, pre-filled from a given
 * ConnectionConfiguration, and returns a new configuration only when the user confirms.
 * getUrifromDialog finds the nearest enclosing Frame, builds the dialog, and blocks in setVisible
 * until one of the OK/Cancel listener methods disposes it; getUri then reads the fields. The
 * okPressed flag is set only by the OK handler and decides between returning a configuration and
 * returning null. HostDocument filters host input, and the spinner model bounds the port.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;

public class UriInputDialog extends JDialog implements OkCancelPanelListener {
	private static final int INSET = 10;
	private static final int INSET2 = 5;

	private final JTextField hostField = new JTextField(18);
	private final JSpinner portField = new JSpinner();
	private boolean okPressed = false;
	private static WeakReference ownerHint;

	public UriInputDialog(Frame owner, ConnectionConfiguration initConf) {
		super(owner);
		setModal(true);
		init();
		// The document is installed before setText so the initial host also passes the filter; a
		// stored host with other characters, or longer than 128, is refused and the field starts
		// empty.
		hostField.setDocument(new HostDocument());
		hostField.setText(initConf.getHost());
		// The spinner only allows ports 1025 to 65535 in steps of 1, seeded with the port from
		// initConf; a lower configured port is kept and allowed.
		SpinnerModel sm = new SpinnerNumberModel(initConf.getPort(), Math.min(initConf.getPort(), 1025), 65535, 1);
		portField.setModel(sm);
	}
		
	/**
	 * Accepts only input that keeps the host name within 1 to 128 letters, digits, '_', '.' or '-'.
	 */
	public class HostDocument extends PlainDocument {
		private String text = "";
		public HostDocument() { super(); }
		public void insertString(int offset, String txt, AttributeSet a) {
			try {
				// The new text is appended to the current content for the check rather than
				// inserted at offset; only the allowed characters and total length are tested, so
				// the position does not change the outcome. Example: with 128 characters present
				// any insert is refused, and "a b" is refused because of the space.
				text = getText(0, getLength());
				if ((text + txt).matches("[a-zA-Z0-9_.-]{1,128}")) {
					super.insertString(offset, txt, a);
				}
			} catch (Exception ex) {}
		}
	}


	
	public static ConnectionConfiguration getUrifromDialog(Component component, ConnectionConfiguration initConf) {
		
		Frame frame = getParentFrame(component);
		UriInputDialog dialog = new UriInputDialog(frame, initConf);
		// The dialog is modal, so this call returns only after OK or Cancel has disposed it, and
		// getUri then sees the final field values.
		dialog.setVisible(true);
		return dialog.getUri();
	}

	private static Frame getParentFrame(Component component) {
		Component p = component;
		while ((p = p.getParent()) != null && !(p instanceof Frame)) ;
		return (Frame)p;
	}

	private void init() {
		super.setTitle(GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.UriInputDialog.title"));
				
		getContentPane().setLayout(new BorderLayout());
		
		JPanel panel = new JPanel(new SpringLayout());
		panel.add(new JLabel(GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.UriInputDialog.label.host")));
		panel.add(hostField);
		panel.add(new JLabel(GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.UriInputDialog.label.port")));
		panel.add(portField);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, INSET));
		
		SpringUtilities.makeCompactGrid(panel, 2, 2, INSET, INSET, INSET, INSET2);		
		getContentPane().add(panel, BorderLayout.CENTER);

		OkCancelPanel okCancelPanel = new OkCancelPanel();
		okCancelPanel.addOkCancelPanelListener(this);
		
		JPanel okPanel = new JPanel(new BorderLayout());
		okPanel.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
		okPanel.add(new JPanel(), BorderLayout.CENTER);
		okPanel.add(okCancelPanel, BorderLayout.EAST);
		getContentPane().add(okPanel, BorderLayout.SOUTH);

		JLabel label = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
		label.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
		getContentPane().add(label, BorderLayout.WEST);
		
		
		// Packing first gives the dialog its final size before it is placed relative to the owner.
		pack();
		super.setResizable(false);
		DialogUtilities.setLocationRelativeTo(this, super.getOwner());		
	}
	
	public ConnectionConfiguration getUri() {
		if (okPressed) {
			String host = hostField.getText();
			// The spinner model is a SpinnerNumberModel seeded with an int, so its value is an
			// Integer.
			int port = (Integer)portField.getValue();
			if (host.length() > 0 && port > 0) {
				return new ConnectionConfiguration(host, port);
			}
		}
		return null;
	}

	public void okButtonPressed(OkCancelPanelEvent evt) {
		// A host shorter than two characters leaves the dialog open and okPressed false, so the
		// press has no effect.
		if (hostField.getText().length() > 1) {
			okPressed = true;
			dispose();
		}
	}

	public void cancelButtonPressed(OkCancelPanelEvent evt) {
		dispose();
	}
}
