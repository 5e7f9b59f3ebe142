package com.dratetro.workgroup.gui.logon;

import com.dratetro.workgroup.abplugins.util.AvUiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.GUI.eventhandler.OptionPaneUserListener;
import net.lorrerel.GUI.list.ProjectListModel;
import net.lorrerel.GUI.util.SelectTextFocusListener;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.windows.InterceptingWindow;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.Settings;
import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

/**
 * Lets the user connect to a project and log in. The user must provide server, project and user name + password.
 */
public class LogonWindow extends NXNFrame implements InterceptingWindow {

    /** Java logger for debugging. */
    private static final Logger LOG = Logger.getLogger(LogonWindow.class.getName());
    /** Vertical inset from left and right boundary. */
    private static final int VERTICAL_BOUNDARY_INSET = 16;
    /** Settings key for reading / storing project. */
    private static final String SETTINGS_KEY_PROJECT = "com.dratetro.workgroup.gui.logon.LogonWindow.project";
    /** Settings key for reading / storing user. */
    private static final String SETTINGS_KEY_USER = "com.dratetro.workgroup.gui.logon.LogonWindow.user";
    /** Input context of this window. */
    transient InputContext inputContext = null;
    /** Input context lock. */
    private final transient Object inputContextLock = new Object();
    /** Entry for connecting to the administration project. */
    private static final String ADMINISTRATION_PROJECT_ENTRY = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.logon.LogonWindow.administration.project");
    /** Flag indicating whether to keep blocking. */
    private volatile boolean keepBlocking = true;
    /** Flag indicating whether the whole logon was aborted. */
    private boolean isAborted = true;
    /** Component the user uses to choose a server. */
    private ServerChooser serverChooser;
    /** Component the user uses to choose a project. */
    private JComboBox projectComboBox;
    /** Component the user uses to input a username. */
    private JTextField userTextField;
    /** Component the user uses to input a password. */
    private JPasswordField passwordTextField;
    /** Component the user uses to trigger the logon. */
    private JButton logonButton;
    /** Component displaying a spinner when the user has clicked "Ok". */
    private JLabel spinnerLabel;
    /** Name of this window. */
    static final String WINDOW_NAME = "access.logon.window";
    /** Name of the username text field. */
    static final String USERNAME_TEXTBOX_NAME = "access.logon.window.username.textbox";
    /** Name of the password text field. */
    static final String PASSWORD_TEXTBOX_NAME = "access.logon.window.password.textbox";
    /** Name of the server chooser */
    static final String SERVERCHOOSER_NAME = "access.logon.window.serverchooser";
    /** Name of the project combo box */
    static final String PROJECT_COMBOBOX_NAME = "access.logon.window.project.combobox";
    /** Name of the button for logon */
    static final String LOGON_BUTTON_NAME = "access.logon.window.logon.button";
    /** Name of the spinner */
    static final String SPINNER_NAME = "access.logon.window.spinner";
    /** Logon action. */
    private LogonAction logonAction;
    /** Combo box model for the project. */
    private ProjectComboBoxModel projectComboBoxModel;

    /**
     * Creates a new instance of LogonWindow.
     */
    public LogonWindow() {
        setName(WINDOW_NAME);
        setTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.logon.LogonWindow.title"));
        setResizable(false);
        setBackground(Color.WHITE);
        JPanel contentPanel = new JPanel(new GridBagLayout());
        initContentPanel(contentPanel);
        getContentPane().add(contentPanel);
        VCFUtilities.setMnemonicsRecursive(this.getContentPane());
    }

    /**
     * Shows this window.
     */
    public void show() {
        // show() blocks the calling thread on the tree lock until unlock() clears keepBlocking, so
        // it must never be called on the event dispatch thread. The layout work is queued with
        // invokeLater because the dispatch thread needs to run it while this thread waits.
        synchronized (getTreeLock()) {
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    // pack() runs first so that the combo box has a real size. That size is then
                    // pinned as its preferred size, so the window width no longer changes when
                    // longer project names are loaded.
                    LogonWindow.this.pack();
                    if (projectComboBox != null) {
                        Dimension dimension = projectComboBox.getSize();
                        projectComboBox.setPreferredSize(dimension);
                    }
                    LogonWindow.this.setLocationRelativeTo(null);
                    // This calls the inherited show() directly. Calling this.show() would re-enter
                    // the blocking method on the event dispatch thread.
                    LogonWindow.super.show();
                }
            });
            // Block current thread until unlock() has been called.
            while (keepBlocking) {
                try {
                    // wait() releases the tree lock while it waits, so unlock() can take the lock
                    // and call notifyAll(). Re-checking the flag in a loop guards against spurious
                    // wakeups.
                    this.getTreeLock().wait();
                } catch (InterruptedException exception) {
                    // An interrupt ends the blocking even though keepBlocking is still true. The
                    // caller then returns with isAborted at its current value, which is true
                    // unless a logon has already succeeded.
                    break;
                }
            }
        }
    }

    protected void restoreSettings() {
        ;
    }

    /**
     * Returns the window.
     * 
     * @return A window.
     */
    public Window getWindow() {
        return this;
    }

    /**
     * Closes this window.
     */
    public void close() {
        // close() unblocks the waiting show() caller before hiding the window. isAborted is left
        // unchanged, so a close without a successful logon reports an aborted logon.
        unlock();
        setVisible(false);
        super.close();
    }

    /**
     * Returns the input context of this window, created lazily. Never returns <code>null</code>.
     * 
     * @return The {@link InputContext} associated with this window.
     */
    public InputContext getInputContext() {
        // Double-checked lazy creation. The field is not volatile, so only the inner check under
        // inputContextLock is reliable; the outer check just avoids locking once a context exists.
        if (inputContext == null) {
            synchronized (inputContextLock) {
                // Check again.
                if (inputContext == null) {
                    inputContext = InputContext.getInstance();
                }
            }
        }
        return inputContext;
    }

    /**
     * Removes all components, releases the window's resources and disposes the logon action and project model.
     */
    public void dispose() {
        // Each direct child is told removeNotify() before removeAll() and super.dispose().
        // Disposing the action and model afterwards detaches the logon action and the project
        // model.
        for (int other = 0; other < this.getComponentCount(); other++) {
            this.getComponent(other).removeNotify();
        }
        this.removeAll();
        super.dispose();
        // Clean up
        if (logonAction != null) {
            logonAction.dispose();
        }
        if (projectComboBoxModel != null) {
            projectComboBoxModel.dispose();
        }
    }

    /**
     * Stops blocking the thread waiting in {@link #show()}.
     */
    protected void unlock() {
        // The flag check makes repeated calls cheap. Only the first call notifies waiters;
        // keepBlocking never returns to true.
        if (keepBlocking) {
            synchronized (getTreeLock()) {
                keepBlocking = false;
                getTreeLock().notifyAll();
                // An empty task is posted so that the event queue has work and wakes up after the
                // blocked thread is released.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        ;
                    }
                });
            }
        }
    }

    /**
     * Updates the logon button state. The button is enabled depending on the user text field and the project combo box.
     */
    private void updateLogonButton() {
        // The button needs a non-empty user name and a selected item that is a Project. The
        // administration entry or the "no active database" text are plain strings, so selecting
        // them keeps the button disabled.
        boolean logonEnabled = userTextField.getText() != null && userTextField.getText().length() > 0 && getProject() != null;
        logonButton.setEnabled(logonEnabled);
    }

    /**
     * Creates and lays out the UI components.
     * 
     * @param contentPanel Pane to add the components to.
     */
    protected void initContentPanel(JPanel contentPanel) {
        contentPanel.setBackground(Color.WHITE);
        serverChooser = new ServerChooser();
        serverChooser.setName(SERVERCHOOSER_NAME);
        projectComboBoxModel = new ProjectComboBoxModel();
        projectComboBox = new TooltipComboBox();
        projectComboBox.setName(PROJECT_COMBOBOX_NAME);
        projectComboBox.setBackground(Color.white);
        // Add listener for server chooser.
        this.serverChooser.getSelectionModel().addChangeListener(new ChangeListener() {

            /** {@inheritDoc} */
            public void stateChanged(ChangeEvent e) {
                ServerNode server = serverChooser.getServer();
                // The selection is cleared before the model is switched to the new server. This
                // keeps a project from the previous server from staying selected while the new
                // list loads.
                projectComboBox.setSelectedItem(null);
                projectComboBoxModel.setServer(server);
                updateLogonButton();
            }
        });
        // Add listener for asynchronous events of project combo box model.
        this.projectComboBoxModel.addAsynchronousOperationListener(new AsynchronousOperationListener() {

            /** {@inheritDoc} */
            public void asynchronousOperationStarted(final AsynchronousOperationEvent e) {
                // Model events may arrive off the event dispatch thread, so the spinner is toggled
                // through SwingTask.
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        spinnerLabel.setVisible(true);
                    }
                });
            }

            public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
                SwingTask.invokeLater(new Runnable() {
                    
                    public void run() {
                        boolean projectThere = false;
                        // The selection is chosen in this order: first the project stored under
                        // SETTINGS_KEY_PROJECT, if it is still listed; then the project named
                        // "AvidWG"; then the first entry; otherwise a localized message string. A
                        // string selection never enables logon.
                        String storedProject = Settings.getInstance().getString(SETTINGS_KEY_PROJECT, null);
                        if (storedProject != null) {
                            Project searchProject = projectComboBoxModel.getProject(storedProject);
                            if (projectComboBoxModel.contains(searchProject)) {
                                projectComboBox.setSelectedItem(searchProject);
                                projectThere = true;
                            }
                        }
                        if (!projectThere) {
                            Project defaultProject = projectComboBoxModel.getDefaultProject();
                            if (defaultProject != null) {
                                projectComboBox.setSelectedItem(defaultProject);
                            } else if(projectComboBoxModel.getSize() > 0) {
                                // This branch selects through the model, not the combo box, so
                                // TooltipComboBox does not update its tooltip here.
                                projectComboBoxModel.setSelectedItem(projectComboBoxModel.getElementAt(0));
                            } else {
                                String info = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.logon.LogonWindow.noActiveDatabaseFound");
                                projectComboBoxModel.setSelectedItem(info);
                            }
                        }
                        spinnerLabel.setVisible(false);
                        updateLogonButton();
                    }
                });
            }
        });
        // Create attributes panel.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.weightx = 0.0D;
        gc.gridwidth = 1;
        JPanel attributesPanel = new JPanel(new GridBagLayout());
        attributesPanel.setOpaque(false);
        createAttributeComponents(attributesPanel);
        // Create application panel.
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 1;
        gc.gridx = 0;
        gc.weightx = 0.0D;
        gc.gridwidth = 1;
        JLayeredPane panel = new JLayeredPane();
        panel.setOpaque(false);
        panel.setLayout(new OverlayLayout(panel));
        JPanel bgImagePanel = new JPanel(new BorderLayout());
        bgImagePanel.setOpaque(false);
        bgImagePanel.add(new JLabel(readAvidBackground()), BorderLayout.NORTH);
        // The background image is placed two layers below the default layer and the fields one
        // layer below it. With OverlayLayout both fill the same area, and the fields are painted
        // over the image.
        panel.add(bgImagePanel, Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue() - 2));
        panel.add(attributesPanel, Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue() - 1));
        contentPanel.add(panel, gc);
        // This runs once during construction, so the button starts disabled when there is no
        // stored user name or no project.
        updateLogonButton();
        panel.revalidate();
    }

    /**
     * Creates all attribute components.
     * 
     * @param panel Panel to add the components to.
     */
    private void createAttributeComponents(JPanel panel) {
        Settings settings = Settings.getInstance();
        // Restore the last user name.
        String storedUserName = settings.getString(SETTINGS_KEY_USER, null);
        userTextField = new JTextField(storedUserName);
        userTextField.setName(USERNAME_TEXTBOX_NAME);
        userTextField.addFocusListener(new SelectTextFocusListener());
        userTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                updateLogonButton();
            }

            public void insertUpdate(DocumentEvent e) {
                updateLogonButton();
            }

            public void removeUpdate(DocumentEvent e) {
                updateLogonButton();
            }
        });
        GridBagConstraints gc = new GridBagConstraints();
        passwordTextField = new JPasswordField();
        passwordTextField.setName(PASSWORD_TEXTBOX_NAME);
        Insets leftInsets = new Insets(6, VERTICAL_BOUNDARY_INSET, 5, 5);
        Insets rightInsets = new Insets(6, 5, 5, VERTICAL_BOUNDARY_INSET);
        // Spacer above the input fields
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 0;
        gc.gridx = 1;
        gc.weightx = 0.0D;
        gc.gridwidth = 2;
        // The empty label's large bottom inset, 218 pixels, pushes the input rows down below the
        // upper part of the background image.
        gc.insets = new Insets(3, 0, 218, VERTICAL_BOUNDARY_INSET);
        JLabel dummyLabel = new JLabel("");
        dummyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(dummyLabel, gc);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy++;
        // Server chooser
        gc.insets = leftInsets;
        gc.gridx = 0;
        gc.weightx = 0.0D;
        gc.gridwidth = 1;
        gc.insets = leftInsets;
        panel.add(createLabel(
                serverChooser, 
                GuiLocalization.getInstance().getString("net.lorrerel.GUI.AddProjectDialog.ServerPanel.Border.Title")), 
                gc);
        
        gc.insets = rightInsets;
        gc.gridx = 1;
        gc.weightx = 0.0D;
        panel.add(serverChooser, gc);
        // Project chooser
        gc.gridy++;
        gc.insets = leftInsets;
        gc.gridx = 0;
        gc.weightx = 0.0D;
        panel.add(createLabel(
                projectComboBox, 
                GuiLocalization.getInstance().getString("net.lorrerel.GUI.AddProjectDialog.ProjectPanel.Border.Title")), 
                gc);
                
        gc.insets = rightInsets;
        gc.gridx = 1;
        gc.weightx = 1.0D;
        panel.add(projectComboBox, gc);
        // User textbox
        gc.gridy++;
        gc.insets = leftInsets;
        gc.gridx = 0;
        gc.weightx = 0.0D;
        panel.add(createLabel(userTextField, GuiLocalization.getInstance().getString("net.lorrerel.GUI.PasswordDialog.UserNameLabel.Text")), gc);
        gc.insets = rightInsets;
        gc.gridx = 1;
        gc.weightx = 1.0D;
        panel.add(userTextField, gc);
        // Password textbox
        gc.gridy++;
        gc.insets = leftInsets;
        gc.gridx = 0;
        gc.weightx = 0.0D;
        panel.add(createLabel(passwordTextField, GuiLocalization.getInstance().getString("net.lorrerel.GUI.PasswordDialog.PasswordLabel.Text")), gc);
        gc.insets = rightInsets;
        gc.gridx = 1;
        gc.weightx = 1.0D;
        panel.add(passwordTextField, gc);
        // Spinner and logon button
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        gc.gridy++;
        gc.insets = new Insets(0, 0, 0, 0);
        gc.gridx = 0;
        gc.gridwidth = 2;
        gc.weightx = 1.0D;
        gc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(buttonPanel, gc);
        this.logonButton = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.LogonDialog.OKButton.Text"));
        this.logonButton.setName(LOGON_BUTTON_NAME);
        this.logonButton.setDefaultCapable(true);
        this.logonButton.setOpaque(false);
        this.logonButton.setBorderPainted(true);
        this.logonButton.setBackground(Color.WHITE);
        // Making the logon button the root pane's default button lets Enter trigger the logon from
        // any field.
        getRootPane().setDefaultButton(logonButton);
        spinnerLabel = new JLabel(readSpinnerIcon());
        spinnerLabel.setName(SPINNER_NAME);
        spinnerLabel.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.logon.LogonWindow.connecting"));
        spinnerLabel.setVisible(false);
        spinnerLabel.setForeground(Color.WHITE);
        // The action keeps a reference to this window; dispose() releases the action.
        this.logonAction = new LogonAction(this);
        logonButton.addActionListener(this.logonAction);
        // Buttons.
        GridBagConstraints gcBottom = new GridBagConstraints();
        gcBottom.anchor = GridBagConstraints.WEST;
        gcBottom.gridx = 0;
        gcBottom.insets = new Insets(12, VERTICAL_BOUNDARY_INSET, 5, VERTICAL_BOUNDARY_INSET);
        buttonPanel.add(spinnerLabel, gcBottom);
        gcBottom.anchor = GridBagConstraints.EAST;
        gcBottom.weightx = 1.0D;
        gcBottom.gridx = 1;
        buttonPanel.add(logonButton, gcBottom);
    }

    private JLabel createLabel(Component comp, String title) {
        JLabel label = new AntiAliasLabel(title);
        label.setForeground(Color.WHITE);
        label.setLabelFor(comp);
        return label;
    }

    public void addNotify() {
        super.addNotify();
        // The model is attached only once the native peer exists. loadState() is deferred so that
        // focus requests happen after the window can take focus.
        projectComboBox.setModel(projectComboBoxModel);
        SwingTask.invokeLater(new Runnable() {
            
            public void run() {
                loadState();
            }
        });
    }

    private Icon readAvidBackground() {
        try {
            BufferedImage bufferedImage = ImageIONoLeak.read(ResourceUtilities.getResourceURL("images/workgroup/splash_access_app.jpg"));
            return new ImageIcon(bufferedImage);
        } catch (IOException ioException) {
            throw new AssertionError(ioException);
        }
    }

    private Icon readSpinnerIcon() {
        return ResourceUtilities.loadIconResource("com/dratetro/workgroup/resources/images/buttons/login_spinner_with_frame.gif");
    }

    /**
     * Returns the database project used for logon.
     * 
     * @return The database project used for logon.
     */
    public Project getProject() {
        return this.projectComboBoxModel.getProject();
    }

    /**
     * Returns the server used for logon.
     * 
     * @return The server used for logon.
     */
    public ServerNode getServer() {
        return this.serverChooser.getServer();
    }

    /**
     * Sets the connecting state for the login components. Can be called from any thread.
     * 
     * @param connecting <code>true</code> if connecting; <code>false</code> otherwise.
     */
    private void setConnectingState(final boolean connecting) {
        // On the event dispatch thread the change is applied directly; from any other thread the
        // method re-posts itself, so Swing components are only touched on the dispatch thread.
        // Leaving the connecting state re-checks the button rules instead of simply enabling the
        // button.
        if (SwingUtilities.isEventDispatchThread()) {
            if (connecting) {
                this.spinnerLabel.setVisible(true);
                this.logonButton.setEnabled(false);
            } else {
                this.spinnerLabel.setVisible(false);
                this.updateLogonButton();
            }
        } else {
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    setConnectingState(connecting);
                }
            });
        }
    }

    private void loadState() {
        if (serverChooser.getServer() != null) {
            // When a server is already known, focus goes straight to the password field, since the
            // user name is restored from settings.
            passwordTextField.requestFocusInWindow();
        }
    }

    private void storeState() {
        LOG.fine("LoginWindow storing state...");
        Project project = getProject();
        if (project != null) {
            // The project name is only stored when a Project is selected. The user name is always
            // stored, including an empty one.
            Settings.getInstance().set(SETTINGS_KEY_PROJECT, project.getName());
        }
        Settings.getInstance().set(SETTINGS_KEY_USER, this.userTextField.getText());
    }

    public UserAuthentification getUserAuthentification() {
        // The password chars come straight from the field at the moment of the call, so this must
        // be read before the field is cleared on failure.
        return UserAuthentification.fromClearStringPassword(this.userTextField.getText(), this.passwordTextField.getPassword());
    }

    public void setUserAuthentification(UserAuthentification auth) {
        if (auth != null) {
            this.userTextField.setText(auth.getUserName());
            // The password is cleared whenever a user is set, so it is never carried over from an
            // earlier authentication.
            this.passwordTextField.setText("");
        }
    }

    public boolean isAborted() {
        return isAborted;
    }

    public boolean proceedNormal() {
        return true;
    }

    /**
     * Model for combo box that contains all databases.
     */
    private final static class ProjectComboBoxModel extends ProjectListModel implements ComboBoxModel {

        /** User selected object. */
        private Object selectedObject;
        /** If an error occurred. */
        private Exception lastException;

        public ProjectComboBoxModel() {
        }

        public void setServer(ServerNode server) {
            // The previous error and list are dropped before loading for the new server, so
            // hasError() only reflects the current server.
            this.lastException = null;
            this.clearList();
            super.setServer(server);
        }

        public void addException(Exception e) {
            this.lastException = e;
            super.addException(e);
        }

        /**
         * Returns <code>true</code> if a problem occurred.
         * 
         * @return <code>true</code> if a problem occurred; <code>false</code> otherwise.
         */
        public final boolean hasError() {
            return this.lastException != null;
        }

        /**
         * Returns the default project.
         * 
         * @return The default project.
         */
        public Project getDefaultProject() {
            int size = this.getSize();
            for (int idx = 0; idx < size; idx++) {
                if (this.getElementAt(idx) instanceof Project) {
                    Project project = (Project) this.getElementAt(idx);
                    // The default project is found by the exact name "AvidWG". Non-Project entries
                    // such as the administration string are skipped.
                    if ("AvidWG".equals(project.getName())) {
                        return project;
                    }
                }
            }
            return null;
        }

        public Project getProject(String projectName) {
            int size = this.getSize();
            for (int idx = 0; idx < size; idx++) {
                Object obj = this.getElementAt(idx);
                // Only Project entries are compared by name. This returns null when the stored
                // name is not listed, and contains(null) then returns false.
                if (obj instanceof Project && ((Project) obj).getName().equals(projectName)) {
                    return (Project) obj;
                }
            }
            return null;
        }

        public boolean contains(Project project) {
            int size = this.getSize();
            for (int idx = 0; idx < size; idx++) {
                // getElementAt(idx) is the receiver of equals(), so a null argument simply yields
                // false.
                if (this.getElementAt(idx).equals(project)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Adds the <i>administration</i> entry to the project list model.
         */
        public void addAdministrationEntry() {
            // The entry is only added when loading reported no exception. Checking the first
            // element keeps a second call from adding a duplicate at index 0.
            if (!this.hasError()) {
                // check if the optional entry must be added. prevents duplicates.
                if (this.getSize() == 0 || !LogonWindow.ADMINISTRATION_PROJECT_ENTRY.equals(this.getElementAt(0))) {
                    this.insertElementAt(LogonWindow.ADMINISTRATION_PROJECT_ENTRY, 0);
                }
            }
        }

        /** {@inheritDoc} */
        public Object getSelectedItem() {
            return this.selectedObject;
        }

        /**
         * Returns the selected project.
         * 
         * @return The selected project or <code>null</code>.
         */
        public Project getProject() {
            if (this.getSelectedItem() instanceof Project) {
                return (Project) this.getSelectedItem();
            }
            return null;
        }

        /** {@inheritDoc} */
        public void setSelectedItem(Object anObject) {
            // Listeners are notified only on a real change, comparing with equals(). Setting the
            // same item again, or null over null, fires nothing. Index -1 follows the
            // ComboBoxModel convention for a selection change.
            if ((this.selectedObject != null && !this.selectedObject.equals(anObject)) || this.selectedObject == null && anObject != null) {
                this.selectedObject = anObject;
                this.fireContentsChanged(this, -1, -1);
            }
        }
    }

    /**
     * Action performed by the user to trigger the login.
     */
    private class LogonAction extends AbstractNodeAction {

        /** Window this action is for. */
        private LogonWindow logonWindow;

        /**
         * Creates a new instance of LogonAction.
         */
        private LogonAction(LogonWindow logonWindow) {
            super(false);
            // The action takes the window title as its name, which the response handler also uses
            // as the title of its error dialogs.
            this.setName(logonWindow.getTitle());
            this.logonWindow = logonWindow;
        }

        /**
         * Creates a new asynchronous executor instance.
         * 
         * @param event Event that triggered the action.
         * 
         * @return A new asynchronous executor instance.
         */
        protected AsynchronousExecutor<Object> createAsynchronousExecutor(ActionEvent event) {
            return new LogonExecutor(event);
        }

        /**
         * Creates a response handler that shows errors in option panes and switches the window into connecting state when an operation starts.
         * 
         * @param parent Parent frame of this action.
         * 
         * @return The response handler.
         */
        protected final ResponseHandler createResponseHandler(Frame parent) {
            ResponseHandler responseHandler = new ResponseHandler();
            try {
                // A fresh ResponseHandler has no user listener yet, so this add is the first and
                // cannot exceed the limit.
                responseHandler.addUserListener(new OptionPaneUserListener(parent, this.getName()));
            } catch (TooManyListenersException tooManyListenersException) {
                // Can't happen.
            }
            responseHandler.addOperationListener(new OperationListener() {

                public void operationStarted(OperationEvent e) throws OperationVetoException {
                    // operationStarted() fires from the logon worker thread; setConnectingState()
                    // moves the UI change onto the event dispatch thread.
                    logonWindow.setConnectingState(true);
                }

                public void operationProgress(OperationEvent e) throws OperationVetoException {
                    ;
                }

                public void operationFinished(OperationEvent e) throws OperationVetoException {
                    ;
                }
            });
            return responseHandler;
        }

        /**
         * Disposes the action.
         */
        public void dispose() {
            super.dispose();
            this.logonWindow = null;
        }

        /**
         * Executor performing the action asynchronously.
         */
        private class LogonExecutor extends AsynchronousExecutor<Object> {

            /** {@inheritDoc} */
            public LogonExecutor(ActionEvent event) {
                super(event);
            }

            /** {@inheritDoc} */
            public boolean showDialog(Component comp, Object preparedValue) throws Exception {
                // The logon always runs against the single workspace node, and no dialog is shown.
                this.setWorkingNodes(Collections.<Node>singletonList(WorkspaceNode.getInstance()));
                return true;
            }

            /** {@inheritDoc} */
            public void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
                boolean logonSuccess = false;

                // Listener which is only valid during logon; it vetoes automatic reconnection.
                ConnectionListener abortReconnectListener = new ConnectionAdapter() {

                    public void connectionWillReconnect(ConnectionEvent evt) throws OperationVetoException {
                        // Veto reconnection during logon.
                        throw new OperationVetoException();
                    }
                };
                try {
                    // Create passive event listener.
                    if (responseHandler == null) {
                        responseHandler = LogonAction.this.createResponseHandler(this.getParentFrame());
                    }
                    // Project must be set.
                    Project project = logonWindow.getProject();
                    // Get user name and password.
                    UserAuthentification auth = logonWindow.getUserAuthentification();
                    assert project != null;
                    WorkspaceNode workspace = (WorkspaceNode) node;
                    // Notify listeners that operation has started.
                    responseHandler.fireOperationEvent(workspace, "log on", true, null, 3);
                    ProjectNode currentProjectNode;
                    // Try to find project node inside workspace.
                    FindProjectCommand command = new FindProjectCommand(project);
                    // The workspace is searched for an existing node for this project. Only when
                    // none is found is the project added to the workspace, so repeated logons
                    // reuse one node.
                    Map<Node, ProjectNode> results = workspace.children().foreach(responseHandler, command).results();
                    if (results.size() > 0) {
                        assert results.size() == 1;
                        currentProjectNode = results.values().iterator().next();
                    } else {
                        // Add project to workspace node.
                        currentProjectNode = workspace.addProject(responseHandler, project);
                    }
                    // Add listener during logon.
                    NodeEventModel.getInstance().addWeakConnectionListener(abortReconnectListener);
                    // Now log in as being someone.
                    if (auth == null) {
                        throw new AssertionError("no authentication given");
                    }
                    currentProjectNode.loginAs(auth);
                    // Operation finished.
                    responseHandler.fireOperationEvent(workspace, "log on", false, null, 0);
                    // Set default project after logon.
                    AvUiUtil.setDefaultProject(currentProjectNode);
                    // The window state is changed on the event dispatch thread. isAborted is
                    // cleared before unlock(), so the thread released from show() sees a
                    // successful logon.
                    SwingTask.invokeLater(new Runnable() {

                        public void run() {
                            logonWindow.isAborted = false;
                            logonWindow.storeState();
                            logonWindow.unlock();
                        }
                    });
                    logonSuccess = true;
                } finally {
                    // Remove special logon abort/auto reconnect listener again.
                    NodeEventModel.getInstance().removeWeakConnectionListener(abortReconnectListener);
                    // On any failure, including a thrown exception, the spinner is hidden, the
                    // button state is re-evaluated, and the password is cleared and focused for
                    // another try.
                    if (!logonSuccess) {
                        SwingTask.invokeLater(new Runnable() {

                            public void run() {
                                // No longer connecting.
                                logonWindow.setConnectingState(false);
                                LogonWindow.this.passwordTextField.setText("");
                                LogonWindow.this.passwordTextField.requestFocus();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Visitor command for usage during logon which finds the project node corresponding to a given {@link Project}.
     */
    private final static class FindProjectCommand extends AbstractVisitorCommand<ProjectNode> {

        /** Project we are looking for. */
        private Project project;

        /**
         * Creates a new instance of FindProjectCommand for a given {@link Project}.
         * 
         * @param project Project the project tree node of which we are looking for.
         */
        public FindProjectCommand(Project project) {
            this.project = project;
        }

        /** {@inheritDoc} */
        public void visitProject(ProjectNode node) {
            // Every project node visited sets a result, null when it does not match. The number of
            // entries returned depends on how the visitor framework collects these results.
            if (node.getProject().equals(this.project)) {
                this.setResult(node);
            } else {
                this.setResult(null);
            }
        }
    }

    private final static class TooltipComboBox extends JComboBox {

        TooltipComboBox() {
            super();
        }

        public void setSelectedItem(Object item) {
            // The tooltip shows the selected item's text, so a long project name can be read even
            // if it is truncated in the box.
            setToolTipText(item == null ? null : item + "");
            super.setSelectedItem(item);
        }
    }
}
