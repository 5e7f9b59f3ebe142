package com.dratetro.workgroup.framework.ui.login;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Asks which workgroup to work with: the host of its lookup service. The last choice is offered
 * again.
 */
public final class SelectWorkgroupDialog
{
	/**
	 * Shared with HostControlTabs, which edits the same preference.
	 */
	private static final String LAST_WORKGROUP = "lastWorkgroup";

	private final String workgroup;

	private SelectWorkgroupDialog(String workgroup)
	{
		this.workgroup = workgroup;
	}

	/** Shows the dialog; it is done when this returns. */
	public static SelectWorkgroupDialog showDialog()
	{
		Preferences preferences = Preferences.userNodeForPackage(SelectWorkgroupDialog.class);
		Object answer = JOptionPane.showInputDialog(null,
			GuiLocalization.getInstance().getString("com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog.Message"),
			GuiLocalization.getInstance().getString("com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog.Title"),
			JOptionPane.QUESTION_MESSAGE, null, null, preferences.get(LAST_WORKGROUP, ""));
		// Null when the dialog was cancelled. A blank answer also ends up as no workgroup and is
		// not stored, so the previous choice is offered again.
		String workgroup = answer == null ? null : answer.toString().trim();
		if (workgroup != null && workgroup.length() > 0)
			preferences.put(LAST_WORKGROUP, workgroup);
		return new SelectWorkgroupDialog(workgroup == null || workgroup.length() == 0 ? null : workgroup);
	}

	public boolean getWorkgroupSelected()
	{
		return workgroup != null;
	}

	/** The lookup host of the workgroup, or null. */
	public String getWorkgroup()
	{
		return workgroup;
	}
}
