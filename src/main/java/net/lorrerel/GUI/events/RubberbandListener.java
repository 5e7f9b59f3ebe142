package net.lorrerel.GUI.events;

import java.util.EventListener;

/**
 * Listener for the rubber-band stretch; only anchorSet can veto.
 */
public interface RubberbandListener extends EventListener {

	/**
	 * Called when the user has pressed the mouse and the anchor point is set.
	 * A call to the method does not mean that a stretch has begun.
	 *
	 * @param	event	The corresponding event
	 * @exception	StretchVetoException if the stretch should not be started
	 */
	public void anchorSet(RubberbandEvent event) throws StretchVetoException;

	/**
	 * Called when the user has moved the mouse while the button was pressed and this resulted
	 * in a stretch of the rubber-band.
	 *
	 * @param 	event	The corresponding event
	 */
	public void stretched(RubberbandEvent event);

	/**
	 * Called when the user has finished stretching (i.e. the mouse button has been released).
	 *
	 * @param 	event	The corresponding event
	 */
	public void stretchEnded(RubberbandEvent event);
}
