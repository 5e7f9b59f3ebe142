package net.lorrerel.GUI.events;

import java.util.EventListener;

/**
 * The <Code>OkCancelPanelListener</Code> is used to notify interested 
 * parties that the ok or cancel button has been pressed.
 *
 */
public interface OkCancelPanelListener extends EventListener
{
    /**
     * Notifies of an action occurring on the ok button.
     * 
     * @param event the event that has occured
     */
    public void okButtonPressed(OkCancelPanelEvent event);

    /**
     * Notifies of an action occurring on the cancel button.
     * 
     * @param event the event that has occured
     */
    public void cancelButtonPressed(OkCancelPanelEvent event);  
}
