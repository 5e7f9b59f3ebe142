/*
 * Builds the admin sign-in form (server chooser, user name, password, connect button) and runs the
 * login in a background worker. Pressing connect sets the private ConnectionModel's connecting
 * flag, whose listeners disable the button, swap its caption and show a wait cursor; the worker
 * logs in, reads server info, licenses, lock or exclusive-access state and the user's license flag
 * into a LoginResult. Back in finished, the result goes to the shared AdministrationModel, the
 * license dialog is shown when the flag is false, and the user name is saved in Settings for the
 * next start.
 */
package net.lorrerel.GUI.admin;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerInExclusiveAccessModeException;
import net.lorrerel.JXDK.ServerLockedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.AbstractExclusiveAccessCommand;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.commands.ServerLicense;
import net.lorrerel.JXDK.connection.ServerInfo;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;

/**
 * LoginScreen is used to log on to a server with a user name and password.
 */
public class LoginScreen extends AbstractAdminScreen
{
    /**
     * Holds only the connecting flag; the listeners registered in initComponents turn its changes
     * into button and cursor updates.
     */
    private ConnectionModel connectionModel;
    private JButton connectButton;
    private JPasswordField passwordTextbox;
    private JTextField usernameTextbox;
    private ServerChooser serverChooser;

    /**
     * Names given to the components with setName, package-visible so other code in this package
     * can find the components by name.
     */
    static final String PANEL_NAME = "admin.logon.screen.panel";
    static final String SERVER_CHOOSER_NAME = "admin.logon.screen.server.chooser.combobox";
    static final String USER_NAME_TEXTFIELD_NAME = "admin.logon.screen.user.name.textfield";
    static final String PASSWORD_TEXTFIELD_NAME = "admin.logon.screen.password.textfield";
    static final String LOGON_BUTTON_NAME = "admin.logon.screen.logon.button";

    /**
     * Settings key for the user name of the last login; it is read to prefill the user field and
     * written in the worker's finished.
     */
    public static final String LAST_USER_CONNECTED_KEY =
        "net.lorrerel.GUI.admin.LoginScreen.lastUserConnected";

    /**
     * Constructs a new LoginScreen object.
     */
    public LoginScreen()
    {
        initComponents();
        revalidate();
    }

    /**
     * This method is called by the constructor.
     */
    private void initComponents()
    {
        setName(PANEL_NAME);
        // Must exist before the listener registrations and the first updateConnectButton call
        // further down, which all read it.
        connectionModel = new ConnectionModel();

        serverChooser = new ServerChooser();
        serverChooser.setName(SERVER_CHOOSER_NAME);
        connectButton = new JButton();
        connectButton.setName(LOGON_BUTTON_NAME);
        usernameTextbox = new JTextField();
        usernameTextbox.setName(USER_NAME_TEXTFIELD_NAME);
        passwordTextbox = new JPasswordField();
        passwordTextbox.setName(PASSWORD_TEXTFIELD_NAME);

        // Outer grid: the first row is icon, form and filler with weightx 0.2, 0.6 and 0.2, so
        // extra width is split 20/60/20 percent and the form stays roughly centered; the button
        // sits alone on the next row.
        setLayout(new GridBagLayout());
        // Logo
        JLabel iconLabel = new JLabel(getIcon());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.EAST;
        gc.weightx = 0.2;
        add(iconLabel, gc);

        // Form
        JPanel loginPanel = new JPanel(new GridBagLayout());
        {
            // Server Choice Panel
            JLabel serverLabel = new JLabel();
            serverLabel.setText(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.LoginScreen.serverLabelText"));
            GridBagConstraints gridBagConstraints = getStandardLabelGridBagConstraints();

            loginPanel.add(serverLabel, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            loginPanel.add(serverChooser, gridBagConstraints);
        }
        {
            // User Name Panel
            JLabel usernameLabel = new JLabel();
            usernameLabel.setText(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.LoginScreen.usernameLabelText"));
            GridBagConstraints gridBagConstraints = getStandardLabelGridBagConstraints();

            loginPanel.add(usernameLabel, gridBagConstraints);

            // Initialize last user connected from the settings
            String lastUserConnected =
                Settings.getInstance().getString(LAST_USER_CONNECTED_KEY, /* default */"Administrator");
            // Prefilled from Settings, falling back to the default string, so a returning user
            // usually only needs to type the password.
            usernameTextbox.setText(lastUserConnected);
            // Any edit to the user name re-evaluates the button, since a blank or whitespace-only
            // name must keep it disabled.
            usernameTextbox.getDocument().addDocumentListener(new DocumentListener()
            {
                public void removeUpdate(DocumentEvent e)
                {
                    updateConnectButton();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    updateConnectButton();
                }

                public void insertUpdate(DocumentEvent e)
                {
                    updateConnectButton();
                }
            });
            usernameTextbox.addFocusListener(new FocusListener()
            {
                public void focusLost(FocusEvent e)
                {
                }

                public void focusGained(FocusEvent e)
                {
                    // Selecting all on focus lets a typed name replace the prefilled one instead
                    // of being appended to it.
                    LoginScreen.this.usernameTextbox.selectAll();
                }
            });

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

            loginPanel.add(usernameTextbox, gridBagConstraints);
        }
        {
            // Password Panel
            JLabel passwordLabel = new JLabel();
            passwordLabel.setText(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.LoginScreen.passwordLabelText"));
            GridBagConstraints gridBagConstraints = getStandardLabelGridBagConstraints();

            loginPanel.add(passwordLabel, gridBagConstraints);

            // Add FocusListener which selects all characters if the focus is gained.
            passwordTextbox.addFocusListener(new FocusListener()
            {
                public void focusLost(FocusEvent e)
                {
                }

                public void focusGained(FocusEvent e)
                {
                    LoginScreen.this.passwordTextbox.selectAll();
                }
            });

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            loginPanel.add(passwordTextbox, gridBagConstraints);
        }

        gc = new GridBagConstraints();
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0.6;
        add(loginPanel, gc);
        // Filler panel to the right of the form.
        {
            JPanel comp = new JPanel();

            // gc is reused from the form cell, so fill, gridwidth and weightx are overwritten
            // here; REMAINDER ends the first row so the button starts a new one.
            gc.fill = GridBagConstraints.BOTH;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.weightx = 0.2;
            add(comp, gc);
        }

        // Button Panel
        {
            // connect action
            connectButton.setText(getConnectText());
            connectButton.setToolTipText(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.LoginScreen.connectButtonToolTip"));

            // update button enablement
            updateConnectButton();
            // One listener serves both the connection model and the chooser's selection model, so
            // the button is recomputed when the connecting flag flips or another server is picked.
            ChangeListener buttonUpdater = new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    updateConnectButton();
                }
            };
            // register listeners
            connectionModel.addChangeListener(buttonUpdater);
            serverChooser.getSelectionModel().addChangeListener(buttonUpdater);

            // Clicks run connectToServer; the button is only enabled when a server is chosen, the
            // name is not blank and no login is running.
            connectButton.addActionListener(new AbstractAction()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    connectToServer();
                }
            });

            // Making the button the root pane's default lets Enter in any field start the login;
            // the root pane is only known once the button is in a hierarchy, hence the null check.
            connectButton.addAncestorListener(new AncestorListener()
            {
                public void ancestorAdded(AncestorEvent event)
                {
                    JRootPane root = SwingUtilities.getRootPane(connectButton);
                    if (root != null)
                    {
                        root.setDefaultButton(connectButton);
                    }
                }

                public void ancestorRemoved(AncestorEvent event)
                {
                }

                public void ancestorMoved(AncestorEvent event)
                {
                }
            });

            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.anchor = GridBagConstraints.CENTER;
            gc.fill = GridBagConstraints.NONE;
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            add(connectButton, gc);

            // Update Cursor
            connectionModel.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent event)
                {
                    // With the model's two listeners the cursor one is notified first, since
                    // fireChangeEvent walks the list from the most recently added entry.
                    setCursor(connectionModel.isConnecting() ? new Cursor(Cursor.WAIT_CURSOR)
                        : Cursor.getDefaultCursor());
                }
            });
        }

        // add ancestor listener to focus password on first shown
        addAncestorListener(new AncestorListener()
        {
            public void ancestorAdded(AncestorEvent event)
            {
                // With a server already chosen and the user name prefilled, the password is the
                // only field left, so focus goes there.
                if (serverChooser.getServer() != null)
                {
                    passwordTextbox.requestFocusInWindow();
                }
            }

            public void ancestorMoved(AncestorEvent event)
            {
            }

            public void ancestorRemoved(AncestorEvent event)
            {
            }
        });
    }

    /**
     * @return The display name of this screen, taken from the configuration or, if not configured
     *         there, from the localization.
     */
    public String getDisplayName()
    {
        return Configuration.getInstance().getString(
            "net.lorrerel.GUI.admin.LoginScreen.displayName",
            AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.LoginScreen.displayName"));
    }

    /**
     * @return The icon which should be shown next to the login form.
     */
    private Icon getIcon()
    {
        // May return null if the look and feel defines no such icon; JLabel then shows no image.
        return UIManager.getIcon("Logon.large.icon");
    }

    private String getConnectText()
    {
        return AdminLocalization.getInstance().getString(
            "net.lorrerel.GUI.admin.LoginScreen.connectButtonText");
    }

    private String getConnectingText()
    {
        return AdminLocalization.getInstance().getString(
            "net.lorrerel.GUI.admin.LoginScreen.connecting");
    }

    /**
     * Derives both enablement and caption from current state. Example: server chosen, name "  "
     * trims to length 0, so disabled; name "admin" and not connecting gives enabled with the
     * connect caption; while connecting it is disabled with the connecting caption whatever the
     * fields hold.
     */
    private void updateConnectButton()
    {
        boolean connecting = connectionModel.isConnecting();
        boolean enabled =
            serverChooser.getServer() != null
                && usernameTextbox.getText().trim().length() > 0
                && !connecting;
        connectButton.setEnabled(enabled);
        connectButton.setText(connecting ? getConnectingText() : getConnectText());
    }

    /**
     * Connects to the chosen server for the given user password combination, the server is assumed
     * to not be null. Calling without user name will throw an assertion.
     * 
     */
    private void connectToServer()
    {
        // Setting the flag first fires the model's listeners, so the button is disabled and
        // relabelled at once and a second click cannot start another login while this one runs.
        connectionModel.setConnecting(true);

        // Connect to the server with the given user/password combination.
        final ServerNode server = serverChooser.getServer();
        // The asserts rely on the button's enablement rule; the name is sent untrimmed, so " admin
        // " reaches the server with its spaces.
        assert server != null;
        final String username = usernameTextbox.getText();
        assert username.length() != 0;
        final char[] password = passwordTextbox.getPassword();
        UserAuthentification userAuth =
            UserAuthentification.fromClearStringPassword(username, password);

        AdministrationModel model = getAdministrationModel();

        // serverNode, built from the chosen server and these credentials, is the node the worker
        // logs in, queries, and later writes the acceptance flag to.
        final ServerNode serverNode = ServerNodeFactory.getByCopy(server, userAuth);
        // The same key is passed to startWorker and to isCurrentWorker in finished, so a result
        // from a worker that is no longer current under it is dropped.
        final String key = "LoginWorker";
        startWorker(
            key,
            new AdminSwingWorker<LoginResult>(getConnectText(), this, getIcon())
            {
                @Override
                public LoginResult construct(ResponseHandler responseHandler) throws Exception
                {
                    // Starts with null server info and licenses; if a lock or exclusive-access
                    // exception comes before they are read, this partial state is what the result
                    // carries.
                    AdministrationModel.ServerState serverState =
                        new AdministrationModel.ServerState(serverNode, null, null);

                    boolean licenseAgreementAccepted;
                    ExclusiveAccessInfo exclusiveAccessState = null;

                    // Login and the exclusive-access query report to a fresh handler; only the
                    // license query uses the handler passed to construct.
                    final ResponseHandler noProgressResponseHandler = new ResponseHandler();
                    try
                    {
                        serverNode.login(noProgressResponseHandler);
                        final ProjectNode ccsProject = serverNode.getCentralProjectNode();

                        try
                        {
                            ServerInfo serverInfo = ccsProject.getConnection().getServerInfo();
                            // Reading info and licenses inside the inner try means a failing
                            // command here leads to the logout below rather than leaving a session
                            // open.
                            Collection<ServerLicense> serverLicenses =
                                model.getServerLicenses(serverNode, responseHandler);
                            serverState =
                                new AdministrationModel.ServerState(serverNode, serverInfo, serverLicenses);
                            licenseAgreementAccepted = checkForLicenseAgreement(ccsProject);

                            // only fetch exclusive access state if server supports the capability
                            if (AbstractExclusiveAccessCommand.hasCapabilities(serverNode))
                            {
                                exclusiveAccessState =
                                    model.getExclusiveAccessState(
                                        serverNode,
                                        noProgressResponseHandler);
                            }
                            // A null lock state marks the normal path; finished uses it to choose
                            // between the locked and the normal branch.
                            return new LoginResult(
                                serverState,
                                licenseAgreementAccepted, /* lockState */
                                null,
                                exclusiveAccessState);
                        }
                        catch (CommandFailedException e)
                        {
                            // If command failed exception clean up to not have a session
                            // if an exception is thrown here.
                            serverNode.logout();
                            // Rethrown after logout so the failure still ends construct; only the
                            // lock and exclusive-access exceptions are turned into results.
                            throw e;
                        }
                    }
                    catch (ServerLockedException e)
                    {
                        // Reports the license as accepted so no dialog is shown; finished hands
                        // the lock state to the model instead.
                        return new LoginResult(serverState, true, e.getLockState(), null);
                    }
                    catch (ServerInExclusiveAccessModeException e)
                    {
                        // Lock state stays null, so finished takes the normal branch with this
                        // exclusive-access info, and true again keeps the license dialog from
                        // appearing.
                        return new LoginResult(
                            serverState,
                            true, /* lockState */
                            null,
                            e.getExclusiveAccessInfo());
                    }
                    finally
                    {
                        // Runs on every outcome of construct, returned or thrown, and posts the
                        // reset through SwingTask so the button and cursor are restored each time.
                        SwingTask.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                connectionModel.setConnecting(false);
                            }
                        });
                    }
                }

                private boolean checkForLicenseAgreement(final ProjectNode ccsProject)
                        throws CommandFailedException
                {
                    // A user without the property counts as not accepted, so a first login gets
                    // the license dialog.
                    return ccsProject.getCurrentUser().properties()
                        .getBoolean(UserNode.LICENSE_AGREEMENT_ACCEPTED, false);
                }

                @Override
                public void finished()
                {
                    if (!isCurrentWorker(key, this))
                    {
                        return;
                    }

                    LoginResult result = get();

                    // Locked server: the model gets the lock state and no exclusive-access info,
                    // and the license check is skipped.
                    if (result.getLockState() != null)
                    {
                        model.setState(result.getServerState(), result.getLockState(), null);
                    }
                    else
                    {
                        model.setState(result.getServerState(), null, result
                            .getExclusiveAccessState());

                        // show license agreement if needed
                        if (Boolean.FALSE.equals(result.getLicenseAgreementAcceptanceState()))
                        {
                            // Boolean.FALSE.equals shows the dialog only for an explicit false,
                            // never for true or a null value.
                            showLicenseAgreement(model);
                        }
                    }
                    // Reached on both branches, including a locked server or a declined license,
                    // but not when an earlier line in finished throws or the worker is stale.
                    Settings.getInstance().set(LAST_USER_CONNECTED_KEY, username);
                }

                private void showLicenseAgreement(AdministrationModel model)
                {
                    LicenseAgreementDialog dialog =
                        new LicenseAgreementDialog(DialogUtilities.getFrame(LoginScreen.this));
                    // showDialog returning false means declined, which logs out through the model;
                    // on true, acceptance is written to the server user's properties.
                    if (!dialog.showDialog())
                    {
                        // license agreement declined: log out again
                        model.logoutAll(new ResponseHandler());
                    }
                    else
                    {
                        // The property write happens in a separate worker, and its empty finished
                        // means nothing in this screen waits for or reacts to it.
                        new AvidSwingWorker()
                        {
                            @Override
                            public Object construct() throws Exception
                            {
                                ProjectNode ccsProject = serverNode.getCentralProjectNode();
                                ccsProject.getCurrentUser().properties().set(
                                    UserNode.LICENSE_AGREEMENT_ACCEPTED,
                                    true);
                                return null;
                            }

                            @Override
                            public void finished()
                            {

                            }
                        }.start();
                    }
                }
            });
    }

    /**
     * Class storing the login result
     */
    private static class LoginResult
    {
        private AdministrationModel.ServerState serverState;
        /**
         * A Boolean object, but each construction in this screen passes true or the boxed value
         * read from the user's properties, so it is never null here.
         */
        private Boolean licenseAgreementAcceptanceState;
        /**
         * Non-null only when the server reported itself locked; finished branches on exactly this.
         */
        private LockState lockState;
        private ExclusiveAccessInfo exclusiveAccessState;

        /**
         * Constructor
         * 
         * @param serverState server state
         * @param licenseAgreementAcceptanceState license agreement acceptance state
         * @param lockState lock state
         * @param exclusiveAccessState exclusive access state
         */
        public LoginResult(
            AdministrationModel.ServerState serverState,
            Boolean licenseAgreementAcceptanceState,
            LockState lockState,
            ExclusiveAccessInfo exclusiveAccessState)
        {
            this.serverState = serverState;
            this.licenseAgreementAcceptanceState = licenseAgreementAcceptanceState;
            this.lockState = lockState;
            this.exclusiveAccessState = exclusiveAccessState;
        }

        /**
         * Get server state
         * 
         * @return server state
         */
        public AdministrationModel.ServerState getServerState()
        {
            return serverState;
        }

        /**
         * Get license agreement acceptance state
         * 
         * @return license agreement acceptance state
         */
        public Boolean getLicenseAgreementAcceptanceState()
        {
            return licenseAgreementAcceptanceState;
        }

        /**
         * Get lock state
         * 
         * @return lock state
         */
        public LockState getLockState()
        {
            return lockState;
        }

        /**
         * Get exclusive access state
         * 
         * @return exclusive access state
         */
        public ExclusiveAccessInfo getExclusiveAccessState()
        {
            return exclusiveAccessState;
        }
    }

    /**
     * Model holding the state of the login screen
     */
    private class ConnectionModel
    {
        /**
         * EventListenerList stores class and listener in alternating array slots, which
         * fireChangeEvent relies on.
         */
        private final EventListenerList changeListenerList;
        /**
         * Created on the first notification and reused after that; its source is this
         * ConnectionModel.
         */
        private ChangeEvent changeEvent;
        private boolean connecting = false;

        /**
         * Constructor
         */
        public ConnectionModel()
        {
            changeListenerList = new EventListenerList();
        }

        /**
         * Add change listener
         * 
         * @param l change listener
         */
        public void addChangeListener(ChangeListener l)
        {
            changeListenerList.add(ChangeListener.class, l);
        }

        /**
         * Remove change listener
         * 
         * @param l change listener
         */
        public void removeChangeListener(ChangeListener l)
        {
            changeListenerList.remove(ChangeListener.class, l);
        }

        /**
         * Fire change event
         */
        protected void fireChangeEvent()
        {
            // Works on the array getListenerList returns, so notification walks the listeners
            // registered at the time of this call.
            Object[] listeners = changeListenerList.getListenerList();
            // Steps in pairs from the end. Example: two listeners give a length-4 array, so i is 2
            // then 0, and the most recently added listener is called first.
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
                if (listeners[i] == ChangeListener.class)
                {
                    if (changeEvent == null)
                    {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                }
            }
        }

        /**
         * Set connecting
         * 
         * @param connecting true if connecting, false otherwise
         */
        public void setConnecting(boolean connecting)
        {
            // Fires only on a real change, so setConnecting(false) while already idle notifies
            // nobody.
            if (this.connecting != connecting)
            {
                this.connecting = connecting;
                fireChangeEvent();
            }
        }

        /**
         * Is connecting
         * 
         * @return true if connecting
         */
        public boolean isConnecting()
        {
            return connecting;
        }

    }
}
