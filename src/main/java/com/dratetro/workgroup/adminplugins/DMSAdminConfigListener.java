/*
 * Callback that receives the panel's three entered texts and returns true when the panel should
 * disable Apply.
 */
package com.dratetro.workgroup.adminplugins;

public interface DMSAdminConfigListener {
	public boolean onNewHostname(String newHostname, String IDShostName, String IDSport);

}
