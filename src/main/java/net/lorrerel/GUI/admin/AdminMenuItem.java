package net.lorrerel.GUI.admin;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.JXDK.CommandFailedException;

/*******************************************************************************************************
 * This interface describes the common parts for AdminMenuFolder and AdminTask
 * objects Each object which implement this interface are useable in the
 * administration AdminManager should be used to manage the objects and the
 * hierarchy
 */
public interface AdminMenuItem
{
    /****************************************************************************************************
     * Get an icon that can be used to represent this task or group of tasks in a list.
     * 
     * @return an icon
     */
    Icon getLargeIcon();
    
    /****************************************************************************************************
     * Get the display name of the folder
     *
     * @return the display name
     */
    String getDisplayName();
    
    /****************************************************************************************************
     * Gets a short description of this object
     *
     * @return the short description
     */
    String getShortDescription();
    
    /****************************************************************************************************
     * Creates the admin screen associated with the admin object.
     *
     * @return the screen component
     */
    Component createScreen() throws CommandFailedException;
    
}
