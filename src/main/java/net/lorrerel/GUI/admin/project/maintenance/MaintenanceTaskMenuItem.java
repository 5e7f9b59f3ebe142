package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Component;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.Named;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.JXDK.connection.CapabilityType;


/**
 * This menu item triggers a maintenance task on the currently open database
 * subclass to implement getName and getDisplayName, and if required vetoTask (which checks if currently in a valid state) and createScreen
 * 
 * Required for subclass to instantiate the correct subclass of a MaintenanceTaskController
 */
public abstract class MaintenanceTaskMenuItem extends AbstractAdminMenuItem implements Named, VetoableAdminTask {

	protected MaintenanceTaskMenuItem(String title) {
		super(title);
	}
	
	public abstract String getName();
	public abstract String getDisplayName();

	
	/**
	 * Returns no screen by default.
	 */
	public Component createScreen() {
		// A null result means the task needs no options component in its dialog.
		return null;
	}
	
	public abstract MaintenanceTaskController createController(
			MaintenanceScreen screen);
	
	/**
	 * Checks for EXCLUSIVE_ACCESS_CAPABLE as there is no point in viewing these tasks if the database does not support it
	 */
	public boolean isValid() {
		// The item is offered only when the open database reports EXCLUSIVE_ACCESS_CAPABLE.
		return AdministrationModel.getInstance().hasCapability(
				 CapabilityType.EXCLUSIVE_ACCESS_CAPABLE);

	}
	
	
}
