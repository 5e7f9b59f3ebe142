package net.lorrerel.GUI.admin;

import net.lorrerel.GUI.admin.model.AdministrationModel;

/*******************************************************************************************************
 * This interface is implemented by all AdminScreen implementers
 */
public interface AdminScreen
{
    /****************************************************************************************************
     * Tell the screen to get it's data for display on the screen.
     */
    void open(AdministrationModel parentModel);
}
