/*
 * Implemented by components registered with MediaSelectionMgr; the focus model reads their
 * selection and listens to their changes while they are active.
 */
package com.dratetro.application.event;

import javax.swing.event.ChangeListener;

public interface MediaSelectionSupport
{
	public MediaSelection getMediaSelection();
	
	public boolean isActive();
	
	public void addChangeListener(final ChangeListener l);
	
	public void removeChangeListener(final ChangeListener l);
}
