/*
 * Checks that a workspace enumeration turns a stored name missing from its items into the shared
 * not-available property value.
 */
package com.dratetro.workgroup.gui.admin.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;

/** Panels of the admin client's application database settings (Settings > Application defaults). */
public class ApplicationDatabaseSettingsTest {

	@Test
	public void storedWorkspaceNoLongerListedShowsNotAvailable() {
		WorkspaceValueEnumeration workspaces = new WorkspaceValueEnumeration() {
			{
				setItems(new String[] {"Media 1"});
			}
		};
		// With only Media 1 listed, Media 2 must map to NOT_AVAILABLE.
		assertEquals(SettingsPropertyItem.NOT_AVAILABLE.getValue(), workspaces.toPropertyValue("Media 2").getValue());
	}
}
