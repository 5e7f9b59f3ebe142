/*
 * Admin task that contributes the phonetic service configuration screen. It supplies the display
 * name and description from localization and the icon from the admin resources. It is offered only
 * while the administration model reports phonetic search capability. createScreen builds an inner
 * screen that wraps a PhoneticServicePropertyPanel. Each updateView records the project, loads the
 * configuration in a worker and pushes the result into the panel, then hands the project to the
 * panel so its actions run against it.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.phonetic.GetPhoneticIntegrationServiceConfigurationCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public class PhoneticServiceConfigPlugin  implements VetoableAdminTask  {

	public String getDisplayName() {
		return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.DisplayName");
	}

	public String getShortDescription() {
		return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.PhoneticServiceConfigPlugin.ShortDescription");
	}

	public Icon getLargeIcon() {
		return AdminResources.getIcon("admin.ICON_SERVER_INFO");
	}

	public Component createScreen() throws CommandFailedException {
		return new PhoneticServiceConfigScreen();
	}

	/**
	 * Without PHONETIC_SEARCH_CAPABLE this returns false, which gates the task on what the
	 * connected server reports.
	 */
	public boolean isValid() {
		return AdministrationModel.getInstance().hasCapability(CapabilityType.PHONETIC_SEARCH_CAPABLE);
	}


	/**
	 * Holds the project most recently passed to updateView; getSettings reads that field, so
	 * checkProject has to store it before the worker starts.
	 */
	private class PhoneticServiceConfigScreen extends AbstractProjectScreen
	{
		private ProjectNode project = null;

		private PhoneticServicePropertyPanel configPanel = null;

		public PhoneticServiceConfigScreen() {
			configPanel = new PhoneticServicePropertyPanel();
			setView(configPanel);
		}

		@Override
		public boolean useDefaultProject() {
			return true;
		}

		@Override
		public void updateView(ProjectNode project) {
			// A null project is still stored, but the method then returns early, so the panel
			// keeps its old values and its old project.
			if (!checkProject(project)) {
				return;
			}

			new AvidSwingWorker<PhoneticIntegrationServiceConfiguration>()
			{
				@Override
				public PhoneticIntegrationServiceConfiguration construct() throws Exception
				{
					// Runs in the worker and uses the project field that checkProject just set.
					return getSettings();
				}

				@Override
				public void finished() {
					PhoneticIntegrationServiceConfiguration phoneticServiceProperties = get();
					// A null result leaves the panel's current values in place.
					if (phoneticServiceProperties != null)
					{
						configPanel.updateUI(phoneticServiceProperties);
					}
				}
			}.start();

			// This runs straight after the worker is started, without waiting for it, so the
			// panel's project changes before its values are refreshed.
			configPanel.setProject(project);
		}

		private PhoneticIntegrationServiceConfiguration getSettings() throws CommandFailedException, OperationVetoException {
			GetPhoneticIntegrationServiceConfigurationCommand cmd = GetPhoneticIntegrationServiceConfigurationCommand.create();
			return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
		}

		/**
		 * Stores the argument even when it is null, and returns whether it can be used.
		 */
		private boolean checkProject(ProjectNode project)
		{
			this.project = project;
			if (project == null) {
				return false;
			}
			return true;
		}

	}
}
