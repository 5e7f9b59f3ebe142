/*
 * Carries the selection that listeners receive in both phases of a selection change.
 */
package com.dratetro.application.event;

import java.util.EventObject;

/**
 * Event about a change of the media selection
 * 
 */
public class MediaSelectionEvent extends EventObject
{
	private final MediaSelection selection;
	
	public MediaSelectionEvent(final Object source, final MediaSelection selection)
    {
	    super(source);
	    // A missing selection is rejected; callers pass EMPTY_SELECTION instead.
	    if(selection == null) throw new NullPointerException("selection");
		this.selection = selection;
    }

	public MediaSelection getSelection()
	{
		return this.selection;
	}
}
