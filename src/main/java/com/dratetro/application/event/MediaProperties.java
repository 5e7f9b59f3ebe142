/*
 * Holds locator visibility and the previous player state as bound properties. Each setter fires a
 * PropertyChangeEvent only when the value really changes, so an equal value fires nothing.
 */
package com.dratetro.application.event;

import com.dratetro.application.EditorApplication;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MediaProperties
{
	private final PropertyChangeSupport support;

    private boolean locatorVisible;

    private int prevPlayerState;
    
    public MediaProperties()
    {
    	support = new PropertyChangeSupport(this);
    	// Starts from the application's locator setting at construction time.
    	locatorVisible = EditorApplication.getInstance().isLocatorsVisible();
    	// 0 is also the state that MediaSelectionMgr.refresh passes when no player is initialized.
    	prevPlayerState = 0;
    }

    public void setLocatorVisible(final boolean locatorVisible)
    {
        if(this.locatorVisible != locatorVisible)
        {
            this.locatorVisible = locatorVisible;
            // Inside this branch the old value is always the opposite of the new one, so the old
            // value is passed as !locatorVisible.
            support.firePropertyChange("locatorVisible",!locatorVisible,locatorVisible);
        }
    }

    public boolean isLocatorVisible()
    {
        return this.locatorVisible;
    }

    public void setPrevPlayerState(final int prevPlayerState)
    {
		// Read before the overwrite, so the event carries the old state and the new one, for
		// example 0 then 2.
		final int oldState = this.prevPlayerState;
    	if(oldState != prevPlayerState)
        {
            this.prevPlayerState = prevPlayerState;
            support.firePropertyChange("prevPlayerState",oldState,prevPlayerState);
        }
    }

    public int getPrevPlayerState()
    {
        return this.prevPlayerState;
    }

    public void addPropertyChangeListener(final PropertyChangeListener l)
    {
        support.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(final PropertyChangeListener l)
    {
        support.removePropertyChangeListener(l);
    }
}
