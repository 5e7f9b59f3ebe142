/*
 * Provides an admin task for transfer configuration: its icon, name and description, a validity
 * check that hides it on archive servers, and a screen that wraps TMConfigPanel. When a project is
 * shown, an AdminSwingWorker reads the stored UI configuration and refresh interval into a
 * ConfigInfo. finished then pushes the node, the interval and the configuration string into the
 * panel in that order.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;
import com.dratetro.workgroup.tm.TmUtil;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

public class TMConfigPlugin implements VetoableAdminTask {

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO");
    }

    public String getDisplayName() {
        return AdminLocalization.getInstance().getString(
        "com.dratetro.workgroup.adminplugins.TMConfigPanel.DisplayName");
    }

    public String getShortDescription() {
        return
        AdminLocalization.getInstance().getString(
        "com.dratetro.workgroup.adminplugins.TMConfigPanel.ShortDescription");
    }

    /**
     * Valid only when the server is not an archive server. If that query fails, the error is
     * logged and shown, and the task counts as invalid.
     */
    public boolean isValid() {
        try {
        	return !AvAdminUtil.isArchiveServer();
        } catch (CommandFailedException e) {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
            return false;
        }
    }
    /**
     * Each call builds a new screen with its own TMConfigPanel, so screens share no panel state.
     */
    public Component createScreen() {
        return new TMConfigScreen();
    }

    /**
     * Carries the worker's results to finished. The defaults, an empty list and 500, remain for
     * any value the worker could not read.
     */
    public class ConfigInfo {
        public ProjectNode project = null;
        public String serverlist = "";
        public Integer refreshInterval = new Integer(500);
    }

    private class TMConfigScreen extends AbstractProjectScreen {

        private TMConfigPanel mConfigPanel = null;

        public TMConfigScreen() {
            mConfigPanel = new TMConfigPanel();
            setView(mConfigPanel);
        }

        public boolean useDefaultProject() {
            return true;
        }

        /**
         * The worker reads values in a fixed order, and the first exception skips the later reads.
         * For example, if getTmUIConfig throws, serverlist stays "" and refreshInterval stays 500,
         * while project is already set.
         */
        public void updateView(ProjectNode project) {
            try {
                final ProjectNode p = project;
                new AdminSwingWorker(
                        AdminLocalization.getInstance().getString(
                                "com.dratetro.workgroup.TMConfigPlugin.updateView.message"
                        ),
                        TMConfigScreen.this,
                        null
                ) {
                    protected Object construct(ResponseHandler responseHandler)
                    throws Exception
                    {
                        try {
                            // A failure to fill in the shared storage server name is ignored, so
                            // the configuration reads still run.
                            AvUtil.populateSharedStorageServerName(p);
                        } catch(CommandFailedException f) {}
                        ConfigInfo ci = new ConfigInfo();
                        try {
                            ci.project = p;
                            ci.serverlist = TmUtil.getTmUIConfig(p);
                            ci.refreshInterval = TmUtil.getTmUIRefreshInterval(p);
                        } catch(Exception e) {}
                        return ci;
                    }
                    
                    public void finished()
                    {
                        try {
                            // The node and interval are set before the configuration string.
                            // setRefreshInterval also resets the panel's baseline, so loading a
                            // value by itself does not count as an edit.
                            ConfigInfo ci = (ConfigInfo)get();
                            mConfigPanel.setProjectNode(ci.project);
                            mConfigPanel.setRefreshInterval(ci.refreshInterval.intValue());
                            mConfigPanel.setTMServerConfig(ci.serverlist);
                        } catch(Exception e) {
                            Log.writeError("TMConfigPlugin, Error trying to launch TM configuration window...");
                            Log.write(e);
                        }                    }
                }.start();
            } catch(Throwable e) {
                AvPluginUtils.handleError("TMConfigPlugin, Fatal error trying to launch TM configuration window...", 
                        AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.FatalError"), 
                        e);
             }
        }
    }
}
