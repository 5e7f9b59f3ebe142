/*
 * Variant of the quit action that exits the admin application and ignores the event's source
 * window.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.admin.AdminApplication;

public class QuitAdminAction extends QuitAction {

    public void actionPerformed(ActionEvent actionEvent) {
        AdminApplication.getInstance().exit();
    }

}
