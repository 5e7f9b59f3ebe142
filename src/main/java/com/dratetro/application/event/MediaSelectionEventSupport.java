/*
 * Keeps the MediaSelectionListener list and delivers both phases of a change. The two phases are
 * fired by separate calls, and no event is built when no listener is registered.
 */
package com.dratetro.application.event;

import com.dratetro.editor.ui.event.ModelEventSupport;

final class MediaSelectionEventSupport extends ModelEventSupport
{
	public MediaSelectionEventSupport(final Object source)
	{
		super(source);
	}

	public void addMediaSelectionListener(final MediaSelectionListener l)
	{
		listenerList.add(MediaSelectionListener.class, l);
	}

	public void removeMediaSelectionListener(final MediaSelectionListener l)
	{
		listenerList.remove(MediaSelectionListener.class, l);
	}

	public void fireWillChangeEvent(final MediaSelection selection)
	{
		// Created on the first listener only, then the same object is passed to every listener.
		MediaSelectionEvent event = null;
		for(final MediaSelectionListener l : listenerList.getListeners(MediaSelectionListener.class))
		{
			if(event == null)
				event = new MediaSelectionEvent(getSource(), selection);
			l.mediaWillChange(event);
		}
	}
	
	public void fireChangeEvent(final MediaSelection selection)
	{
		MediaSelectionEvent event = null;
		for(final MediaSelectionListener l : listenerList.getListeners(MediaSelectionListener.class))
		{
			if(event == null)
				event = new MediaSelectionEvent(getSource(), selection);
			l.mediaChanged(event);
		}
	}
}
