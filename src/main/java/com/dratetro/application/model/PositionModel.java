package com.dratetro.application.model;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A observable class which represents many positions. It's very similar to a
 * TimeLineModel but has less info about the bounds. Use change listener to get
 * notified about changes.
 * 
 */
public class PositionModel {
	private final EventListenerList listenerList = new EventListenerList();

	private long markIn = -1;

	private long markOut = -1;

	private long position = -1;
	
	/**
	 * Store status for following classes 
	 */
	private boolean shouldBeWritten = true;

	/**
	 * @return Returns the markIn.
	 */
	public long getMarkIn() {
		return markIn;
	}

	/**
	 * @param markIn
	 *            The markIn to set.
	 */
	public void setMarkIn(long markIn) {
		// Listeners are notified only on an actual change; setting the same value is silent.
		if (this.markIn != markIn) {
			this.markIn = markIn;
			fireUpdate(true);
		}
	}

	/**
	 * @return Returns the markOut.
	 */
	public long getMarkOut() {
		return markOut;
	}

	/**
	 * @param markOut
	 *            The markOut to set.
	 */
	public void setMarkOut(long markOut) {
		if (this.markOut != markOut) {
			this.markOut = markOut;
			fireUpdate(true);
		}
	}

	/**
	 * @return Returns the position.
	 */
	public long getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            The position to set.
	 */
	public void setPosition(long position) {
		if (this.position != position) {
			this.position = position;
			fireUpdate(false);
		}
	}

	private void fireUpdate(boolean markChanged) {
		// Writing is re-enabled automatically when a mark changes and both marks are set, that is
		// both are 0 or more; -1 means unset. A position change alone leaves it as it is.
		if (markChanged && !shouldBeWritten && markIn >= 0 && markOut >= 0) {
			shouldBeWritten = true;
		}
		// The event is created lazily and shared, so no object is allocated when there are no
		// listeners.
		ChangeEvent event = null;
		for (ChangeListener listener : listenerList
				.getListeners(ChangeListener.class)) {
			if (event == null) {
				event = new ChangeEvent(this);
			}
			listener.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Set whether the data should be preserved
	 */
	public void shouldBeWritten(boolean shouldBeWritten) {
		this.shouldBeWritten = shouldBeWritten;
	}

	public boolean shouldBeWritten() {
		return shouldBeWritten;
	}

}
