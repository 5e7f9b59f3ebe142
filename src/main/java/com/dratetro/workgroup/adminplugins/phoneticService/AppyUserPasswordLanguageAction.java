/*
 * Applies the user name, password and language entered in the property panel to the phonetic
 * service configuration. The constructor caches the three editors from the panel. Each
 * actionPerformed reads their current values. A worker then fetches the configuration, overwrites
 * those three fields, stores it and refreshes the panel with the stored object. Server connection
 * entries and other settings go back exactly as fetched.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class AppyUserPasswordLanguageAction extends
AbstractPhoneticServiceConfigurationAction {

	private PhoneticServicePropertyPanel phoneticServicePropertyPanel;

	/**
	 * These editors belong to the panel and are read again on every action, so the values applied
	 * are whatever is typed at that moment.
	 */
	JTextField user;
	JPasswordField pass;
	JComboBox language;

	AppyUserPasswordLanguageAction(PhoneticServicePropertyPanel panel) {
		super(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.ApplyUserPassLangAction.name"));
		putValue(
				SHORT_DESCRIPTION,
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.ApplyUserPassLangAction.description"));

		this.phoneticServicePropertyPanel = panel;
		user = this.phoneticServicePropertyPanel.getUserEdit();
		pass = this.phoneticServicePropertyPanel.getPassEdit();
		language = this.phoneticServicePropertyPanel.getLangCombobox();
	}

	public void actionPerformed(ActionEvent event) {
		String newUser = user.getText();
		// getPassword returns a char array; it becomes a String here because that is the type
		// passed on to setPassword.
		String newPass = new String(pass.getPassword());
		// The language stays empty unless the combo's selection is a String; a null selection or
		// an object of another type sends an empty language.
		String newLanguage = "";

		if ((language.getSelectedItem()) instanceof String) {
			newLanguage = language.getSelectedItem().toString();
		}

		registerPhoneticServiceProperty(newUser, newPass, newLanguage);
	}

	private void registerPhoneticServiceProperty(final String newUser, final String newPass, final String newLanguage) {
		new AvidSwingWorker<PhoneticIntegrationServiceConfiguration>() {
			@Override
			public PhoneticIntegrationServiceConfiguration construct() throws Exception {

				// If any value is null, no command runs and null is returned, so finished does not
				// touch the panel.
				if (newUser != null && newPass != null && newLanguage != null) {
					PhoneticIntegrationServiceConfiguration property = runGetCommand();

					// Only these three fields change on the fetched object before it is sent back
					// with the set command.
					property.setUserName(newUser);
					property.setPassword(newPass);
					property.setLanguage(newLanguage);

					runSetCommand(property);
					return property;
				}
				return null;
			}

			@Override
			public void finished() {
				PhoneticIntegrationServiceConfiguration property = get();
				if (property != null) {
					phoneticServicePropertyPanel.updateUI(property);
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
