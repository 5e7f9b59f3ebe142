package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSets;
import com.dratetro.application.ViewDescription;
import com.dratetro.application.event.MediaSelectionMgr;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * Saves the pending shotlist and shows the shotlist view.
 * 
 */
public class SaveShotListPlayerAction extends AbstractGUIAction {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -5675506874672156773L;

    /**
     * {@inheritDoc}
     * 
     * @param e the action event.
     * @see net.lorrerel.GUI.actions.AbstractGUIAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        EditorApplication app = EditorApplication.getInstance();

        // stop any running edit
        MediaSelectionMgr.getInstance().fireStopEditing();

        // The frame set is switched before the view is made visible, since visibility applies to
        // views of the current frame set.
        app.setFrameSet(FrameSets.Shotlist);

        app.setVisible(ViewDescription.ShotListView, true);

        app.getShotListController().savePendingShotList();
    }

}
