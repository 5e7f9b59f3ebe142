package net.lorrerel.GUI.admin.event;

import net.lorrerel.GUI.admin.AdminMenuItem;

/**
 * Listener interface notified when an administration task is opened or closed.
 * @see net.lorrerel.GUI.admin.AdminMenuItem
 * */
public interface AdminTaskListener {
	/**
	 * invoked when this administration task is opened
	 * */
	public void taskOpened(AdminMenuItem task);
	/**
	 * invoked when this administration task is closed.
	 * */
	public void taskClosed(AdminMenuItem task);
}
