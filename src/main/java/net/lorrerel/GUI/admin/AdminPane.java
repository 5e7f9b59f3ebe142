package net.lorrerel.GUI.admin;

import java.awt.Component;

import javax.swing.Icon;

/*******************************************************************************************************
 * This interface is used to mark a "pane" (panel,...) that serves as a pane for
 * the objects of the AdminManager class.
 */
public interface AdminPane
{
    /****************************************************************************************************
     * Get an icon that can represent this panel.
     * 
     * @return an icon
     */
    public Icon getLargeIcon();
    
    /****************************************************************************************************
     * Get the display name of the folder
     *
     * @return the display name
     */
    public String getDisplayName();
    
    /****************************************************************************************************
     * Gets a short description of this object
     *
     * @return the short description
     */
    public String getShortDescription();
    
    /****************************************************************************************************
     * This method is used to get the component for the pane (a panel, a jForm,
     * i.e. ) The returned component will be a regular component and may be used
     * once because only one parent will be connected with the component afterwards
     *
     * @return the component the will be shown in the AdminManager
     */
    public Component getView();
}
