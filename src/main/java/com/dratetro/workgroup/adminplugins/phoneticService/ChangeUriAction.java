/*
 * Replaces the selected server connection entry of the phonetic service configuration with an
 * edited one. actionPerformed commits any pending table edit, then opens UriInputDialog prefilled
 * with the panel's selected entry. If the user confirms, a worker fetches the configuration,
 * removes the old entry, adds the new one unless it is already listed, stores the result and
 * refreshes the panel. An entry the user leaves unchanged produces no set command.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class ChangeUriAction extends AbstractPhoneticServiceConfigurationAction {

	private PhoneticServicePropertyPanel phoneticServicePropertyPanel;

	private JTable phoneticServicePropertiesTable;

	ChangeUriAction(PhoneticServicePropertyPanel phoneticServicePropertyPanel) {
		super(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.ChangeUriAction.name"));
		putValue(
				SHORT_DESCRIPTION,
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.ChangeUriAction.description"));

		this.phoneticServicePropertyPanel = phoneticServicePropertyPanel;
		this.phoneticServicePropertiesTable = phoneticServicePropertyPanel
				.getPhoneticServicePropertiesTable();
	}

	public void actionPerformed(ActionEvent event) {
		if (this.phoneticServicePropertiesTable.isEditing()) {
			phoneticServicePropertiesTable
					.getCellEditor(
							phoneticServicePropertiesTable.getEditingRow(),
							phoneticServicePropertiesTable.getEditingColumn())
					.stopCellEditing();
		}

		// The selection is captured before the dialog opens, so the entry removed later is the one
		// the user started editing.
		final ConnectionConfiguration oldValueURI = phoneticServicePropertyPanel.getSelectedURI();

		final ConnectionConfiguration newConf = UriInputDialog
				.getUrifromDialog(this.phoneticServicePropertyPanel, oldValueURI);
		if (newConf != null) {
			renamePhoneticServiceProperty(oldValueURI, newConf);
		}
	}

	private void renamePhoneticServiceProperty(final ConnectionConfiguration oldUri, final ConnectionConfiguration newUri) {
		new AvidSwingWorker<PhoneticIntegrationServiceConfiguration>() {
			@Override
			public PhoneticIntegrationServiceConfiguration construct() throws Exception {
				// The get command runs before the equality check, so an unchanged entry still
				// costs one fetch but never a set.
				PhoneticIntegrationServiceConfiguration property = runGetCommand();

				// Equal old and new entries return null, so finished skips the refresh.
				if (oldUri.equals(newUri)) {
					return null;
				}

				// remove matches by equality; if the old entry is not in the fetched list, nothing
				// is removed and the new entry is still added.
				property.getServerConnectionConfigurations().remove(oldUri);

				// If the new value already exists it is not added twice; the list without the old
				// entry is sent either way, so the server matches the refreshed panel.
				if (!property.getServerConnectionConfigurations().contains(newUri)) {
					property.getServerConnectionConfigurations().add(newUri);
				}

				runSetCommand(property);

				return property;
			}

			@Override
			public void finished() {
				PhoneticIntegrationServiceConfiguration newProperties = get();
				if (newProperties != null) {
					phoneticServicePropertyPanel.updateUI(newProperties);
				}
			}

			@Override
			protected void handleException(Throwable ex) {
				// Failures are rewrapped as CommandFailedException with the original message and
				// cause before the base handling runs.
				super.handleException(new CommandFailedException(ex
						.getLocalizedMessage(), ex));
			}
		}.start();
	}

}
