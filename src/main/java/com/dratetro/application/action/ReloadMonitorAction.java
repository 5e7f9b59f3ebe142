/*
 * Gives the editor a reload command: when triggered it asks the shared MediaSelectionMgr to
 * refresh, and it is enabled from construction on with R as accelerator.
 */
package com.dratetro.application.action;

import com.dratetro.application.event.MediaSelectionMgr;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * Reloads the monitor.
 *
 */
public class ReloadMonitorAction extends AbstractGUIAction {

    /**
     * Constructor.
     */
    public ReloadMonitorAction() {
        super(true);
        setAcceleratorKey(KeyEvent.VK_R);
        setEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        MediaSelectionMgr.getInstance().refresh();
    }
}
