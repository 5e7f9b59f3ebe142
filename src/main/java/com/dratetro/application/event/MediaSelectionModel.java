package com.dratetro.application.event;

/**
 * MediaSelection models hold the current selection and
 * inform about selection related changes.
 * 
 * It is a two-phase model where you get first the notification that
 * something is coming up and later the event which informs you what has changed.
 * <p>
 * This interface must be implemented for each selection slot of the application.
 *
 *
 */
interface MediaSelectionModel
{
	/** Notifiy listener about changes. */
	public void addMediaSelectionListener(final MediaSelectionListener l);
	/**
	 * Removes a listener added with addMediaSelectionListener.
	 */
	public void removeMediaSelectionListener(final MediaSelectionListener l);
	
	/** Current selection. */
	public MediaSelection getSelection();
	
	/** Mutator. */
	public interface Mutable extends MediaSelectionModel
	{
		/** Set the selection. */
		public void setSelection(final MediaSelection selection);
	}
}
