package net.lorrerel.GUI.admin.event;

import java.util.EventListener;

import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Listener for changes of the administration model: connection changes
 * and projects connected to or disconnected from an administrator task.
 * */
public interface AdministrationModelListener extends EventListener{
	/**
	 * Invoked if the connection property of the current {@link AdminMenuItem}
	 * object changed.
	 * */
	public void connectionChanged(AdministrationEvent evt);
	/**
	 * Invoked if a project has been connected to an administrator task
	 * frame
	 * */
	public void projectConnected(ProjectNode project, AdminMenuItem task);
	/**
	 * Invoked if a project has been disconnected to the administrator task
	 * frame
	 * */
	public void projectDisconnected(ProjectNode project, AdminMenuItem task);
}
