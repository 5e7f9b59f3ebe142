/*
 * Always-enabled action that opens a ServerActivityDialog window.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.dialogs.ServerActivityDialog;

public class ServerActivityMonitorAction
extends AbstractGUIAction
{
    
    public ServerActivityMonitorAction()
    {
        setShowsDialog(true);
        setEnabled(true);
    }
    
    
    public void actionPerformed(ActionEvent event)
    {
        // No window is reused; each invocation creates, packs and shows another dialog.
        NXNFrame frame = new ServerActivityDialog();
        frame.pack();
        frame.setVisible(true);
    }
}
