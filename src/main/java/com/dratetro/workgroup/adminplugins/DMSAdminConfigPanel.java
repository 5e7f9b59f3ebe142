/*
 * Swing panel with host name, IDS host name and IDS port fields and an Apply button that passes
 * the entered texts to a DMSAdminConfigListener. Setting any field from code disables Apply;
 * giving any field focus enables Apply and makes it the root pane's default button. Pressing Apply
 * reads the three texts on the event thread, calls onNewHostname in a background worker, and when
 * that returns true moves focus past the button and disables it again.
 */
package com.dratetro.workgroup.adminplugins;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;

/*
 *  Displays the DMS host name and the delivery receiver host and port
 */
public class DMSAdminConfigPanel extends javax.swing.JPanel {

	/**
	 * When null, pressing Apply does nothing.
	 */
	private DMSAdminConfigListener mListener = null;
	
	/** Creates new form DMSAdminConfigPanel */
	public DMSAdminConfigPanel(DMSAdminConfigListener listener) {
		mListener = listener;
		initComponents();
	}
	
	/**
	 * Sets the label text as well as the field value; this and the other two setters disable
	 * Apply, so it stays off until a field gains focus.
	 */
	public void setHostName(String nameLabel, String name) {
		lblHostname.setText(nameLabel);
		txtHostName.setText(name);
		
		btnApply.setEnabled(false);
	}
	
	public void setIDSHostName (String name) {
		txtIDSHostName.setText(name);

		btnApply.setEnabled(false);
	}
	
	public void setIDSPort (String name) {
		txtIDSPort.setText(name);

		btnApply.setEnabled(false);
	}

	/**
	 * Builds the top area, a BoxLayout wrapper holding a GridBagLayout of label and field rows,
	 * and places the Apply button at the bottom.
	 */
	private void initComponents() {

		panelCmdButtons = new JPanel();

		setLayout(new java.awt.BorderLayout());

		setMinimumSize(new java.awt.Dimension(200, 30));
		
		JPanel wholePanel = new JPanel ();
		wholePanel.setLayout(new javax.swing.BoxLayout(wholePanel, BoxLayout.Y_AXIS));
		
		/*
		 * create a panel for the widgets
		 */
		JPanel wgPanel = new JPanel (new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// One constraints object is reused for every row: only gridy changes, and gridx keeps its
		// RELATIVE default, so each label and its field sit side by side.
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy = 0;
		gc.insets = new Insets (3, 3, 2, 2);
		lblHostname = new javax.swing.JLabel(AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.HostLabel"));
		wgPanel.add (lblHostname, gc);
		
		txtHostName = new javax.swing.JTextField();
		// The component name gives each field a fixed identifier that does not depend on the
		// localized label text.
		txtHostName.setName(DMS_HOST);
		txtHostName.setMinimumSize(new java.awt.Dimension(140, 25));
		txtHostName.setPreferredSize(new java.awt.Dimension(140, 25));
		// Focus alone enables Apply, so even a field focused without any edit enables it.
		txtHostName.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				txtHostNameFocusGained(evt);
			}
		});
		wgPanel.add (txtHostName, gc);
		
		gc.gridy = 1;
		wgPanel.add (new javax.swing.JLabel(AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.IDSHostLabel")), gc);
		
		txtIDSHostName = new javax.swing.JTextField();
		txtIDSHostName.setName(DELIVERY_RECEIVER_HOST);
		txtIDSHostName.setMinimumSize(new java.awt.Dimension(140, 25));
		txtIDSHostName.setPreferredSize(new java.awt.Dimension(140, 25));
		txtIDSHostName.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				txtIDSHostNameFocusGained(evt);
			}
		});
		wgPanel.add (txtIDSHostName, gc);

		gc.gridy = 2;
		wgPanel.add (new javax.swing.JLabel(AdminLocalization.getInstance()
				.getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.IDSPortLabel")), gc);


		txtIDSPort = new javax.swing.JTextField();
		txtIDSPort.setName(DELIVERY_RECEIVER_PORT);
		txtIDSPort.setMinimumSize(new java.awt.Dimension(140, 25));
		txtIDSPort.setPreferredSize(new java.awt.Dimension(140, 25));
		txtIDSPort.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				txtIDSPortFocusGained(evt);
			}
		});
		wgPanel.add (txtIDSPort, gc);
		
		wholePanel.add (wgPanel);
		
		add (wholePanel, BorderLayout.PAGE_START);
		
		
		/*
		 * Apply button
		 */
		btnApply = new javax.swing.JButton();
		btnApply.setName(APPLY_BUTTON1);
		btnApply.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.Apply"));
		btnApply.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.ApplyTooltip"));
		btnApply.setEnabled(false);
		btnApply.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnApplyActionPerformed(evt);
			}
		});
		panelCmdButtons.add(btnApply);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

		add(panelCmdButtons, java.awt.BorderLayout.PAGE_END);
	}

	/**
	 * As the default button, Apply is also triggered by Enter from any of the fields.
	 */
	private void txtHostNameFocusGained(java.awt.event.FocusEvent evt) {
		btnApply.setEnabled(true);

		// Make this button the default button
		getRootPane().setDefaultButton(btnApply);
	}
	
	private void txtIDSHostNameFocusGained(java.awt.event.FocusEvent evt) {
		btnApply.setEnabled(true);

		// Make this button the default button
		getRootPane().setDefaultButton(btnApply);
	}

	private void txtIDSPortFocusGained(java.awt.event.FocusEvent evt) {
		btnApply.setEnabled(true);

		// Make this button the default button
		getRootPane().setDefaultButton(btnApply);
	}

	private void btnApplyActionPerformed(java.awt.event.ActionEvent evt) { 
		// Pass the new values on to the listener
		if (mListener == null)
			return;
		
		// The texts are read here, on the event thread, because construct runs in the worker and
		// should not touch Swing components.
		final String hostName = txtHostName.getText();
		final String IDShostName = txtIDSHostName.getText();
		final String IDSport = txtIDSPort.getText();
			
		new AvidSwingWorker<Boolean> () {
			@Override
			public Boolean construct() throws Exception {
				return mListener.onNewHostname(hostName, IDShostName, IDSport);
			}
			@Override
			public void finished() {
				// get() is the listener's answer; on false Apply stays enabled for another
				// attempt.
				if (get().booleanValue() == true) {
					// Focus moves to the component after the button before the button is disabled.
					KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(btnApply);
					btnApply.setEnabled(false);
				}
			}}.start();
		
		// Trying to send focus somewhere if this was successful	
		// no further pressing of the button makes sense now.
	}

	protected javax.swing.JPanel panelCmdButtons;
	protected javax.swing.JPanel panelCtls;
	private javax.swing.JButton btnApply;
	private javax.swing.JLabel lblHostname;
	private javax.swing.JLabel lblIDSHostname;
	protected javax.swing.JTextField txtHostName;
	protected javax.swing.JTextField txtIDSHostName;
	protected javax.swing.JTextField txtIDSPort;
	
	/**
	 * Component names assigned via setName to the three fields and the Apply button.
	 */
	static final String DMS_HOST = "DMSHostname";
	static final String DELIVERY_RECEIVER_HOST = "DeliveryReceiverHost";
	static final String DELIVERY_RECEIVER_PORT = "DeliveryReceiverPort";
	static final String APPLY_BUTTON1 = "ApplyButton 1";
}
