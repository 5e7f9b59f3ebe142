/*
 * Removes the selected server URI entry from the phonetic service configuration after the user
 * confirms. actionPerformed ends any cell editing, reads the selection from the panel and opens a
 * modal Ok/Cancel dialog. On Ok, a background worker takes the configuration returned by
 * runGetCommand, removes the entry, writes the configuration back with runSetCommand, and then
 * passes it to the panel's updateUI so the table and fields refresh.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class RemoveUriAction extends AbstractPhoneticServiceConfigurationAction {
	private PhoneticServicePropertyPanel phoneticServicePropertyPanel;
	private JTable phoneticServicePropertiesTable;
	
	
	RemoveUriAction(PhoneticServicePropertyPanel phoneticServicePropertyPanel) {
		super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.RemoveUriAction.name"));
		
		putValue(Action.SHORT_DESCRIPTION,
				AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.RemoveUriAction.description"));
		this.phoneticServicePropertyPanel = phoneticServicePropertyPanel;
		// The panel must create its table before this constructor runs, because the reference is
		// cached here.
		this.phoneticServicePropertiesTable = phoneticServicePropertyPanel.getPhoneticServicePropertiesTable();
	}
	
	public void actionPerformed(ActionEvent event) {
		if (phoneticServicePropertiesTable.isEditing()){
			// we have to care of editing state of the table cell, otherwise the
			// "old" value of the edited
			// property key in the table cell will override the current table
			// model.
			phoneticServicePropertiesTable.getCellEditor(phoneticServicePropertiesTable.getEditingRow(),
					phoneticServicePropertiesTable.getEditingColumn()).stopCellEditing();
		}
		ConnectionConfiguration selectedURI = phoneticServicePropertyPanel.getSelectedURI();
		if (selectedURI != null) {
			performRemovePhoneticServiceProperty(selectedURI);
		} else {
			// The panel enables this action only while a row is selected, so this branch is
			// reached only if the selection and the current configuration disagree.
			throw new IllegalStateException("Can not remove phonetic service property, nothing is selected.");
		}
	}

	private void performRemovePhoneticServiceProperty(final ConnectionConfiguration selectedURI) {
		OkCancelPanel okCancelPane = new OkCancelPanel();
		// The OkCancelPanel is the pane's only option component, so its listener, not the pane's
		// YES/NO buttons, decides how the dialog closes.
		final JOptionPane pane = new JOptionPane(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.RemoveUriAction.dialog.message"),
				JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, new Object[] { okCancelPane }, null);
		pane.setWantsInput(false);
		final JDialog dialog = pane.createDialog(phoneticServicePropertiesTable, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.RemoveUriAction.dialog.title"));
		okCancelPane.addOkCancelPanelListener(new OkCancelPanelListener() {
			public void okButtonPressed(OkCancelPanelEvent evt) {
				removePhoneticServiceProperty(selectedURI);
				dialog.dispose();
			}

			public void cancelButtonPressed(OkCancelPanelEvent evt) {
				pane.setInputValue(null);
				dialog.dispose();
			}
		});

		// Being modal, setVisible blocks until one of the listener methods disposes the dialog.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	private void removePhoneticServiceProperty(final ConnectionConfiguration selectedURI) {
			new AvidSwingWorker<PhoneticIntegrationServiceConfiguration>() {
				@Override
				public PhoneticIntegrationServiceConfiguration construct() throws Exception {
					// Works on a freshly fetched configuration rather than the panel's copy, so
					// removal relies on remove matching the panel's entry against the fetched
					// list.
					PhoneticIntegrationServiceConfiguration property = runGetCommand();
					property.getServerConnectionConfigurations().remove(selectedURI);
					runSetCommand(property);
					return property;
				}

				@Override
				public void finished() {
					PhoneticIntegrationServiceConfiguration removedProperty = get();
					if (removedProperty != null) {
						phoneticServicePropertyPanel.updateUI(removedProperty);
						phoneticServicePropertyPanel.updateUI();
					}
				}

				@Override
				protected void handleException(Throwable ex) {
					// Wraps the failure in a CommandFailedException, keeping its message and
					// cause, before the superclass handles it.
					super.handleException(new CommandFailedException(ex.getLocalizedMessage(), ex));
				}
			}.start();
	}
}
