/*
 * Opens a non-modal 900×600 dialog, centred on screen, that holds the workgroup configuration
 * component.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.components.ConfigurationServiceComponentWrapper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.OperationVetoException;

public class ShowConfigureWorkgroupAction extends AbstractWorkgroupAction
{
    public void actionPerformed(ActionEvent e)
    {    	
    	JDialog dialog = new JDialog(getParentFrame(e),getName(),false);
    	try
    	{
    		dialog.getContentPane().add(new ConfigurationServiceComponentWrapper(GuiLocalization.getInstance()));  
    	}
    	catch( OperationVetoException ee )
    	{
    		
    	}
    	catch( IllegalArgumentException iae )
    	{
    		// An IllegalArgumentException ends the action before the dialog is shown.
    		return;
    	}
    	Dimension defaultSize = new Dimension(900, 600);
		dialog.setPreferredSize(defaultSize);
		dialog.pack();
		
		DialogUtilities.centerOnScreen(dialog);
		dialog.setVisible(true);      	
    }
}
