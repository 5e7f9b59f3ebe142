/*
 * Switches to the Shotlist frame set and shows the shot list view, then asks the shot list
 * controller to discard its pending shot list.
 */
package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSets;
import com.dratetro.application.ViewDescription;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

public class DiscardShotListPlayerAction extends AbstractGUIAction {

    public void actionPerformed(ActionEvent e) {
        EditorApplication mgr = EditorApplication.getInstance();
        mgr.setFrameSet(FrameSets.Shotlist);
        mgr.setVisible(ViewDescription.ShotListView, true);
        mgr.getShotListController().discardPendingShotList();
    }

}
