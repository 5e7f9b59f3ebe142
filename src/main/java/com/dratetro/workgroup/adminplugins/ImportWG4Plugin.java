/*
 * Lets the user import WG4 data into a project from an admin screen. The screen builds an
 * ImportWG4DataPanel and a hidden panel holding a localized message, and calls setView with each
 * in turn. Each updateView runs checkProject on a background worker to test whether the project is
 * connected. If it is, the worker's finished step sets it as the import panel's target; otherwise
 * the import panel is hidden and an error is logged.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

/**
 * <p>Description: Allows the user to import data from WG4.</p>
 */
public class ImportWG4Plugin implements AdminMenuItem
{
    public Icon getLargeIcon() 
    {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO") ;
    }
    
    public String getDisplayName() 
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.ImportWG4Plugin.DisplayName");
    }
  
    public String getShortDescription() 
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.ImportWG4Plugin.ShortDescription");
    }
    
    public Component createScreen() 
    {
        return new ImportWG4Screen();
    }
    
    private class ImportWG4Screen extends AbstractProjectScreen 
    {
        private ImportWG4DataPanel importWG4Panel = null;
        private JPanel textPanel=null;

        public ImportWG4Screen()
        {
            try
            {
                importWG4Panel = new ImportWG4DataPanel();            	
            	String noSupportMsg = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.ImportWG4Plugin.noSupportMsg");
            	textPanel = getTextPanel(noSupportMsg);
            	// The message panel starts hidden, and checkProject only ever hides it again.
            	textPanel.setVisible(false);            	
            	setView(textPanel);
            	setView(importWG4Panel);
            }
            catch (Exception err)
            {			
                // Construction errors are shown in a dialog over the focused frame, and
                // createScreen still returns the screen.
                ShowMessageDialogInvoker.handleException(
                    SelectionManager.getInstance().getFocusedFrame(), err, 
                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.Error"));
            }
      }
  
      public boolean useDefaultProject() 
      {
        // Unlike the DMS screens, this screen does not ask the framework for the default project.
        return false;
      }
  
      public void updateView(final ProjectNode project)
      {    	  
          // checkProject runs on the worker because isConnected may throw CommandFailedException.
          // Its boolean result is boxed and read back in finished.
          new AdminSwingWorker(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.CreateProjectScreen.creatingMessage"), this, null)
          {
            protected Object construct(ResponseHandler responseHandler) throws Exception
            {
              return checkProject(project);
            }
  
            public void finished()
            {
              // get() returns the Boolean from construct. When it is false, the import panel keeps
              // its earlier target.
              if(((Boolean)get()))
              {
                importWG4Panel.setTargetProject(project);
              }
            }
          }.start();
      }

    /**
     * A connected project shows the import panel, hides the message panel and returns true. A null
     * or disconnected project logs an error, hides the import panel and returns false, leaving the
     * message panel's visibility unchanged.
     */
    private boolean checkProject(ProjectNode project) throws CommandFailedException
    {
        if (project != null && project.isConnected())
        {
            importWG4Panel.setVisible(true);
            textPanel.setVisible(false);
            return true;
        }
        else
        {
            Log.writeError("ImportWG4Plugin updateview : project is not connected");
            importWG4Panel.setVisible(false);
        	return false; 
        }
    }
    
    /**
     * Builds a label centered horizontally inside a BorderLayout panel nested in another
     * BorderLayout panel, so the text sits in the middle of the available area.
     */
    private JPanel getTextPanel(String text)
    {
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new BorderLayout());
        JPanel loadingMessagePanel = new JPanel(new BorderLayout());

        JLabel label = new JLabel(text);
        label.setHorizontalAlignment(JLabel.CENTER);
        loadingMessagePanel.add(label, BorderLayout.CENTER);

        jpanel.add(loadingMessagePanel);

        return jpanel;
    }
    
  }
  
}
