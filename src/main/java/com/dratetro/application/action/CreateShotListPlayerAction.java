/*
 * Switches to the Shotlist frame set, makes the shot list view visible, and only then asks the
 * shot list controller to create a new shot list.
 */
package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSets;
import com.dratetro.application.ViewDescription;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

public class CreateShotListPlayerAction extends AbstractGUIAction {

    public CreateShotListPlayerAction() {
        setAcceleratorKey(KeyEvent.VK_W);
    }
    
    public void actionPerformed(ActionEvent e) {
        EditorApplication mgr = EditorApplication.getInstance();
        mgr.setFrameSet(FrameSets.Shotlist);
        mgr.setVisible(ViewDescription.ShotListView, true);
        mgr.getShotListController().createNewShotList();
    }

}
