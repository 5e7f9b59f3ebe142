/*
 * Shows the host control panel in a modal 640×480 dialog centred on screen. The dialog hides
 * itself when the panel reports that it is done.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.controlpanel.host.HostControlPanelComponent;
import com.dratetro.workgroup.controlpanel.host.IHostControlPanelDoneListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import net.lorrerel.GUI.util.DialogUtilities;

public class ShowWorkgroupPropertiesAction extends AbstractWorkgroupAction
{
    public void actionPerformed(ActionEvent e)
    {       
    	//Showing component, containing Host Control Panel properties
    	HostControlPanelComponent hostControlPanelComponent = new HostControlPanelComponent();    	
    	// Created non-modal and then switched to modal, so setVisible(true) below blocks until the
    	// dialog is hidden.
    	JDialog dialog = new JDialog(getParentFrame(e),getName(),false);
    	dialog.getContentPane().add(hostControlPanelComponent);
    	dialog.setModal(true);
		
    	Dimension defaultSize = new Dimension(640, 480);
		dialog.setPreferredSize(defaultSize);
		dialog.pack();
		
		// Must be registered before setVisible, because the modal call blocks, and this listener
		// is what hides the dialog.
		hostControlPanelComponent.addDoneListener(new IHostControlPanelDoneListener()
        {            
            public void done()
            {
            	dialog.setVisible(false);
            }
        });
		
		DialogUtilities.centerOnScreen(dialog);
		dialog.setVisible(true);     
    }
}
