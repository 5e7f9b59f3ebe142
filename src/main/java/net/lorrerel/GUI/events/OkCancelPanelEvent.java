package net.lorrerel.GUI.events;

import java.util.EventObject;

/**
 * An <code>OkCancelPanelEvent</code> is thrown when the ok button or the cancel button in a OkCancelPanel
 * is clicked.
 *
 */
public class OkCancelPanelEvent extends EventObject
{
    /** 
     * Creates a new instance of OkCancelPanelEvent.
	 * @param 	source	The object that thows the Event
     */
    public OkCancelPanelEvent(Object source)
    {
        // Carries only the source panel; the listener method that is called tells whether OK or
        // cancel was pressed.
        super(source);
    }
}
