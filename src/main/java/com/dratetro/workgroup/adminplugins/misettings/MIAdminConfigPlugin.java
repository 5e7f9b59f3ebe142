/*
 * Provides an admin menu entry whose screen edits a project's workgroup name, AMA shared storage
 * path, fallback shared storage server, Media Indexer server list and connection URL. When the
 * admin application hands the screen a project, a background worker reads the stored properties.
 * If the project is connected, the results are pushed into the panel and fresh Apply and
 * host-query listeners are registered. Apply first validates the AMA path, then starts one worker
 * that stores the plain settings and another that decides how the connection URL is stored, asking
 * the user before replacing a hand-edited URL. Server lists travel between the panel and the
 * settings store as pipe-delimited strings.
 */
package com.dratetro.workgroup.adminplugins.misettings;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.SettingsUtilities;
import net.lorrerel.common.Log;

/**
 * Menu entry object; the icon, name and description methods only look up resources, and
 * createScreen builds a new screen with its own panel, listeners and cached properties on each
 * call.
 */
public class MIAdminConfigPlugin implements AdminMenuItem {

    /**
     * flag Avid Mi workgroup database has been initialized
     */
    protected static boolean wgInitialized = false;

    public static final int UNC_PATH_MAX_LENGTH = 256;

    public static final int SPAAF_FILENAME_LENGTH = 85;

    public static final int HOSTNAME_LENGTH = 25;

    /**
     * @see net.lorrerel.GUI.admin.AdminMenuItem#getLargeIcon()
     */
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_SERVER_INFO");
    }

    /**
     * @see net.lorrerel.GUI.admin.AdminMenuItem#getDisplayName()
     */
    public String getDisplayName() {
        return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.DisplayName");
    }

    /**
     * @see net.lorrerel.GUI.admin.AdminMenuItem#getShortDescription()
     */
    public String getShortDescription() {
        return AdminLocalization.getInstance().getString(
                "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.ShortDescription");
    }

    /**
     * @see net.lorrerel.GUI.admin.AdminMenuItem#createScreen()
     */
    public Component createScreen() {
        return new MIAdminScreen();
    }

    /**
     * This class represents the actual user interface component of the plugin. It builds the user interface and controls
     * all user interaction and interaction with the XDKQuick client.
     */
    private class MIAdminScreen extends AbstractProjectScreen {
        /**
         * project node instance
         */
        protected ProjectNode mProject = null;

        /**
         * workgroup settings panel
         */
        protected MIAdminConfigPanel mConfigPanel = null;

        /**
         * workgroup name property
         */
        protected String mWorkGroupName = "";

        /**
         * Cached by the read worker in updateView and pushed to the panel by initSettings;
         * volatile because the worker's construct writes these fields and its finished callback
         * reads them.
         */
        private volatile String miAmaStorageLocation = "";

        private volatile String defaultSharedStorageServer = "";

        /**
         * Connection URL as stored in the project; compared with the URL built from
         * serverMiConnServers to decide connectionURLSpecifiedByUser.
         */
        private volatile String serverMiConnectionURL = "";

        /**
         * Server list parsed from the pipe-delimited SERVER_MI_CONNECTION_SERVERS property;
         * replaced as a whole, never edited in place.
         */
        private volatile List<String> serverMiConnServers = new ArrayList<String>();

        /**
         * Listener currently registered on the panel, kept so initSettings can unregister it
         * before installing a new one.
         */
        private ActionListener applyListener;

        private ActionListener checkMIHostListener;

        /**
         * True when the stored URL is not the one calculateFullConnectionURL would build from the
         * stored server list; steers applySpecialSetting between writing the URL directly and
         * asking the user first.
         */
        private boolean connectionURLSpecifiedByUser = false;

        /**
         * Shows the AMA path validation error as a balloon on the path text field; reset before
         * each validation and when a project fails to load.
         */
        private AbstractAdminScreen.BalloonTipBasedFeedbackController<ValidationFeedbackObject> balloonFeedbackWrongAmaPath;

        /**
         * Creates the UI components control object.
         */
        public MIAdminScreen() {

            try {

                // create UI object elements
                this.balloonFeedbackWrongAmaPath = new AbstractAdminScreen.BalloonTipBasedFeedbackController<ValidationFeedbackObject>(
                        this, new AbstractAdminScreen.BalloonTipController(this));

                mConfigPanel = new MIAdminConfigPanel();

                // Disabled until initSettings enables it for a connected project, so nothing can
                // be applied before settings are loaded.
                mConfigPanel.setEnabled(false);

                this.setView(mConfigPanel);

            } catch (Exception err) {
                Log.write(err);

                // Here we are inside the constructor of MIAdminScreen class. createScreen() method
                // of MIAdminConfigPlugin returns only after MIAdminScreen is constructed. Hence, we
                // cannot provide a valid Component object.
                ShowMessageDialogInvoker.handleException(null, err, AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.FailToStart"));
            }

        }

        /**
         * @see net.lorrerel.GUI.admin.AbstractAdminScreen#useDefaultProject()
         */
        public boolean useDefaultProject() {
            return true;
        }

        /**
         * Updates the panel with the current projects settings. This method is invoked by the Admin application
         * whenever the current project changes.
         */
        public void updateView(ProjectNode project) {

            // get job instance
            AvidSwingWorker<Boolean> job = new AvidSwingWorker<Boolean>() {
                // Returning FALSE for a missing or disconnected project sends finished to the
                // clean-up branch instead of initSettings.
                public Boolean construct() throws Exception {

                    // check if we are connected
                    if (!checkProject(project)) {

                        return Boolean.FALSE;

                    }

                    // now read all properties of interest

                    // workgroup name (from property)...
                    mWorkGroupName = (String) project.properties().get(AvPropertyKeys.WORKGROUPNAMEDIRECT, "");

                    // AMA storage location (from property)...
                    miAmaStorageLocation = (String) project.properties().get(AvPropertyKeys.AMASHAREDSTORAGE, "");

                    // Read together with the server list so the two can be compared below.
                    serverMiConnectionURL = (String) project.properties().get(AvPropertyKeys.SERVER_MI_CONNECTION_URL, "");
                    String serverMiConnServersPiped = (String) project.properties()
                            .get(AvPropertyKeys.SERVER_MI_CONNECTION_SERVERS, "");

                    // For example "|srvA|srvB|" becomes [srvA, srvB].
                    serverMiConnServers = pipedString2List(serverMiConnServersPiped);

                    // If MI_CONNECTION_URL is different from the text-formatted combination of
                    // the MI_CONNECTION_SERVERS's value then the url is user-specified, so we need
                    // to keep the value and store it in the field connectionURLSpecifiedByUser.
                    connectionURLSpecifiedByUser = !serverMiConnectionURL.equals(MIAdminConfigPanel
                            .calculateFullConnectionURL(serverMiConnServers));

                    // If resolving the shared storage server fails, defaultSharedStorageServer
                    // keeps its previous value and the load still counts as successful.
                    try {
                        AvUtil.populateSharedStorageServerName(project);
                        defaultSharedStorageServer = (String) project.properties().get(
                                AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, "");
                    } catch (CommandFailedException f) {
                        // ignore any exceptions
                    }

                    return Boolean.TRUE;

                }

                public void finished() {

                    if (get().booleanValue()) {
                        initSettings();
                    } else {
                        cleanFields();
                        balloonFeedbackWrongAmaPath.reset();
                        mConfigPanel.setEnabled(false);
                        // Apply would write to the previous project; initSettings registers it again.
                        mConfigPanel.unregisterApplyBtnActionListener(applyListener);
                    }

                }

            };

            // fire worker
            job.start();

            // These run right after the worker starts, without waiting for it, so the panel gets
            // the new project node before its fields are filled.
            mConfigPanel.updateButtons();

            mConfigPanel.setProjectNode(project);

        }

        /**
         * Only a connected project replaces mProject; otherwise mProject keeps the previous
         * project, which is why the failure branch above removes the Apply listener.
         */
        private boolean checkProject(ProjectNode project) {
            if (project != null && project.isConnected()) {
                mProject = project;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Pushes the cached values into the panel, installs new listeners and enables the panel;
         * if any panel call throws, the error is logged and shown and false is returned.
         */
        private boolean initSettings() {

            try {
                mConfigPanel.setProjectNode(mProject);
                mConfigPanel.init(mWorkGroupName);
                mConfigPanel.setMiAmaStorateLocation((miAmaStorageLocation == null) ? "" : miAmaStorageLocation);
                mConfigPanel.setDefaultSharedStorageFallbackServer(defaultSharedStorageServer);

                mConfigPanel.setCurrentListOfServers(serverMiConnServers);

                mConfigPanel.setConnectionURLFinalText(serverMiConnectionURL);

                // Recomputed from the same cached values as in updateView, then copied into the
                // panel so the screen and panel agree on the flag.
                connectionURLSpecifiedByUser = !serverMiConnectionURL.equals(MIAdminConfigPanel
                        .calculateFullConnectionURL(serverMiConnServers));
                mConfigPanel.setConnectionURLSpecifiedByUser(connectionURLSpecifiedByUser);

                // The old listener is removed before the new one is added so that each project
                // change replaces the listener rather than adding another that reacts to the same
                // click.
                mConfigPanel.unregisterQueryMIHostNameActionListener(checkMIHostListener);
                checkMIHostListener = new QueryMIHostNameAction();
                mConfigPanel.setQueryMIHostNameActionListener(checkMIHostListener);

                mConfigPanel.unregisterApplyBtnActionListener(applyListener);
                applyListener = new ApplyAction();
                mConfigPanel.setApplyBtnActionListener(applyListener);

                mConfigPanel.setEnabled(true);

                // The connect button is offered only while the static wgInitialized flag is false.
                mConfigPanel.setConnectEnable(!wgInitialized);
                mConfigPanel.fixVisibilityApplyButton();
            } catch (Exception e) {
                Log.write(e);
                ShowMessageDialogInvoker.handleException(null, e, AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.FailToGet"));
                return false;
            }
            return true;
        }

        /**
         * Blanks the workgroup name, fallback server and AMA path; the server list and connection
         * URL fields are left as they are.
         */
        private void cleanFields() {

            mConfigPanel.setWorkroupName("");
            mConfigPanel.setDefaultSharedStorageFallbackServer("");
            mConfigPanel.setMiAmaStorateLocation("");

        }

        /**
         * @param wgName
         */
        public void applySetting(final String wgName) {
            // get the panel values
            final String sharedStorageName = mConfigPanel.getDefaultSharedStorageServer();
            // Panel values are captured before the worker starts, so later edits do not change
            // what is written; a null AMA path is stored as an empty string.
            final String miAmaStorage = (mConfigPanel.getCurrentMiAmaStorage() == null) ? "" : mConfigPanel
                    .getCurrentMiAmaStorage();
            // For example servers [a, b] are stored as "|a|b|", and an empty table as an empty
            // string.
            final String serverMiConnectionServers = list2PipedString(mConfigPanel.serversInTable());

            new AvidSwingWorker<String>() {

                /*
                 * (non-Javadoc)
                 * @see net.lorrerel.GUI.util.AvidSwingWorker#construct()
                 */
                public String construct() throws Exception {
                    // set workgroup name
                    String mWorkGroupName;
                    // This local hides the screen field of the same name; the field itself is
                    // updated only in finished, from get().
                    mWorkGroupName = wgName != null ? wgName : "";

                    // get wg name key
                    PropertyKey wgNameKey = AvPropertyKeys.WORKGROUPNAMEDIRECT.deriveKey(1, 0);

                    PropertyKey miAmaStorageLocationKey = AvPropertyKeys.AMASHAREDSTORAGE.deriveKey(
                            1, 0);

                    PropertyKey ssServerNameKey = AvPropertyKeys.SHARED_STORAGE_SERVER_NAME.deriveKey(
                            1, 0);

                    PropertyKey serverMiConnServersKey = AvPropertyKeys.SERVER_MI_CONNECTION_SERVERS.deriveKey(
                            1, 0);

                    // store wg name
                    SettingsUtilities.setSetting(mProject, wgNameKey, mWorkGroupName);

                    SettingsUtilities.setSetting(mProject, miAmaStorageLocationKey, miAmaStorage);

                    SettingsUtilities.setSetting(mProject, ssServerNameKey, (sharedStorageName == null) ? ""
                            : sharedStorageName);

                    // The writes run one after another; if one throws, the later ones are skipped
                    // and handleException reports the failure.
                    SettingsUtilities.setSetting(mProject, serverMiConnServersKey, serverMiConnectionServers);

                    // The panel's remembered server list is reset from the stored string, which
                    // also trims names and drops blank entries.
                    mConfigPanel.setCurrentListOfServers(pipedString2List(serverMiConnectionServers));

                    return mWorkGroupName;
                }

                /*
                 * (non-Javadoc)
                 * @see net.lorrerel.GUI.util.AvidSwingWorker#finished()
                 */
                public void finished() {
                    // Assigns the screen field, not the local from construct, so the cached
                    // workgroup name now matches what was stored.
                    mWorkGroupName = get();

                    mConfigPanel.setWorkroupName(mWorkGroupName);

                    mConfigPanel.setMiAmaStorateLocation(miAmaStorage);

                    mConfigPanel.setDefaultSharedStorageFallbackServer(sharedStorageName);
                }

                /*
                 * (non-Javadoc)
                 * @see net.lorrerel.GUI.util.AvidSwingWorker#handleException(java.lang.Throwable)
                 */
                protected void handleException(Throwable ex) {
                    // Wraps any failure with the localized FailToSet text before the standard
                    // handling.
                    super.handleException(new CommandFailedException(AdminLocalization.getInstance().getString(
                            "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.FailToSet"), ex));
                }
            }.start();
        }

        /**
         * Stores the connection URL. If the URL was generated from the server list, the text in
         * the URL field is written as is. If the user had set it by hand, nothing is written here:
         * the worker reads the stored URL and builds a new one from the server table, and finished
         * passes both to askUserAndSetSpecialSettings.
         */
        private void applySpecialSetting() {
            // The panel values are read on the event thread before the worker starts.
            final String fieldURL = mConfigPanel.getTxtConnectionURLFinal().getText();
            // Snapshot of the flag so construct and finished both use its value from the moment
            // Apply was pressed.
            final boolean specifiedByUser = connectionURLSpecifiedByUser;
            // The round trip through the pipe format trims names and drops blank rows, e.g. [" a
            // ", ""] becomes [a], matching what applySetting stores.
            final List<String> list = pipedString2List(list2PipedString(mConfigPanel.serversInTable()));
            // Keeps the panel's copy of the flag in line with the screen's before the worker runs.
            mConfigPanel.setConnectionURLSpecifiedByUser(connectionURLSpecifiedByUser);

            new AvidSwingWorker<String>() {
                // Set by construct and read by finished; stays empty when the URL was not
                // user-specified.
                private String oldURL = "";

                /*
                 * (non-Javadoc)
                 * @see net.lorrerel.GUI.util.AvidSwingWorker#construct()
                 */
                public String construct() throws Exception {
                    String finalConnectionURLFinalText;

                    String finalURL = fieldURL;

                    String modifiedURL = finalURL;

                    if (!specifiedByUser) {

                        // Generated URL: the field text is stored without asking.
                        PropertyKey serverMiConnectionURLKey = AvPropertyKeys.SERVER_MI_CONNECTION_URL.deriveKey(
                                1, 0);
                        SettingsUtilities.setSetting(mProject, serverMiConnectionURLKey, modifiedURL);

                    } else {

                        // An empty stored URL lets askUserAndSetSpecialSettings store the rebuilt
                        // URL without a prompt.
                        oldURL = (String) mProject.properties().get(AvPropertyKeys.SERVER_MI_CONNECTION_URL, "");

                        // Built from the snapshot server list, not from the field text, so a
                        // hand-made URL is replaced by the generated form only if the user agrees.
                        String newFinalURL = MIAdminConfigPanel.calculateFullConnectionURL(list);

                        finalURL = newFinalURL;

                    }

                    finalConnectionURLFinalText = finalURL;
                    return finalConnectionURLFinalText;
                }

                /*
                 * (non-Javadoc)
                 * @see net.lorrerel.GUI.util.AvidSwingWorker#finished()
                 */
                public void finished() {
                    // The user is asked on the event thread. The flag is cleared only when the
                    // rebuilt URL is stored.
                    if (specifiedByUser) {
                        askUserAndSetSpecialSettings(oldURL, get());
                    } else {
                        mConfigPanel.setConnectionURLFinalText(get());
                    }
                }

                /*
                 * (non-Javadoc)
                 * @see net.lorrerel.GUI.util.AvidSwingWorker#handleException(java.lang.Throwable)
                 */
                protected void handleException(Throwable ex) {
                    super.handleException(new CommandFailedException(AdminLocalization.getInstance().getString(
                            "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.FailToSet"), ex));
                }
            }.start();

        }

        /**
         * With no previous URL, the rebuilt URL is stored at once. Otherwise a modal OK/Cancel
         * dialog asks whether to overwrite. OK stores the URL, clears the user-specified flag in
         * both screen and panel, disables Apply and shows the new URL; Cancel closes the dialog
         * and changes nothing.
         */
        private void askUserAndSetSpecialSettings(String oldText, String finalText) {

            OkCancelPanel okCancelPane = new OkCancelPanel();

            if (oldText.equals("")) {

                final PropertyKey serverMiConnectionURLKey = AvPropertyKeys.SERVER_MI_CONNECTION_URL.deriveKey(
                        1, 0);
                setProperty(serverMiConnectionURLKey, finalText);
                connectionURLSpecifiedByUser = false;
                mConfigPanel.setConnectionURLFinalText(finalText);

            } else {

                // The OK/Cancel panel is passed as the only option, so its own buttons close the
                // dialog through the listener below.
                final JOptionPane pane = new JOptionPane(AdminLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.MediaIndexerConnectionURL.OverwriteDialog.message",
                        new Object[0]), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                        new Object[] { okCancelPane }, null);
                pane.setWantsInput(false);

                final JDialog dialog = pane.createDialog(this.mConfigPanel, AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.MediaIndexerConnectionURL.OverwriteDialog.title"));

                // The listener is attached before the dialog is shown, because setVisible on a
                // modal dialog blocks until it closes.
                okCancelPane.addOkCancelPanelListener(new OkCancelPanelListener() {
                    public void okButtonPressed(OkCancelPanelEvent evt) {
                        dialog.setVisible(false);
                        dialog.dispose();
                        final PropertyKey serverMiConnectionURLKey = AvPropertyKeys.SERVER_MI_CONNECTION_URL
                                .deriveKey(1, 0);
                        setProperty(serverMiConnectionURLKey, finalText);
                        mConfigPanel.setConnectionURLSpecifiedByUser(false);
                        connectionURLSpecifiedByUser = false;
                        mConfigPanel.setApplyEnable(false);
                        mConfigPanel.setConnectionURLFinalText(finalText);

                    }

                    public void cancelButtonPressed(OkCancelPanelEvent evt) {
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                });

                dialog.setModal(true);
                dialog.setVisible(true);

            }
        }

        /**
         * Writes one setting in a worker; a CommandFailedException is only printed to standard
         * error, so finished still runs and no dialog appears.
         */
        private void setProperty(final PropertyKey serverMiConnectionURLKey, final String finalText) {
            new AvidSwingWorker<Void>() {
                public Void construct() throws Exception {
                    // store key in the database

                    try {
                        SettingsUtilities.setSetting(mProject, serverMiConnectionURLKey, finalText);
                    } catch (CommandFailedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                public void finished() {
                }

            }.start();
        }

        /**
         * Writes five system properties to the debug log; an unset property is logged as null.
         */
        private void printEnv() {
            Properties sp = System.getProperties();
            String v;

            v = sp.getProperty("com.dratetro.workgroup.statedir");
            Log.writeDebug("com.dratetro.workgroup.statedir=" + v);

            v = sp.getProperty("java.security.manager");
            Log.writeDebug("java.security.manager=" + v);

            v = sp.getProperty("java.security.policy");
            Log.writeDebug("java.security.policy=" + v);

            v = sp.getProperty("java.util.logging.manager");
            Log.writeDebug("java.util.logging.manager=" + v);

            v = sp.getProperty("java.util.logging.config.file");
            Log.writeDebug("java.util.logging.config.file=" + v);
        }

        /**
         * Checks that a Media Indexer connection can be opened for the workgroup name currently in
         * the panel.
         */
        private class QueryMIHostNameAction implements ActionListener {
            public void actionPerformed(ActionEvent evt) {
                printEnv();

                final String wgName = mConfigPanel.getWGName();

                try {
                    // An empty name is rejected by throwing into the local catch, which shows the
                    // localized message; a null name makes length() throw, and the same catch
                    // handles that too.
                    if (0 == wgName.length()) {
                        throw new CommandFailedException(AdminLocalization.getInstance().getString(
                                "com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.NoWorkgroupNameMessage"));
                    }

                    // disable connect button
                    mConfigPanel.setConnectEnable(false);

                    // Connect stays disabled while the worker runs; finished and displayException
                    // both turn it back on, so it returns after success and after failure.
                    new AvidSwingWorker<Void>() {

                        /*
                         * (non-Javadoc)
                         * @see net.lorrerel.GUI.util.AvidSwingWorker#construct()
                         */
                        public Void construct() throws Exception {
                            // Only the side effect of opening the connection matters here; the
                            // returned object is not kept.
                            DefaultMediaIndexerConnection.getConnection(wgName);

                            Log.writeDebug("MI init completed for " + wgName);

                            return null;
                        }

                        /*
                         * (non-Javadoc)
                         * @see net.lorrerel.GUI.util.AvidSwingWorker#finished()
                         */
                        public void finished() {

                            // enable connect
                            mConfigPanel.setConnectEnable(true);

                            ShowMessageDialogInvoker.handleSuccess(mConfigPanel, AdminLocalization.getInstance()
                                    .getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.CheckOK"));

                        }

                        /*
                         * (non-Javadoc)
                         * @see net.lorrerel.GUI.util.AvidSwingWorker#displayException(java.lang.Throwable)
                         */
                        protected void displayException(Throwable ex) {
                            // enable connect on exception ...
                            mConfigPanel.setConnectEnable(true);
                            super.displayException(ex);
                        }

                    }.start();

                    // Returns once the worker has started; the catches below handle only failures
                    // raised in this method itself.
                    return;
                } catch (Exception e) {
                    Log.write(e);

                    ShowMessageDialogInvoker.handleException(e);
                } catch (NoClassDefFoundError nf) {
                    // Reached when a class needed here cannot be loaded; an Error is not caught by
                    // the Exception clause above.
                    Log.write(nf);

                    ShowMessageDialogInvoker.handleException(nf);
                }

            }

        }

        /**
         * Apply runs only when the AMA path passes validation; the two store workers then start
         * without waiting for each other.
         */
        private class ApplyAction implements ActionListener {
            public void actionPerformed(ActionEvent evt) {
                if (validateMiAmaPathBeforeApply()) {
                    applySetting(mConfigPanel.getWGName());
                    applySpecialSetting();

                    mConfigPanel.fixVisibilityApplyButton();
                }
            }
        }

        /**
         * Returns false only when the trimmed path is non-empty and fails validateMiAmaPath, with
         * the error shown as a balloon. An empty path passes unchecked. A valid path that is
         * missing or not writable still passes, and the user gets a settings-saved notice with the
         * warning appended, shown before the store workers start.
         */
        private boolean validateMiAmaPathBeforeApply() {
            JTextField textField = mConfigPanel.getCurrentMiAmaStorageTextField();
            String miLocation = textField.getText().trim();

            balloonFeedbackWrongAmaPath.reset();
            if (miLocation.equals("")) {
                return true;
            }

            String errorMessage = validateMiAmaPath(miLocation);

            if (errorMessage != null) {
                balloonFeedbackWrongAmaPath.feedback(new ValidationFeedbackObject(textField, errorMessage));
                return false;
            }

            String warningMessage = checkPathExistsAndWritable(miLocation);

            if (warningMessage != null) {
                ShowMessageDialogInvoker.handleSuccess(null, AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.SettingsSaved")
                        + warningMessage);
            }

            return true;
        }

        /**
         * Pairs the field that gets the balloon with its message.
         */
        protected class ValidationFeedbackObject implements
                AbstractAdminScreen.BalloonTipBasedFeedbackController.FeedbackObject {
            public ValidationFeedbackObject(JComponent component, String message) {
                this.component = component;
                this.message = message;
            }

            public JComponent getFeedbackTargetComponent() {
                return this.component;
            }

            public String getMessage() {
                return this.message;
            }

            /**
             * Expects that to be a ValidationFeedbackObject; two objects are equal when they
             * target the same component instance and carry equal messages.
             */
            public boolean isEqual(AbstractAdminScreen.BalloonTipBasedFeedbackController.FeedbackObject that) {
                ValidationFeedbackObject obj = (ValidationFeedbackObject) that;
                return (obj.getFeedbackTargetComponent() == this.getFeedbackTargetComponent())
                        && (this.getMessage().equals(obj.getMessage()));
            }

            private JComponent component;

            private String message;
        }
    }

    /**
     * Wraps each name in pipes: [a, b] gives "|a|b|". An empty list gives "" rather than "|", and
     * both read back as an empty list.
     */
    public static String list2PipedString(List<String> servers) {

        if (servers.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder("|");

        for (String server : servers) {
            builder.append(server).append("|");
        }

        return builder.toString();

    }

    /**
     * Splits on pipes, trims each token and drops empty ones, so leading, trailing and doubled
     * pipes are harmless: "|a||b |" gives [a, b]. A name containing a pipe would be split in two.
     */
    public static java.util.List<String> pipedString2List(final String pipedString) {
        StringTokenizer st = new StringTokenizer(pipedString, "|");

        java.util.List<String> list = new ArrayList<String>();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            token = token.trim();
            if (token.length() > 0) {
                list.add(token);
            }
        }

        return list;

    }

    /**
     * Existence is checked first, so a missing path reports not-exists and the write test never
     * runs; null means both checks passed.
     */
    private String checkPathExistsAndWritable(String path) {
        String warningMessage;

        if (!pathIsExist(path)) {
            warningMessage = AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MediaIndexerAMAPath.VWarning.notExists");
        } else if (!pathIsWritable(path)) {
            warningMessage = AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MediaIndexerAMAPath.VWarning.notWritable");
        } else {
            warningMessage = null;
        }
        return warningMessage;
    }

    /**
     * Returns null when the path is acceptable, otherwise a localized error. The format check runs
     * before the length check, so a 150-character path of the wrong shape reports the format
     * error, while a well-formed one over 140 characters reports the long-path error.
     */
    static String validateMiAmaPath(String miLocation) {
        String errorMessage;

        if (miLocation == null || !validateUNCPath(miLocation)) {
            errorMessage = AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MediaIndexerAMAPath.VFailed");
        } else if (miLocation.length() > 140) {

            errorMessage = AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MediaIndexerAMAPath.VFailed.longPath");
        } else {
            errorMessage = null; // validate OK
        }

        return errorMessage;
    }

    private static boolean pathIsExist(String uncPath) {
        return new File(uncPath).exists();
    }

    /**
     * Checks writability by creating and removing a temporary folder below the given path.
     */
    private static boolean pathIsWritable(String uncPath) {
        // Writability is tested by actually creating a folder, so the result reflects the current
        // user's rights rather than file attributes.
        String tempFolderName = generateShortGoodUniqName(uncPath);

        File tempFolder = null;
        boolean folderCreated = false;

        try {

            tempFolder = new File(tempFolderName);
            // mkdirs returns false when nothing was created, including when the name already
            // exists, so a name collision also counts as not writable.
            folderCreated = tempFolder.mkdirs();

        } catch (Exception e) {
            // all raised exception will bring to
            // returning false

        } finally {

            try {

                if (tempFolder != null) {
                    // Removes only the leaf temp folder; it is the only one created, because the
                    // caller has already checked that the base path exists.
                    tempFolder.delete();
                }

            } catch (Exception e) {

                // all raised exception will bring to
                // returning false

                folderCreated = false;

            }

        }

        return folderCreated;
    }

    /**
     * Builds base, a backslash (added only when missing), "temp_file_" and digits. substring(1)
     * drops the first character of the hash's decimal form: a hash of -48213 gives "48213" and
     * 48213 gives "8213".
     */
    private static String generateShortGoodUniqName(String prefix) {
        String pathPrefix = prefix;

        if (!pathPrefix.endsWith("\\")) {
            pathPrefix += "\\";
        }

        return pathPrefix + "temp_file_"
                + String.valueOf(JXDKUtilities.randomUMID().hashCode()).substring(1);
    }

    /**
     * Validates the MI storage location accordingly to the correct UNC or hard disk path.
     *
     * @param path
     * @return
     */
    private static boolean validateUNCPath(final String path) {
        // Pattern.matches requires the whole string to match. Accepted roots are a drive such as
        // C:\ with an optional \\?\ prefix, or a share root \\server\ or \\?\UNC\server\; after
        // that come backslash-separated segments free of / : * ? " < > | and line breaks. So
        // \\srv\media\ama and D:\ama pass, while D:/ama and paths without a root fail.
        final String UNC_PATH_REGEX_PATTERN = "((\\\\\\\\\\?\\\\)?([a-zA-Z]:\\\\)|(\\\\\\\\\\?\\\\UNC\\\\|\\\\\\\\)([ a-zA-Z0-9\\-_.$]+\\\\?))((?:[^\\\\/:*?\"<>|\\r\\n]+\\\\)*)([^\\\\/:*?\"<>|\\r\\n]*)";

        if (Pattern.matches(UNC_PATH_REGEX_PATTERN, path)) {
            return true;
        } else {
            return false;
        }
    }

}
