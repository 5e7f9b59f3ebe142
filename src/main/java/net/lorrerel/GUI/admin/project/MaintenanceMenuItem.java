/*
 * Supplies the admin menu entry for project maintenance: its icon, localized name and description,
 * and a MaintenanceScreen built with this item. isValid reports the item as usable only when the
 * administration model has the exclusive-access capability.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.project.maintenance.MaintenanceScreen;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.connection.CapabilityType;

/**the menu item for project maintenance functionalities*/
public class MaintenanceMenuItem extends AbstractAdminMenuItem implements VetoableAdminTask {

	public MaintenanceMenuItem() {
		// Passes a null title; getDisplayName returns the localized name regardless of the title.
		this(null);
	}

	public MaintenanceMenuItem(String title) {
		super(title);
	}

	@Override
	public Icon getLargeIcon() {
		return AdminResources.getIcon("admin.ICON_PROJECT_MAINTENANCE");
	}

	@Override
	public String getDisplayName() {
		return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceMenuItem.MenuString");
	}

	@Override
	public String getShortDescription() {
		return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceMenuItem.Description");
	}

	public Component createScreen() {
		return new MaintenanceScreen(this);
	}

	/* @see net.lorrerel.GUI.admin.VetoableAdminTask#isValid() */
	public boolean isValid() {
		// Reads the shared AdministrationModel singleton, so the answer changes whenever the
		// model's capabilities do.
		return AdministrationModel.getInstance().hasCapability(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE);
	}
}
