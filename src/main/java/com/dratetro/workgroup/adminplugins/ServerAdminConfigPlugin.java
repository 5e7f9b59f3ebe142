/*
 * Groups four server-side admin plugins under one admin task and shows their screens stacked
 * vertically in one panel. The constructor builds the fixed child list once. Each createScreen
 * call builds a new ServerAdminScreen, which asks every child for its own screen, skips vetoable
 * children whose isValid is false, and wraps each screen in a titled border. Project changes reach
 * the composite screen through updateView, which passes them on to the child screens that are
 * AbstractProjectScreen instances.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.adminplugins.misettings.MIAdminConfigPlugin;
import com.dratetro.workgroup.adminplugins.phoneticService.PhoneticServiceConfigPlugin;
import com.dratetro.workgroup.adminplugins.streamingserver.StreamingServerConfigPlugin;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

public class ServerAdminConfigPlugin implements VetoableAdminTask     
{

    final List adminMenuItemList;

    public ServerAdminConfigPlugin ()
    {
        List temp = new ArrayList();
        temp.add( new DMSAdminConfigPlugin() );
        temp.add( new MIAdminConfigPlugin() );
        temp.add( new StreamingServerConfigPlugin() );
        temp.add( new PhoneticServiceConfigPlugin());

        // Wrapped read-only, so the set and order of children cannot change after construction and
        // the screens iterate it without copying.
        adminMenuItemList = Collections.unmodifiableList( temp );
       
    }

    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO");
    }

    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.ServerAdminConfigPlugin.DisplayName");
    }

    public String getShortDescription()
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.ServerAdminConfigPlugin.ShortDescription");        
    }

    public Component createScreen() throws CommandFailedException
    {
        return new ServerAdminScreen();
    }

    public boolean isValid()
    {
        try
        {
            // The task is hidden on an archive server. If the check itself fails, the error is
            // logged and shown, and the task is treated as unavailable by returning false.
            return !AvAdminUtil.isArchiveServer();
        }
        catch (CommandFailedException e)
        {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
            return false;
        }
    }

    private List getAdminMenuItemList()
    {
        return adminMenuItemList;
    }
    
    /**
     * Composite screen holding one bordered section per accepted child, plus the child screens
     * that need project updates.
     */
    private class ServerAdminScreen extends AbstractProjectScreen {
        
        private final JPanel mPanel = new JPanel();
        
        /**
         * Holds only children whose screen is an AbstractProjectScreen; the other screens are
         * shown but never told about project changes.
         */
        private final List projectScreens = new ArrayList();
        
        public ServerAdminScreen() throws CommandFailedException
        {
            mPanel.setLayout( new BoxLayout( mPanel, BoxLayout.PAGE_AXIS ) );

            Iterator iter = ServerAdminConfigPlugin.this.getAdminMenuItemList().iterator();
            while ( iter.hasNext() ){
                AdminMenuItem menuItem = (AdminMenuItem)iter.next();
                // Reads as (vetoable and valid) or not vetoable: children without the veto
                // interface are always included, and vetoable ones only when isValid returns true.
                // A CommandFailedException from a child's createScreen propagates and aborts the
                // whole screen.
                if ( (menuItem instanceof VetoableAdminTask) && 
                        ( ((VetoableAdminTask)menuItem).isValid() ) || 
                        !(menuItem instanceof VetoableAdminTask) ){
                    
                    Component screen = menuItem.createScreen();
                  
                    JPanel jp = new JPanel();
                    // The outer titled border shows the child's display name, 5-pixel padding sits
                    // inside it, and any border the panel already had is kept innermost.
                    jp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(menuItem.getDisplayName()),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)), jp.getBorder()));

                    jp.add(screen);
                    mPanel.add(jp);
                    
                    if (screen instanceof AbstractProjectScreen)
                        projectScreens.add(screen);
                    
                }
            }
            
           
            setView(mPanel);
        }

        public boolean useDefaultProject()
        {
            return false;
        }
        
        public void updateView(ProjectNode project)
        {
            // Nothing is forwarded for a missing or disconnected project, so the child screens
            // keep their previous view.
            if (project == null || !project.isConnected())
                return;
            
            Iterator iter = projectScreens.iterator();
            while(iter.hasNext()) {
                AbstractProjectScreen screen = (AbstractProjectScreen)iter.next();
                screen.updateView(project);
            }
        }
    }
}
