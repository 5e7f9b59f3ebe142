package com.dratetro.workgroup.adminplugins.misettings;

import com.dratetro.workgroup.adminplugins.streamingserver.AbstractStreamingServerAndShareAction;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.TextFieldChangeListener;

/**
 * 
 * Action used to add a new server in a Table row
 */
class AddServerToMIConnectionTableAction extends AbstractStreamingServerAndShareAction
{
	/** Generated serial version identifier */
	private static final long serialVersionUID = 1L;
	
	
	/** Configuration panel where the table is */
	private MIAdminConfigPanel miAdminConfigPanel;
	/** Table with servers */
	private JTable miAdminConfigTable;

	/**
     * Constructor.
     * @param miAdminConfigPanel mi configuration panel where the table is.
     */
	AddServerToMIConnectionTableAction(MIAdminConfigPanel miAdminConfigPanel)
	{
	    super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.AddServerToMIConnectionTableAction.name"));
	    putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.AddServerToMIConnectionTableAction.description"));
	    
	    this.miAdminConfigPanel = miAdminConfigPanel;
	    this.miAdminConfigTable = miAdminConfigPanel.getConnectionURLTable();
	}
    
    
	/** 
	 * {@inheritDoc}
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
    public void actionPerformed(ActionEvent event)
	{
		// A cell still being edited is committed first so its value is not lost or left
		// half-edited when the modal dialog opens.
		if (this.miAdminConfigTable.isEditing())
			this.miAdminConfigTable.getCellEditor(this.miAdminConfigTable.getEditingRow(), this.miAdminConfigTable.getEditingColumn()).stopCellEditing();
		performAddServer();
	}

	/**
	 * Add a new server to the table.
	 */
	private void performAddServer()
	{
		// OK starts disabled and is only enabled by the text listener once the typed name passes
		// allowedNewValue.
		final OkCancelPanel okCancelPane = new OkCancelPanel();
		okCancelPane.setOkButtonEnabled(false);
		// The custom OkCancelPanel is the only option, so the pane's own buttons are replaced and
		// closing is driven by the panel's listener.
		final JOptionPane pane = new JOptionPane(
				
                AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.AddServerToMIConnectionTableAction.message"),
                 JOptionPane.QUESTION_MESSAGE,
                 JOptionPane.OK_CANCEL_OPTION,
                 null,
                 new Object[] { okCancelPane }, // pass our custom panel to the option pane
                 null);

        // Asking for input makes the pane create its own text field; a null selection list keeps
        // it a free text field rather than a combo box.
        pane.setWantsInput(true);

        pane.setSelectionValues(null);
        pane.setInitialSelectionValue(null);
		
		final JDialog dialog = pane.createDialog(this.miAdminConfigTable, AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.AddServerToMIConnectionTableAction.title"));
		pane.setInitialValue(null);
		
		// Now we need to grab a handle on the text view in order to add a change listener to it
		JTextField textField = (JTextField)findChildOfClass(pane, JTextField.class);
		if (textField != null)
		{
			new TextFieldChangeListener(textField) {
				@Override
				public void valueChanged(Object value)
				{
					// Each keystroke re-validates against the servers currently in the table, so a
					// name already present keeps OK disabled.
					if (allowedNewValue(miAdminConfigPanel.serversInTable(), value.toString()))
						okCancelPane.setOkButtonEnabled(true);
					else
						okCancelPane.setOkButtonEnabled(false);
				}
			};
				
			// Focus is requested once the dialog is shown, because focus requests on a component
			// that is not yet displayable have no effect.
			dialog.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e)
				{
					super.componentShown(e);
					textField.requestFocusInWindow();
				}
			});
		}
		
		okCancelPane.addOkCancelPanelListener(new OkCancelPanelListener() {

			public void okButtonPressed(OkCancelPanelEvent evt)
			{
				String serverName = textField.getText();
				// The name is stored trimmed, which matches the trimmed form used for the
				// duplicate check.
				miAdminConfigPanel.streamingServerAndShareAdded(serverName.trim());
				dialog.dispose();
			}

			public void cancelButtonPressed(OkCancelPanelEvent evt)
			{
				pane.setInputValue(null);
				dialog.dispose();
			}
			
		});
		// Modal display blocks here until one of the panel buttons disposes the dialog.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * Check whether a new path entry is allowed or not
	 * @param currentValues current values in the table.
	 * @param newValue new field.
	 * @return true if the new entry is allowed.
	 */
	private boolean allowedNewValue(List<String> currentValues, String newValue)
	{
		// Rules: not null, not blank, at most 256 characters untrimmed, not already in the table
		// after trimming, and matching the character pattern. Because the pattern forbids spaces,
		// a value with leading or trailing blanks fails even though it is compared trimmed.
		return (newValue != null) && !newValue.trim().equals("") && (newValue.length() <= 256) 
				&& !currentValues.contains(newValue.trim()) && (validateServerPath(newValue));
	}

	/**
	 * Check if the server path entered by user contains only allowed characters.
	 * @param path entered by user.
	 * @return true if the path is valid.
	 */
	private static boolean validateServerPath(String path)
	{
		// Letters, digits, '-', '_' and '.' only; the star also matches the empty string, so
		// emptiness is rejected by the blank check instead.
		String URL_REGEX_PATTERN = "([a-zA-Z0-9\\-_.]*)";
		return Pattern.matches(URL_REGEX_PATTERN, path);
	}
}
