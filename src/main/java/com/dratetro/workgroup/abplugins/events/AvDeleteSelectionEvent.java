/*
 * Callback that a delete selection model calls, passing itself, after each change.
 */
package com.dratetro.workgroup.abplugins.events;

import java.util.EventListener;

public interface AvDeleteSelectionEvent extends EventListener
{
	
	public void selectionChanged(Object source);
	
}
