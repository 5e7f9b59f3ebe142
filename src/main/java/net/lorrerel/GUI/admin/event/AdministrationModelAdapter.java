package net.lorrerel.GUI.admin.event;

import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Adapter implementation of the administration model listener interface.
 * @see AdministrationModelListener
 * @see AdminMenuItem
 * */
public abstract class AdministrationModelAdapter implements AdministrationModelListener{
	/**
	 * Invoked if the connection property of the current {@link AdminMenuItem}
	 * object changed.
	 * */
	public void connectionChanged(AdministrationEvent evt){}
	/**
	 * Invoked if a project has been connected to the administrator task
	 * frame
	 * */
	public void projectConnected(ProjectNode project, AdminMenuItem task){}
	/**
	 * Invoked if a project has been disconnected to the administrator task
	 * frame
	 * */
	public void projectDisconnected(ProjectNode project, AdminMenuItem task){}
}
