/*
 * Adds a server connection entry to the phonetic service configuration. actionPerformed commits
 * any pending table edit and asks UriInputDialog for a new entry. A non-null result starts a
 * worker. The worker fetches the current configuration, appends the entry unless an equal one is
 * already listed, stores the configuration and then refreshes the panel. Any failure is wrapped in
 * CommandFailedException before the worker's own handling.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class AddUriAction extends AbstractPhoneticServiceConfigurationAction {
	private PhoneticServicePropertyPanel phoneticServicePropertyPanel;

	private JTable phoneticServicePropertiesTable;

	AddUriAction(PhoneticServicePropertyPanel panel) {
		super(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.AddUriAction.name"));
		putValue(
				SHORT_DESCRIPTION,
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.AddUriAction.description"));

		this.phoneticServicePropertyPanel = panel;
		this.phoneticServicePropertiesTable = panel.getPhoneticServicePropertiesTable();
	}

	public void actionPerformed(ActionEvent event) {
		if (phoneticServicePropertiesTable.isEditing()) {
			phoneticServicePropertiesTable
					.getCellEditor(
							phoneticServicePropertiesTable.getEditingRow(),
							phoneticServicePropertiesTable.getEditingColumn())
					.stopCellEditing();
		}

		// The dialog starts from a ConnectionConfiguration built from an empty string and 1025; a
		// null return counts as cancel and sends nothing.
		ConnectionConfiguration uri = UriInputDialog.getUrifromDialog(
				phoneticServicePropertyPanel,
				new ConnectionConfiguration("", 1025));
		if (uri != null) {
			registerPhoneticServiceProperty(uri);
		}
	}


	private void registerPhoneticServiceProperty(final ConnectionConfiguration uri) {
		// construct performs the get and set commands, and finished then applies the returned
		// configuration to the panel.
		new AvidSwingWorker<PhoneticIntegrationServiceConfiguration>() {
			@Override
			public PhoneticIntegrationServiceConfiguration construct() throws Exception {

				PhoneticIntegrationServiceConfiguration property = runGetCommand();

				//check if it already exists
				if (property.getServerConnectionConfigurations().contains(uri)) {
					return null;
				}

				// The fetched list is changed in place and the whole configuration is sent back,
				// so every other setting is stored again with the value just fetched.
				property.getServerConnectionConfigurations().add(uri);

				runSetCommand(property);
				return property;
			}

			@Override
			public void finished() {
				PhoneticIntegrationServiceConfiguration newProperty = get();
				if (newProperty != null) {
					phoneticServicePropertyPanel.updateUI(newProperty);
				}
			}

			@Override
			protected void handleException(Throwable ex) {
				// Failures are rewrapped as CommandFailedException, keeping the original message
				// and cause, before the base handling runs.
				super.handleException(new CommandFailedException(ex
						.getLocalizedMessage(), ex));
			}
		}.start();
	}
}
