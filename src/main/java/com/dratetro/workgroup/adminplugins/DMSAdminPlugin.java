/*
 * Embeds a separately loaded DMS status panel in a project admin screen and logs it in with the
 * project's user credentials. A static initializer resolves the panel's classes and methods by
 * reflection through PluginClassLoader; any failure is kept in mLoadErr and reported whenever a
 * view is requested. updateView switches to the new project and logs out the old one, creates the
 * panel once, installs it, and starts a worker that reads the credentials and DMSBrokerHost and
 * then logs in. Logout happens on a project change, on loss of the server connection, when the
 * task is closed and in removeNotify. Screen state shared between threads is guarded by
 * synchronizing on m_cs.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminManager;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.event.AdminTaskListener;
import net.lorrerel.GUI.admin.event.AdministrationEvent;
import net.lorrerel.GUI.admin.event.AdministrationModelAdapter;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

//##########################################################################

public
class DMSAdminPlugin
    implements VetoableAdminTask
{
    /**
     * These reflective handles are resolved once per class load and stay null for whatever had not
     * been resolved when loading failed.
     */
    private static Class mDMSPluginHelperClass = null;
    private static Method mDMSFactory = null;
    private static Class mDMSClass = null;
    private static Method mDMSLoginMethod = null;
    private static Method mDMSLogoutMethod = null;
    private static Method mDMSRefreshUIMethod = null;
    private static Method mDMSCheckProfileState = null;
    /**
     * Holds the first loading failure. While it is non-null, loadOk reports it on each updateView
     * and createDMSPanel does nothing.
     */
    private static Throwable mLoadErr = null;

    /*
    ** Resolve the DMS admin UI classes and methods reflectively via the plugin class loader
    */
    static {
        try {
            // Passing true makes the classes initialize immediately, inside the plugin class
            // loader.
            mDMSPluginHelperClass =
                    Class.forName("com.dratetro.dms.admin_ui.util.plugin.PluginUtils",
                            true, PluginClassLoader.getInstance());
            mDMSClass =
                    Class.forName("com.dratetro.dms.admin_ui.ui.DMSStatusPanel",
                            true, PluginClassLoader.getInstance());

            Class [] helperargs = {JFrame.class, HashMap.class};
            // The factory takes a JFrame and a HashMap. It is invoked below with a null receiver,
            // which reflection accepts only for a static method.
            mDMSFactory = mDMSPluginHelperClass.getDeclaredMethod("dmsAdminPane", helperargs);

            Class [] loginargs = {String.class, String.class, String.class, Boolean.class};
            // This parameter order matches the argument array built in login: host, user,
            // password, then Boolean.TRUE.
            mDMSLoginMethod = mDMSClass.getDeclaredMethod("loginToDMS", loginargs);
            mDMSLogoutMethod = mDMSClass.getDeclaredMethod("disconnect");
            mDMSRefreshUIMethod = mDMSClass.getDeclaredMethod("refreshUI");
            mDMSCheckProfileState = mDMSClass.getDeclaredMethod("checkProfileState");
        }
        catch (Throwable err) {
            // Catching Throwable also catches linkage errors raised while loading the panel
            // classes, so loading DMSAdminPlugin itself still succeeds and the error is deferred
            // to loadOk.
            Log.writeError("ERROR: DMSAdminPlugin::static, Caught exception in static initializer");
            Log.write(err);
            mLoadErr = err;
        }
    }


    //##########################################################################
    //## public methods
    //##########################################################################
    public Icon
    getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_SERVER");
    }

    public String
    getDisplayName()
    {
        return AdminLocalization.getInstance().getString
            ("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.DisplayName");
    }

    public String
    getShortDescription()
    {
        return AdminLocalization.getInstance().getString
            ("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.ShortDescription");
    }

    public boolean
    isValid()
    {
        try
        {
            // The task is offered only when the server is not an archive server. If the check
            // fails, the error is logged and shown, and the task is hidden.
            return !AvAdminUtil.isArchiveServer();
        }
        catch (CommandFailedException ce)
        {
            Log.write(ce);
            ShowMessageDialogInvoker.handleException(ce);
            return false;
        }
    }

    public Component
    createScreen()
    {
        return new DMSAdminScreen();
    }

    //##########################################################################

    private
    class DMSAdminScreen
        extends AbstractProjectScreen
    {
        private ProjectNode mProject = null;
        private Component mDMSPanel = null;
        /**
         * The wrapper is the screen's one fixed view; the DMS panel is added to and removed from
         * inside it rather than replacing the view.
         */
        private JPanel mWrapperPanel = new JPanel();
        /**
         * Records whether mDMSPanel has already been added to the wrapper, so it is added only
         * once; logout resets it.
         */
        private boolean mViewSet = false;
        private String mUsername = "";
        private String mPassword = "";
        private String mHostname = "";
        private UserAuthentification mAuth = null;
        /**
         * The lock object is built by string concatenation with this screen's hash code, so each
         * screen instance synchronizes on its own String.
         */
        private String m_cs = "DMSAdminScreen_" + hashCode();


        //##########################################################################
        //## public methods
        //##########################################################################
        public
        DMSAdminScreen()
        {
            // With BorderLayout, a panel added later without a constraint goes to the center and
            // fills the wrapper.
            mWrapperPanel.setLayout(new BorderLayout());
            setView(mWrapperPanel);

            // The listeners registered here are removed again in removeNotify.
            installListeners();
        }

        public boolean
        useDefaultProject()
        {
            return true;
        }

        public void
        updateView
            (ProjectNode project)
        {
            // The project switch and panel creation happen under the lock so they cannot
            // interleave with logout or getSettings.
            synchronized (m_cs)
            {
                // checkProject returns false for the same project or for null, so a repeated call
                // with the current project neither logs in again nor reinstalls the panel.
                if (checkProject(project))  
                {
                    mProject = project;
                    createDMSPanel();
                }
                else
                {
                    return;
                }
            }
            
            // Checked outside the lock, after the project has already been switched; a load error
            // is reported on every such call.
            if (!loadOk())
            {
                return;
            }
            
            finishUpdate();
        }

        private void finishUpdate()
        {
            // getSettings and login run on the worker. installPanel runs at once on the calling
            // thread without waiting for login, so the panel appears before the login completes.
            new AdminSwingWorker(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.finishUpdate.message"), this, null)
            {
                protected Object construct(ResponseHandler responseHandler) throws Exception
                {
                    // When settings cannot be read, login is skipped, but the panel is still
                    // installed.
                    if (!getSettings())
                    {
                        return null;
                    }
                    login();
                    return null;
                }

                public void finished()
                {
                }
            }.start();
            installPanel();
        }

        private boolean
        loadOk()
        {
            if(mLoadErr != null)
            {
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminPlugin::updateView, Cannot update View because an error occurred during plugin initialization",
                    AdminLocalization.getInstance().getString
                        ("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.InitializeException"),
                    mLoadErr
                    );

                return false;
            } else
            {
                return true;
            }
        }

        /**
         * Does nothing if loading failed or a panel already exists. If the factory call throws,
         * mDMSPanel stays null, and installPanel and login then do nothing.
         */
        public void
        createDMSPanel()
        {
            if(mLoadErr != null)
            {
                return;
            }

            if (mDMSPanel != null)
            {
                return;
            }

            try
            {
                // Create a DMS Admin panel without passing a parent frame

                HashMap params = new HashMap();
                params.put("RunAsPlugin", "true");
                params.put("NoInitialLoginPanel", "true");
                // null fills the JFrame parameter of the factory, matching the signature resolved
                // in the static block.
                Object [] argvals = {null, params};

                mDMSPanel = (Component)mDMSFactory.invoke(null, argvals);
            }
            catch (Exception err)
            {
            }
        }

        /**
         * The same non-null project returns false with no side effects. Otherwise the previous
         * project is logged out, which also discards its panel. For example, going from A to B
         * logs out A, stores B and returns true; going from A to null logs out A, clears the
         * wrapper and returns false; a first call has nothing to log out.
         */
        private boolean
        checkProject
            (ProjectNode project)
        {        
            if (project != null)
            {
                if (    mProject != null
                     && project.equals(mProject)
                    )
                {
                    return false;
                }
            }
            if (mProject != null)
            {
                logout();
            }

            mProject = project;

            if (mProject == null)
            {
                // logout already cleared the wrapper when there was a previous project; this also
                // covers the case where there was none.
                mWrapperPanel.removeAll();
                return false;
            }

            return true;
        }

        //##########################################################################
        //## private methods
        //##########################################################################
        private boolean
        getSettings()
        {
            // The lock keeps logout from clearing mProject partway through the read. The null
            // check covers a logout that ran before this worker started.
            synchronized (m_cs)
            {
                try
                {
                    if (mProject == null)
                    {
                        return false;
                    }
                    // get user auth for project
                    mAuth = mProject.getAuthentification();

                    if (mAuth == null)
                    {

                        // No exception is passed because this failure is a null result, not a
                        // thrown error.
                        AvPluginUtils.handleError
                            (
                            "ERROR: DMSAdminPlugin::getSettings, Could not retrieve user authentication info for project: "+mProject.getProjectName(),
                            AdminLocalization.getInstance().formatMessage
                               ("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.MissingUserInfo",
                                new Object[] { mProject.getProjectName() } ),
                            null
                            );
                        return false;
                    }

                    // Get the user name and passwd

                    mUsername = mAuth.getUserName();
                    // The encrypted password is stored as returned and passed unchanged to the
                    // login method.
                    mPassword = mAuth.getEncryptedPassword();

                    // Check the project for the DMSBrokerHost property value

                    mHostname = InterplayUtil.getAvidConfigurationPropertyValue(mProject, "DMSBrokerHost");
                    // An empty host is reported the same way as a missing property, and login is
                    // skipped.
                    if (mHostname == null || mHostname.length() <= 0)
                    {
                        AvPluginUtils.handleError
                            (
                            "ERROR: DMSAdminPlugin::getSettings, Caught exception retrieving DMSBrokerHost property from project: "+mProject.getProjectName(),
                            AdminLocalization.getInstance().formatMessage
                                ("com.dratetro.workgroup.DMS.HostPropertyError",
                                 new Object [] { mProject.getProjectName()} ),
                             null
                             );
                        return false;
                    }
                }
                catch (PropertyNotSetException err)
                {
                    // Unlike the configuration screen, a missing DMSBrokerHost property counts as
                    // an error here.
                    AvPluginUtils.handleError
                        (
                        "ERROR: DMSAdminPlugin::getSettings, Caught exception retrieving DMSBrokerHost property from project: "+mProject.getProjectName(),
                        AdminLocalization.getInstance().formatMessage
                            ("com.dratetro.workgroup.DMS.HostPropertyError",
                             new Object [] { mProject.getProjectName()} ),
                        err
                        );
                    return false;
                }
                catch (Exception err)
                {
                    // The message is formatted with whatever host and user values were read before
                    // the failure, which may be those left from an earlier read.
                    AvPluginUtils.handleError
                        (
                        "ERROR: DMSAdminPlugin::getSettings, Caught exception in project: "+mProject.getProjectName(),
                        AdminLocalization.getInstance().formatMessage
                            ("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.Exception",
                            new Object[] { mHostname, mUsername }),
                        err
                        );
                    return false;
                }
            }

            return true;
        }

        private void
        installPanel()
        {
            synchronized (m_cs)
            {
                // Guarding on mViewSet makes repeated calls add the panel only once between
                // logouts.
                if(!mViewSet){
                if (mDMSPanel == null)
                    return;

                mWrapperPanel.add(mDMSPanel);
                mViewSet = true;
                }
            }
        }

        private void
        installListeners()
        {
            AdministrationModel.getInstance().addListener(adminModelListener);
            AdminManager.getInstance().addAdminTaskListener(adminTaskListener);
        }

        private final AdministrationModelAdapter adminModelListener =
                                                new AdministrationModelAdapter()
        {
            // Losing the server connection, seen as a null server node, logs the panel out.
            public void connectionChanged(AdministrationEvent event)
            {
                if (AdministrationModel.getInstance().getServerNode() == null)
                {
                    logout();
                }
            }
        };

        private final AdminTaskListener adminTaskListener = new AdminTaskListener()
        {
            public void taskOpened(AdminMenuItem task)
            {
                // Opening this task triggers no action; only closing it does.
                if (task.equals(DMSAdminPlugin.this))
                {
                }
            }

            public void taskClosed(AdminMenuItem task)
            {
                // The task is compared with the enclosing plugin instance, so closing other tasks
                // has no effect here.
                if (task.equals(DMSAdminPlugin.this))
                {
                    logout();
                }

            }
        };

        //##########################################################################
        //## private methods
        //##########################################################################
        private void login()
        {
            try
            {
            
                // Login is invoked only with a non-empty host and user; the UI refresh runs
                // whenever a panel exists, even if no login was attempted.
                if (mDMSPanel != null)
                {
                    Boolean success = false;
                    if (mHostname != null && mHostname.length() > 0 && mUsername != null && mUsername.length() > 0)
                    {
                        Object [] argvals = {mHostname, mUsername, mPassword, Boolean.TRUE};
                        success = (Boolean)mDMSLoginMethod.invoke(mDMSPanel, argvals);
                    }
                    mDMSRefreshUIMethod.invoke(mDMSPanel);
                }
            }
            catch (Exception err)
            {
                // Any reflective failure is reported with the host and user; the password is not
                // included in either message.
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminPlugin::login, Caught exception logging in to Host: "+mHostname +" as User: "+mUsername, 
                    AdminLocalization.getInstance().formatMessage
                            ("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.LoginException",
                            new Object[] { mHostname, mUsername }),
                     err
                     );
            }
        }

        /**
         * Detaches the panel and clears all screen state under the lock, so the next updateView
         * builds a fresh panel. The disconnect itself runs afterwards, outside the lock.
         */
        private void logout ()
        {
            Component panel = null;
            synchronized (m_cs)
            {
                panel = mDMSPanel;
                mWrapperPanel.removeAll();
                mViewSet = false;
                mProject = null;
                mDMSPanel = null;
            }

            logout(panel);
        }

        private void logout (Component p)
        {
            // A second logout in a row lands here, because the first one already set mDMSPanel to
            // null.
            if (p == null)
            {
                return;
            }
            final Component panel = p;
            new AdminSwingWorker(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.DMSAdminPlugin.logout.message"), this, null)
            {
                protected Object construct(ResponseHandler responseHandler) throws Exception
                {
                    try
                    {
                        // checkProfileState runs before disconnect on the detached panel. Failures
                        // from either call are only logged.
                        mDMSCheckProfileState.invoke(panel);
                        mDMSLogoutMethod.invoke(panel);
                    }
                    catch (Exception err)
                    {
                        Log.write(err);
                    }
                    return null;
                }

                public void finished()
                {
                }
            }.start();
        }

        /**
         * Unregisters both listeners and logs out before the component is removed, so events
         * arriving later no longer reach this screen.
         */
        public void removeNotify()
        {
            AdministrationModel.getInstance().removeListener(adminModelListener);
            AdminManager.getInstance().removeAdminTaskListener(adminTaskListener);

            logout();
            super.removeNotify();
        }
    }
}
