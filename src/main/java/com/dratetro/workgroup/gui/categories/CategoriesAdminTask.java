/*
 * Provides an admin menu entry for editing a project's category list. Its screen wraps a
 * ConfigureCategoriesPanel with Revert and Apply buttons. The admin framework hands in the project
 * through updateView: Revert passes that stored project to the panel again, and Apply sends the
 * panel's categories to it with SetCategoryListCommand on a background worker. After the store, a
 * node-updated event is fired for the returned folder node so listening views can refresh, and a
 * success dialog is shown.
 */
package com.dratetro.workgroup.gui.categories;

import com.dratetro.workgroup.abplugins.commands.SetCategoryListCommand;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.NodeEventModel;

/**
 * Implements AdminMenuItem directly, so display name, description and icon are supplied here; name
 * and description use the same localized title.
 */
public class CategoriesAdminTask implements AdminMenuItem 
{
    public Icon getLargeIcon() 
    {
		   return AdminResources.getIcon("admin.ICON_PROJECT");
    }

    public String getDisplayName() 
    {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesDialog.Title");
    }

    public String getShortDescription() 
    {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesDialog.Title");
    }

    public Component createScreen() 
    {
        return new CategoriesAdminScreen();
    }

    /**
     * A new screen is built on each createScreen call; it keeps the last project passed to
     * updateView and both buttons act on that project.
     */
    private class CategoriesAdminScreen extends AbstractProjectScreen 
    {
        private JPanel contentPanel = new JPanel(new BorderLayout());
        private JPanel buttonPanel = new JPanel(new GridBagLayout());
        
        private ConfigureCategoriesPanel configureCategoriesPanel; // component
        private ProjectNode project;
        private JButton applyButton;
        
        public CategoriesAdminScreen()
        {
            initView();
        }
        
        private void initView() 
        {
            // The project field is still null at this point, so the panel starts without a project
            // until updateView calls setProject.
            this.configureCategoriesPanel = new ConfigureCategoriesPanel(this.project);
            
            // Apply
            this.applyButton = this.configureCategoriesPanel.getSizedButtonFactory().createButton( 
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply") );
            this.applyButton.setToolTipText(
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.apply.tooltip") );							
            this.applyButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Reads the project at click time, so Apply targets the project most recently
                    // set through updateView.
                    executeCommand(getProject());
                }
            });
            
            // Revert
            JButton revertButton = this.configureCategoriesPanel.getSizedButtonFactory().createButton(
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert") );
            revertButton.setToolTipText( 
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.revert.tooltip") );               
            revertButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Revert passes the current project back through updateView, handing it to the
                    // panel's setProject again.
                    updateView(getProject());
                }
            });
            
            // Both buttons share row 0. Revert takes all the extra width (weightx 1) and is
            // anchored EAST, which pushes the pair to the right edge with 7 pixels between them.
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.EAST;
            gc.gridy = 0;
            gc.weightx = 1.0;
            gc.insets = new Insets( 12, 12, 12, 0 );
            this.buttonPanel.add(revertButton, gc); 
            gc.weightx = 0;
            gc.insets = new Insets( 12, 7, 12, 12 );
            this.buttonPanel.add(this.applyButton, gc);
            
            // Add it all
            this.contentPanel.add(this.configureCategoriesPanel, BorderLayout.CENTER);
            this.contentPanel.add(this.buttonPanel, BorderLayout.SOUTH);
            
            setView(contentPanel);
        }
        
        public void addNotify()
        {
            super.addNotify();
            // The root pane is only reachable once the component is attached, so Enter is bound to
            // Apply here rather than in the constructor.
            getRootPane().setDefaultButton(applyButton);
        }
        
        public void removeNotify()
        {
            // Workers started through startWorker are cancelled before the screen leaves the
            // component hierarchy.
            cancelAllWorkers();
            super.removeNotify();
        }
        
        private ProjectNode getProject() 
        {
            return this.project;
        }

        protected void stateChanged(int state) 
        {
            // Do nothing.
        }

        /**
         * @see net.lorrerel.GUI.admin.AbstractProjectScreen#updateView(net.lorrerel.JXDK.ProjectNode)
         */
        public void updateView(ProjectNode project) 
        {
            this.project = project;
            this.configureCategoriesPanel.setProject(project);
        }

        public boolean useDefaultProject() 
        {
            return false;
        }

        /**
         * Stores the edited category list on the given project in a background worker.
         */
        private void executeCommand(final ProjectNode project) 
        {
            // The categories are read from the panel on the event thread when Apply is pressed,
            // before the worker starts.
            final SetCategoryListCommand command = SetCategoryListCommand.create();
            command.setCategories(this.configureCategoriesPanel.getCategories());
            
            // Every Apply uses this one key, and finished checks isCurrentWorker with it, so only
            // the worker registered last under the key shows the success message.
            final String key = "GetCategoriesWorker"; 
             
            this.startWorker(key, new AdminSwingWorker(CategoriesAdminTask.this.getDisplayName(), this.contentPanel, CategoriesAdminTask.this.getLargeIcon() ) {
                protected Object construct(ResponseHandler responseHandler) throws Exception {
                    // The command result is cast to FolderNode. When it is non-null, an update
                    // event is fired for it, so listeners tracking that node can reload.
                    FolderNode configNode = (FolderNode)command.execute(responseHandler,project);
                    if(configNode != null)
                    {
                        NodeEventModel.getInstance().fireNodeUpdatedEvent(configNode, 3);
                    }
                    return null;
                }
    
                public void finished() {
                    if (!CategoriesAdminScreen.this.isCurrentWorker(key, this)) {
                        return;
                    }
                    ShowMessageDialogInvoker.handleSuccess(CategoriesAdminScreen.this,
                        GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.SuccessMessage") );
                }
            });       
        }
    }
}
