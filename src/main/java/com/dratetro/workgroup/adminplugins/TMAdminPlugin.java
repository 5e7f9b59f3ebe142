/*
 * Shows a status component from a separately loaded helper class inside an admin task, filled with
 * server settings read for the current project. The helper class is resolved once, during class
 * initialization, through the plugin class loader, and every call into it goes through reflection.
 * Each updateView clears the screen, reads the server list and refresh interval in an
 * AdminSwingWorker, and passes them to launch, which builds a new status component and swaps it
 * in. A status component is told setShouldUpdate(false) before it is dropped: on a new launch, on
 * a disconnect, when the task closes, or when the screen is removed. The screen's constructor
 * registers its listeners, and removeNotify removes them.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;
import com.dratetro.workgroup.tm.TmUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminManager;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.event.AdminTaskListener;
import net.lorrerel.GUI.admin.event.AdministrationEvent;
import net.lorrerel.GUI.admin.event.AdministrationModelAdapter;
import net.lorrerel.GUI.admin.event.AdministrationModelListener;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

public class TMAdminPlugin implements VetoableAdminTask
{
    /**
     * Shared by all instances, and also used as the lock that orders clearing and refilling the
     * status panel.
     */
    private static Class tmClass = null;
    
    /**
     * When the class cannot be loaded or linked, the error is only logged and tmClass stays null.
     * updateView then fails each time it is called.
     */
    static
    {
        try
        {
            tmClass = Class.forName("com.dratetro.workgroup.tm.abutils", true, PluginClassLoader.getInstance() );
        }
        catch ( ClassNotFoundException | LinkageError ex )
        {
            Log.writeError("TMAdminPlugin, ERROR: com.dratetro.workgroup.tm.abutils could not be loaded!");
            Log.write(ex);
        }
    }
    
    /**
     * Carries both values read in the worker's construct step to finished, which hands them to
     * launch.
     */
    public class ConfigInfo
    {
        public String servers;
        public Integer refresh;
    }
    
    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_SERVER");
    }

    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMAdminPlugin.DisplayName");
    }

    public String getShortDescription()
    {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMAdminPlugin.ShortDescription");        
    }

    /**
     * Returns false on an archive server, and also when the check fails; the failure is logged and
     * shown before returning.
     */
    public boolean isValid()
    {
        try
        {
            return !AvAdminUtil.isArchiveServer();
        }
        catch (CommandFailedException e)
        {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
            return false;
        }
    }
    
    public Component createScreen()
    {
        return new TMAdminScreen();
    }
    
    private class TMAdminScreen extends AbstractProjectScreen
    {
        /**
         * The status component currently shown. It is null before the first successful launch and
         * after a disconnect or task close, which makes the next launch call setView again.
         */
        private Component mLastPanel = null;
        /**
         * Becomes the view on the first launch. It is emptied at the start of each updateView and
         * on disconnect or task close.
         */
        private JPanel mStatusPanelWrapper = new JPanel();
        private final AdministrationModelListener adminModelListener;
        private final AdminTaskListener adminTaskListener;
        

        public TMAdminScreen()
        {
            mStatusPanelWrapper.setLayout(new BorderLayout());
            
    		adminModelListener = new AdministrationModelAdapter()
    		{
    			public void connectionChanged(AdministrationEvent event)
    			{
    				// A null server node is taken as the connection having gone away: the shown
    				// component is told to stop updating, and both the panel and the reference are
    				// cleared.
    				if (AdministrationModel.getInstance().getServerNode() == null)
    				{
        		        if (mLastPanel != null) setLastPanelShouldUpdate(Boolean.FALSE);
    		    		mStatusPanelWrapper.removeAll();
                        mLastPanel = null;
   		    		}
    			}
    		};
            
    		adminTaskListener = new AdminTaskListener()
    		{
					public void taskOpened(AdminMenuItem task)
					{
					}

					public void taskClosed(AdminMenuItem task)
					{
						// Reacts only to this plugin's own task being closed; the cleanup is the
						// same as in the disconnect case.
						if (task.equals(TMAdminPlugin.this))
						{
			                if (mLastPanel != null) setLastPanelShouldUpdate(Boolean.FALSE);
							mStatusPanelWrapper.removeAll();
		                    mLastPanel = null;
						}
					}
      	    };
      	    
      	    installListeners();
        }

        public boolean useDefaultProject()
        {
            return true;
        }
        
        public void updateView(final ProjectNode project)
        {
            // Fails at once when the helper class was not loaded; the message points to the error
            // the static initializer logged.
            if (tmClass == null)
            {
                String msg = "Required Class not found. See log file for more details.";
                throw new NullPointerException(msg);
            }
            
            // Locks on the same object as launch, so clearing cannot interleave with a component
            // being added.
            synchronized (tmClass)
            {
                mStatusPanelWrapper.removeAll();
            }
          
            final ProjectNode proj = project;
            new AdminSwingWorker("TMAdmin_SwingWorker", this, null ) {

                protected Object construct(ResponseHandler responseHandler) throws Exception
                {
                    // Runs in the worker's construct step; finished later takes this object back
                    // from get().
                    ConfigInfo info = new ConfigInfo();
                    info.servers   = TmUtil.getTmUIConfig(proj);
                    info.refresh   = TmUtil.getTmUIRefreshInterval(proj);
                    return info;
                }

                public void finished() {
                    ConfigInfo info = (ConfigInfo)get();
                    launch(info.servers, info.refresh);
                }
            }.start();
        }

        private void setLastPanelShouldUpdate(Boolean b)
        {
            try
            {
                // getDeclaredMethod finds setShouldUpdate(boolean) only when the component's own
                // runtime class declares it, not a superclass; invoke unboxes the Boolean. Any
                // failure, including a null mLastPanel, is reported through handleError and not
                // thrown.
                Method method = mLastPanel.getClass().getDeclaredMethod("setShouldUpdate", new Class[]{boolean.class} );
                method.invoke(mLastPanel, new Object[]{b} );
            }
            //InvocationTargetException, NoSuchMethodException, IllegalAccessException, NullPointerException
            catch (Throwable err)
            {
                AvPluginUtils.handleError(
                    "TMAdminPlugin caught EXCEPTION...",
                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMAdminPlugin.FatalError"),
                    err
                );
            }
        }

        private void launch(String serverlist, Integer refreshInterval)
        {
            synchronized (tmClass)
            {
                try
                {
                    // An empty or missing server list means the settings are not configured. An
                    // error is reported and no component is built, so the panel cleared by
                    // updateView stays empty.
                    if (serverlist == null || serverlist.equals(""))
                    {
                        AvPluginUtils.handleError(
                            "TMAdminPlugin, ERROR: TM settings not configured.",
                            AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMAdminPlugin.HostConfigError"),
                            null
                        );
                        return;
                    }
                    
                    // Looks up the static method getTMStatusComponent(String, String, Integer,
                    // Frame) and calls it with a null target, passing the literal "administrator"
                    // and whichever frame has focus.
                    Class argclasses [] = {String.class, String.class, Integer.class, Frame.class};
                    Method m = tmClass.getDeclaredMethod("getTMStatusComponent", argclasses );
                    Object argvals[] = new Object[]{serverlist, "administrator", refreshInterval, SelectionManager.getInstance().getFocusedFrame()};
                    Component c = (Component)m.invoke(null, argvals);
                    // The old component is stopped before it is replaced. When none exists yet,
                    // this is the first launch, so the wrapper is installed as the view.
                    if (mLastPanel != null)
                        setLastPanelShouldUpdate(Boolean.FALSE);
                     else
                        setView(mStatusPanelWrapper);
                        
                    mLastPanel = c;
                    mStatusPanelWrapper.add(mLastPanel , BorderLayout.CENTER);
                }
                //InvocationTargetException, NoSuchMethodException, IllegalAccessException, NullPointerException
                catch (Throwable err)
                {
                    // A failure in the lookup or the call is shown with its localized message and
                    // leaves mLastPanel unchanged.
                    AvPluginUtils.handleError("TMAdminPlugin caught EXCEPTION...", err.getLocalizedMessage(), err);
                }
            }
        }
        

        private void installListeners()
        {
      	    // Both are application-wide singletons; they keep references to this screen's
      	    // listeners until removeNotify removes them.
      	    AdministrationModel.getInstance().addListener(adminModelListener);
      	    AdminManager.getInstance().addAdminTaskListener(adminTaskListener);
        }
        

        public void removeNotify()
        {
      	    AdministrationModel.getInstance().removeListener(adminModelListener);
      	    AdminManager.getInstance().removeAdminTaskListener(adminTaskListener);
        	
            // Stops the shown component before the Swing teardown in super.removeNotify.
            if (mLastPanel != null) setLastPanelShouldUpdate(Boolean.FALSE);
            super.removeNotify();
        }
    }
}
