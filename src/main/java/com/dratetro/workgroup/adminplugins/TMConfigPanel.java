/*
 * Builds an admin settings panel that embeds a workgroup transfer configuration panel loaded at
 * runtime through the plugin class loader, and adds a refresh-interval field plus Apply, Revert
 * and Help buttons. Every exchange with the embedded panel goes through reflection by method name,
 * so this class needs no compile-time reference to that class. Edits in the embedded panel
 * (reported through a registered callback) or in the interval field enable Apply and Revert. Apply
 * reads every value on the calling thread, then writes them to the node given to setProjectNode in
 * an AdminSwingWorker, and disables the buttons on success.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.tm.TmUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

public class TMConfigPanel extends javax.swing.JPanel {
    /**
     * Runtime class of the embedded configuration panel. It stays null if the static load below
     * fails, and getTMConfigPanel then falls back to a panel showing an error label.
     */
    private static Class tmClass = null;
    static {
        try {
            // Loads and initializes the class through the plugin class loader so it resolves
            // against the plugin's classes; any Throwable, including linkage errors, is only
            // logged and does not stop this class from loading.
            tmClass = Class.forName("com.dratetro.workgroup.tm.ui.WGConfigPanel", true, PluginClassLoader.getInstance());
        } catch(Throwable t) {
            Log.writeError("TMConfigPanel, Caught error in static initializer.");
            Log.write(t);
        }
    }

    /**
     * Passes the serialized workgroup configuration to the embedded panel's
     * setWorkgroupInfoString(String). getDeclaredMethod searches only methods declared on the
     * panel's own runtime class, not inherited ones. Lookup and invocation exceptions propagate to
     * the caller, as they also do when the embedded panel is the fallback error panel.
     */
    public void setTMServerConfig(String workgroupConfig) throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("setWorkgroupInfoString", new Class[] {String.class});
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'setWorkgroupInfoString'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"setWorkgroupInfoString"}));
        }
        method.invoke(panelTMServerConfig, new Object[] {workgroupConfig});
    }

    /**
     * Returns the client-side workgroup string from the embedded panel, which applyChanges stores
     * with TmUtil.setTmServer; the reflective result is cast, so a non-String return raises
     * ClassCastException.
     */
    public String getTMServerConfig() throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("getTMClientWorkgroupInfoString");
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'getTMClientWorkgroupInfoString'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"getTMClientWorkgroupInfoString"}));
        }
        Object o = method.invoke(panelTMServerConfig, new Object[] {});
        return (String)o;
    }

    /**
     * Returns the embedded panel's workgroup info string. applyChanges stores it as the UI
     * configuration, and TMConfigPlugin later reads it back and passes it to setTMServerConfig.
     */
    public String getTMUIServerConfig() throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("getWorkgroupInfoString");
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'getWorkgroupInfoString'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"getWorkgroupInfoString"}));
        }
        Object o = method.invoke(panelTMServerConfig, new Object[] {});
        return (String)o;
    }

    /**
     * Returns the transfer receivers list string from the embedded panel; applyChanges saves it
     * with setTMWorkgroupReceiversList.
     */
    public String getWorkgroupTransferReceiversConfig() throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("getWorkgroupTransferReceiversString");
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'getWorkgroupTransferReceiversString'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"getWorkgroupTransferReceiversString"}));
        }
        Object o = method.invoke(panelTMServerConfig, new Object[] {});
        return (String)o;
    }

    /**
     * Returns the transfer senders list string from the embedded panel; applyChanges saves it with
     * setTMWorkgroupSendersList.
     */
    public String getWorkgroupTransferSendersConfig() throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("getWorkgroupTransferSendersString");
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'getWorkgroupTransferSendersString'");
            Log.writeError("TMConfigPanel, Could not find method 'getWorkgroupTransferSendersString'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"getWorkgroupTransferSendersString"}));
        }
        Object o = method.invoke(panelTMServerConfig, new Object[] {});
        return (String)o;
    }

    /**
     * Hands the embedded panel this object and the Method for configChanged, so it can call back
     * reflectively when its fields change. Must run after initComponents has created
     * panelTMServerConfig. Any failure is only logged, and edits inside the embedded panel then no
     * longer enable Apply and Revert.
     */
    public void addThisAsConfigChangeListener() {
        try {
            Method method = panelTMServerConfig.getClass().getDeclaredMethod("addConfigChangeListener", new Class[] {Object.class, Method.class});
            if(method == null) {
                throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"addConfigChangeListener"}));
            }
            // configChanged must stay public, parameterless and declared directly on this class,
            // because it is looked up by exact name and signature.
            Method callback = getClass().getDeclaredMethod("configChanged");
            if(callback == null) {
                throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"configChanged"}));
            }
            method.invoke(panelTMServerConfig, new Object[] {this, callback});

        } catch(Throwable t) {
            Log.writeError("TMConfigPanel.addThisAsConfigChangeListener, caught EXCEPTION:");
            Log.write(t);
        }
    }

    /**
     * Callback invoked by the embedded panel after an edit; it only enables Apply and Revert.
     */
    public void configChanged() {
        enableApplyRevert(true);
    }

    /**
     * Unlike the other getters, this one swallows every failure and returns null, so applyChanges
     * may pass null to setPrimaryTmServer.
     */
    public String getPrimaryTMHost() {
        try {
            Method method = panelTMServerConfig.getClass().getDeclaredMethod("getPrimaryTMHost");
            if(method == null) {
                return null;
            }
            Object o = method.invoke(panelTMServerConfig, new Object[] {});
            return (String)o;
        } catch(Throwable e) {
            return null;
        }
    }

    /**
     * Bound to the text field with setAction, so it fires when Enter is pressed in the field.
     * Apply and Revert are enabled only when the parsed value differs from the last applied value
     * in mRefreshInterval.
     */
    private AbstractAction mRefreshIntervalUpdate = new AbstractAction("refreshIntervalUpdate") {
        public void actionPerformed(ActionEvent evt) {
            if(mRefreshInterval != getRefreshInterval()) {
                enableApplyRevert(true);
            }
        }
    };

    /**
     * Returns 0 for any text Integer.parseInt rejects: "", "abc", " 5" (no trimming) and
     * "3000000000" (beyond int range) all give 0. applyChanges treats 0 and negatives as invalid.
     */
    public int getRefreshInterval() {
        String intervalStr = textfieldRefreshInterval.getText();
        int val = 0;
        try {
            val = Integer.parseInt(intervalStr);
        } catch(Throwable t) { val = 0; }
        return val;
    }

    /**
     * Sets both the displayed text and the baseline used for change detection and revert, so a
     * value set here does not count as an edit.
     */
    public void setRefreshInterval(int interval) {

        textfieldRefreshInterval.setText(Integer.toString(interval));
        mRefreshInterval = interval;
    }

    public void setProjectNode(ProjectNode n) {
        mNode = n;
    }

    /**
     * Steps run in a set order: the embedded panel saves its current state, then the interval is
     * validated, then all values are read on the calling thread. Only after that is the worker
     * started, so it works on captured values and never reads Swing components.
     */
    public void applyChanges() {
        try {
            saveTMServerConfig();
            int refreshInterval = getRefreshInterval();
            // An interval read as 0 or less (for example from "0" or "abc") shows an error,
            // refocuses the field and restores the last applied value. The method then returns
            // without writing anything to the node.
            if (refreshInterval <= 0) {
                AvPluginUtils.handleError(null,
                        AdminLocalization
                                .getInstance()
                                .getString(
                                        "com.dratetro.workgroup.adminplugins.TMConfigPanel.RefreshIntervalError"),
                        null);
                textfieldRefreshInterval.requestFocus();
                setRefreshInterval(mRefreshInterval);
                return;
            }
            // The accepted interval becomes the new baseline before the background write runs.
            mRefreshInterval = refreshInterval;
            
            
            // Any reflective failure while reading these values jumps to the outer catch, so no
            // worker is started.
            final String tmServer = getTMServerConfig();
            final String tmUIServer = getTMUIServerConfig();
            final String wgSenders = getWorkgroupTransferSendersConfig();
            final String wgReceivers = getWorkgroupTransferReceiversConfig();
            final String primaryTM = getPrimaryTMHost();
            new AdminSwingWorker(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMCinfigPanel.applyChanges.message"), TMConfigPanel.this, null) {
                @Override
                protected Object construct(ResponseHandler responseHandler) throws Exception {
                    // Writes the six settings to mNode in this fixed order. The first failure
                    // skips the remaining writes and is returned as the result instead of thrown,
                    // so finished can report it.
                    Object o = null;
                    try {
                        TmUtil.setTmServer(mNode, tmServer);
                        TmUtil.setTmUIConfig(mNode, tmUIServer);
                        TmUtil.setTMUIRefreshInterval(mNode, refreshInterval);
                        TmUtil.setPrimaryTmServer(mNode, primaryTM);
                        TmUtil.setTMWorkgroupSendersList(mNode, wgSenders);
                        TmUtil.setTMWorkgroupReceiversList(mNode, wgReceivers);
                    } catch (Throwable t) {
                        o = t;
                    }
                    return o;
                }

                public void finished()
                {
                    // A null result means every write succeeded; otherwise it is the Throwable
                    // captured in construct.
                    Object o = get();
                    if (o == null)
                    {
                        // Disabling the buttons marks the current values as the saved ones.
                        enableApplyRevert(false);
                        ShowMessageDialogInvoker.handleSuccess(TMConfigPanel.this,
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.adminplugins.TMConfigPanel.SuccessfullySaved"));
    
                    } 
                    else
                    {
                        Throwable t = (Throwable)o;
                        AvPluginUtils.handleError(
                                "TMConfigPanel caught exception...", 
                                AdminLocalization
                                        .getInstance()
                                        .getString(
                                                "com.dratetro.workgroup.adminplugins.TMConfigPanel.FatalSaveError"), 
                                t);
                    }
                }
            }.start();
            
        } catch(Throwable e) {
            // Reached for failures before the worker starts, such as a failing reflective call on
            // the embedded panel. It shows the same save error message as a failed background
            // write.
            AvPluginUtils.handleError(
                    "TMConfigPanel caught exception...", 
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.adminplugins.TMConfigPanel.FatalSaveError"), 
                    e);
        }
    }

    /**
     * Restores the embedded panel's saved state and the last applied interval, then disables the
     * buttons. If anything fails, the buttons keep their state and the error is shown.
     */
    public void revert() {
        try {
            revertTMServerConfig();
            setRefreshInterval(mRefreshInterval);
            enableApplyRevert(false);
        } catch(Throwable e) {
            AvPluginUtils.handleError("TMConfigPanel caught exception...", 
                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.FatalRevertError"), 
                    e);
         }
    }

    /**
     * Asks the embedded panel to record its current field values as its saved state;
     * revertTMServerConfig later restores whatever was recorded here.
     */
    private void saveTMServerConfig() throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("saveCurrentState");
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'getWorkgroupInfoString'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"getWorkgroupInfoString"}));
        }
        method.invoke(panelTMServerConfig, new Object[] {});
    }

    private void revertTMServerConfig() throws Exception {
        Method method = panelTMServerConfig.getClass().getDeclaredMethod("revertState");
        if(method == null) {
            Log.writeError("TMConfigPanel, Could not find method 'revertState'");
            throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"revertState"}));
        }
        method.invoke(panelTMServerConfig, new Object[] {});
    }

    /**
     * Uses the first declared constructor that takes exactly one boolean and calls it with true;
     * for constructors () and (boolean), the second is chosen. If none matches, the loop ends and
     * null is returned. Any Throwable, such as a null tmClass or a failing constructor, yields a
     * panel showing the exception's message instead.
     */
    private JPanel getTMConfigPanel() {
        try {
            Constructor[] clist = tmClass.getDeclaredConstructors();
            if(clist.length <= 0) {
                Log.writeError("TMConfigPanel, Could not find method 'constructor'");
                throw new Exception(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.TMConfigPanel.MissingMethod", new Object[] {"constructor"}));
            }
            JPanel retVal = null;
            for(int i=0;i<clist.length&&retVal==null;i++) {
                Class[] plist = clist[i].getParameterTypes();
                // The primitive boolean's Class name is "boolean", so a constructor taking a
                // Boolean wrapper would not match.
                if(plist.length == 1 && plist[0].getName().equals("boolean")) {
                    // newInstance unboxes Boolean.TRUE into the primitive argument.
                    Object o = clist[i].newInstance(new Object[] {Boolean.TRUE});
                    retVal = (JPanel)o;
                }
            }
            return retVal;
        } catch(Throwable e) {
            Log.write(e);
            JPanel panel = new JPanel(new BorderLayout());
            JLabel errorLabel = new JLabel(e.getLocalizedMessage());
            panel.add(errorLabel, BorderLayout.CENTER);
            return panel;
        }
    }

    private ProjectNode mNode = null;
    /**
     * Last applied refresh interval, used as the baseline for change detection and revert; it is
     * 500 until setRefreshInterval or an accepted Apply changes it.
     */
    private int mRefreshInterval = 500;
    
    /**
     * initComponents must run first because it creates the embedded panel and the Help button,
     * which the two following steps use.
     */
    public TMConfigPanel() {
        initComponents();
        initHelp();
        addThisAsConfigChangeListener();
    }

    /**
     * Apply and Revert are always switched together.
     */
    public void enableApplyRevert(boolean enable) {
        buttonApply.setEnabled(enable);
        buttonRevert.setEnabled(enable);
    }

    /**
     * Locates the help set through the plugin class loader and binds the Help button to a topic
     * ID. On failure the error is logged, and the Help button then does nothing, because
     * initComponents gives it no listener of its own.
     */
    private void initHelp() {
        try {
            ClassLoader cl = PluginClassLoader.getInstance();

            //** Turn on help ***************************************************
            URL url = HelpSet.findHelpSet(cl, "Avid_Interplay_Transfer_Help.hs");

            HelpSet hs = new HelpSet(null, url);
            HelpBroker hb = hs.createHelpBroker();
            hb.enableHelpOnButton(buttonHelp, "IDH_Config_WG_transfer", hs);
            Log.writeError("TMConfigPanel.initHelp, HelpSet created.");
        } catch(Throwable e) {
            Log.writeError("TMConfigPanel.initHelp, Caught EXCEPTION retrieving Interplay Transfer Help");
            Log.write(e);
        }
    }

    /**
     * Lays out a single GridBagLayout column: rows 0 to 6 hold the server label, a separator, the
     * embedded panel, the UI label, a separator, the interval row and the buttons. Only the
     * embedded panel has nonzero weights, so it takes all extra space.
     */
    private void initComponents() {
        labelServerSettings = new JLabel();
        separatorServerSettings = new JSeparator();
        // Created before any reflective call, because every accessor reads panelTMServerConfig.
        panelTMServerConfig = getTMConfigPanel();
        labelUISettings = new JLabel();
        panelRefreshInterval = new JPanel();
        labelRefreshInterval = new JLabel();
        textfieldRefreshInterval = new JTextField();
        separatorUISettings = new JSeparator();
        panelButtons = new JPanel();
        buttonApply = new JButton();
        buttonRevert = new JButton();
        buttonHelp = new JButton();

        setLayout(new GridBagLayout());

        setBorder(BorderFactory.createEmptyBorder(30, 30, 5, 30));
        labelServerSettings.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.ServerSettingsLabel"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(labelServerSettings, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(separatorServerSettings, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 20, 20, 20);
        add(panelTMServerConfig, gridBagConstraints);

        labelUISettings.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.UISettingsLabel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(labelUISettings, gridBagConstraints);

        labelRefreshInterval.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.RefreshIntervalLabel") + ":");
        panelRefreshInterval.add(labelRefreshInterval);

        textfieldRefreshInterval.setAction(mRefreshIntervalUpdate);
        // panelRefreshInterval uses JPanel's default FlowLayout, which sizes the field from its
        // preferred size of 100 by 23.
        textfieldRefreshInterval.setMinimumSize(new Dimension(100, 23));
        textfieldRefreshInterval.setPreferredSize(new Dimension(100, 23));
        // Leaving the field runs the same check as pressing Enter, so an edit is noticed even when
        // Enter is never pressed.
        textfieldRefreshInterval.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                textfieldRefreshIntervalFocusLost(evt);
            }
        });

        panelRefreshInterval.add(textfieldRefreshInterval);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Added before the separator in code, but gridy 5 places this row below the row-4
        // separator.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(panelRefreshInterval, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(separatorUISettings, gridBagConstraints);

        buttonApply.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.ApplyChangesLabel"));
        // Apply and Revert start disabled until an edit is detected.
        buttonApply.setEnabled(false);
        buttonApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonApplyActionPerformed(evt);
            }
        });

        panelButtons.add(buttonApply);

        buttonRevert.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.RevertChangesLabel"));
        buttonRevert.setEnabled(false);
        buttonRevert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonRevertActionPerformed(evt);
            }
        });

        panelButtons.add(buttonRevert);

        // Help gets no listener here; initHelp attaches the help broker to it.
        buttonHelp.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.TMConfigPanel.HelpButtonLabel"));
        panelButtons.add(buttonHelp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(panelButtons, gridBagConstraints);

    }

    /**
     * Uses the same comparison as mRefreshIntervalUpdate. It only ever enables the buttons, so
     * typing the old value back leaves them enabled.
     */
    private void textfieldRefreshIntervalFocusLost(FocusEvent evt) {
        if(mRefreshInterval != getRefreshInterval()) {
            enableApplyRevert(true);
        }
    }

    private void buttonRevertActionPerformed(ActionEvent evt) {
        revert();
    }

    private void buttonApplyActionPerformed(ActionEvent evt) {
        applyChanges();
    }

    private JButton buttonApply;
    private JButton buttonHelp;
    private JButton buttonRevert;
    private JLabel labelServerSettings;
    private JLabel labelUISettings;
    private JPanel panelButtons;
    private JPanel panelRefreshInterval;
    private JSeparator separatorServerSettings;
    private JSeparator separatorUISettings;
    private JLabel labelRefreshInterval;
    private JPanel panelTMServerConfig;
    private JTextField textfieldRefreshInterval;

    /**
     * Standalone harness that builds the panel on the event dispatch thread, passes an empty
     * configuration string and shows it in a 600 by 500 frame. No project node is set, so Apply
     * would pass a null node to TmUtil.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                final JFrame f = new JFrame("test");
                final TMConfigPanel p = new TMConfigPanel();
                try {
                    p.setTMServerConfig("");
                } catch(Exception e) {
                    Log.write(e);
                }
                f.getContentPane().add(p);
                f.pack();

                f.setSize(600, 500);
                DialogUtilities.setLocationRelativeTo(f, null);
                f.show();
            }
        });
    }
}
