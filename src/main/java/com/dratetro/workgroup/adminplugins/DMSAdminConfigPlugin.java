/*
 * Shows and edits three configuration properties of the default project, DMSBrokerHost,
 * IDSHostname and IDSPort, on an admin screen. When the framework hands a project to updateView,
 * the screen stores it and reads the properties on a background worker through getSettings into
 * three cached fields. The worker's finished step then copies those fields into the panel. Edits
 * made in the panel come back through the HostNameListener callback to updateHostName, which
 * writes the three properties, in order, to the project stored by the latest updateView. Errors
 * are reported through AvPluginUtils.handleError and turned into a false result rather than
 * thrown.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Component;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNotSetException;

//##########################################################################

public
class DMSAdminConfigPlugin
    implements AdminMenuItem
{
    public Icon
    getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO");
    }

    public String
    getDisplayName()
    {
        return AdminLocalization.getInstance().getString
            ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.Name");
    }

    public String
    getShortDescription()
    {
        return AdminLocalization.getInstance().getString
            ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.Name");
    }

    public Component
    createScreen()
    {
        // Each call builds a new screen with its own panel, project and cached values, so no state
        // is shared between screens.
        return new DMSConfigScreen();
    }

    //##########################################################################

    private
    class DMSConfigScreen
        extends AbstractProjectScreen
    {
        /**
         * Routes the panel's callback to updateHostName and passes its boolean back unchanged, so
         * the panel learns whether all three property writes succeeded.
         */
        private class HostNameListener
            implements DMSAdminConfigListener
        {
            public boolean
            onNewHostname
                (String name,
                 String idsName,
                 String idsPort)
            {
                return updateHostName(name, idsName, idsPort);
            }
        }

        /**
         * Replaced on every updateView, even with null; both getSettings and updateHostName act on
         * whatever project is stored here at that moment.
         */
        private ProjectNode mProject = null;
        private DMSAdminConfigPanel mConfigPanel = null;
        /**
         * The three cached values start as two empty strings and the default port string, so the
         * panel gets non-null values even before any read finishes.
         */
        private String mHostname = "";
        private String mIDSHostname = "";
        private String mIDSport = "33321";

        //##########################################################################
        //## public methods
        //##########################################################################
        public
        DMSConfigScreen()
        {
            try
            {
                // The panel receives the listener when it is constructed, which is how its edits
                // reach updateHostName on this screen.
                mConfigPanel = new DMSAdminConfigPanel(new HostNameListener());
                setView(mConfigPanel);
            }
            catch (Exception err)
            {
                // Failures building the panel are reported here instead of being thrown, so
                // createScreen still returns a screen object.
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::ctor, Caught exception",
                    AdminLocalization.getInstance().getString
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.Exception"),
                    err
                    );
            }
        }

        public boolean
        useDefaultProject()
        {
            // Asks the admin framework to supply the default project to updateView.
            return true;
        }

        public void
        updateView
            (final ProjectNode project)
        {
            // A null project stops here before any worker starts, so the panel keeps whatever
            // values it last showed.
            if (checkProject(project) == false)
                return;

            // do not work in the event dispatch thread
            new AvidSwingWorker()
            {
                // Runs off the event thread. getSettings handles its own errors, so its false
                // result is ignored here and the cached fields simply keep their earlier values.
                public Object
                construct()
                    throws Exception
                {
                    getSettings();
                    return null;
                }

                // Copies the cached values into the panel. The host label is the localized
                // HostLabel string with a colon appended; for example, "Host" becomes "Host:".
                public void
                finished()
                {
                    String lbl = AdminLocalization.getInstance().getString
                            ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.HostLabel");
                    mConfigPanel.setHostName(lbl+":", mHostname);
                    mConfigPanel.setIDSHostName(mIDSHostname);
                    mConfigPanel.setIDSPort(mIDSport);
                }
            }.start();
        }
        //##########################################################################
        //## private methods
        //##########################################################################
        private boolean
        checkProject
            (ProjectNode project)
        {
            // The project is stored before the null test, so a null project also replaces the
            // previous one; only null yields false.
            mProject = project;

            if (mProject == null)
                return false;

            return true;
        }

        private boolean
        getSettings()
        {
            // The values go into locals first and reach the fields only at the end, so an
            // unexpected error in any of the three reads leaves all three cached fields unchanged.
            String hostname = "";
            String idsHostname = null;
            String idsport = "33321";

            // A PropertyNotSetException means the property is absent and is treated as unset,
            // leaving hostname at "". Any other exception aborts the whole read.
            try
            {
                // Check the project for the DMSBrokerHost property value

                hostname = InterplayUtil.getAvidConfigurationPropertyValue(mProject, "DMSBrokerHost");
            }
            catch (PropertyNotSetException err)
            {
                // do nothing
            }
            catch (Exception err)
            {
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::getSettings, Caught exception",
                    AdminLocalization.getInstance().getString
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.Exception"),
                    err
                    );
                
                return false;
            }
            
            // Same pattern for IDSHostname. When the property is unset, the local stays null and
            // is turned into "" below.
            try
            {
                // Check the project for the IDSHostname property value

                idsHostname = InterplayUtil.getAvidConfigurationPropertyValue(mProject, "IDSHostname");
            }
            catch (PropertyNotSetException err)
            {
                // do nothing
            }
            catch (Exception err)
            {
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::getSettings, Caught exception",
                    AdminLocalization.getInstance().getString
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.Exception"),
                    err
                    );
                
                return false;
            }

            // Same pattern for IDSPort. When the property is unset, the local keeps the default
            // port string.
            try
            {
                // Check the project for the IDSPort property value

                idsport = InterplayUtil.getAvidConfigurationPropertyValue(mProject, "IDSPort");
            }
            catch (PropertyNotSetException err)
            {
                // do nothing
            }
            catch (Exception err)
            {
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::getSettings, Caught exception",
                    AdminLocalization.getInstance().getString
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.Exception"),
                    err
                    );

                return false;
            }

            // Conversion of null values to empty strings, default port if unset

            mHostname = (hostname == null) ? "" : hostname;
            // Nulls become empty strings, so the panel is never given null; for example, an unset
            // IDSHostname is shown as "".
            mIDSHostname = (idsHostname == null) ? "" : idsHostname;
            // Both null and empty fall back to the default. For example, a stored "" becomes
            // "33321", while a stored "8080" is kept as it is.
            mIDSport = (idsport == null || idsport.length() <= 0) ? "33321" : idsport;

            // True only when none of the three reads hit an exception other than
            // PropertyNotSetException.
            return true;
        }

        /**
         * Writes the values exactly as given, with none of the null or default conversions that
         * getSettings applies. The first CommandFailedException stops the sequence, so earlier
         * writes stay in place. For example, if IDSHostname fails, DMSBrokerHost is already
         * updated and IDSPort is left untouched. Exceptions of other types are not caught here and
         * propagate to the panel.
         */
        public boolean
        updateHostName
            (String hostname,
             String idsHostname,
             String idsport)

        {
            // Update the DMSBrokerHost property
            try
            {
                InterplayUtil.setAvidConfigurationPropertyValue(mProject, "DMSBrokerHost", hostname);
            }
            catch (CommandFailedException err)
            {
                // The log text and the localized PropertySetFail message both include the rejected
                // value, which is the message's only format argument.
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::updateHostName, Failed to set the DMSBrokerHost property to: "+hostname, 
                    AdminLocalization.getInstance().formatMessage
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.PropertySetFail", new Object[] { hostname }),
                     err
                     );

                return false;
            }

            // Update the IDSHostname property
            try
            {
                InterplayUtil.setAvidConfigurationPropertyValue(mProject, "IDSHostname", idsHostname);
            }
            catch (CommandFailedException err)
            {
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::updateHostName, Failed to set the IDSHostname property to: "+idsHostname, 
                    AdminLocalization.getInstance().formatMessage
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.PropertySetFail", new Object[] { idsHostname }),
                     err
                     );

                return false;
            }

            // Update the IDSPort property
            try
            {
                InterplayUtil.setAvidConfigurationPropertyValue(mProject, "IDSPort", idsport);
            }
            catch (CommandFailedException err)
            {
                AvPluginUtils.handleError
                    (
                    "ERROR: DMSAdminConfigPlugin::updateHostName, Failed to set the IDSPort property to: "+idsport, 
                    AdminLocalization.getInstance().formatMessage
                        ("com.dratetro.workgroup.adminplugins.DMSAdminConfigPlugin.PropertySetFail", new Object[] { idsport }),
                     err
                     );

                return false;
            }
                        
            return true;
        }
    }
}
