/*
 * Builds a settings tab with two areas: a sandbox directory field with a folder browser, and a
 * default logon section with a user name, a password and a checkbox. The constructor lays out the
 * widgets, then loads the stored default logon and the current default sandbox directory into
 * them. Document listeners on the user name and password fields track whether the user has edited
 * the credentials. On confirmation, onOk writes the sandbox directory on a background worker with
 * progress reporting, then stores, keeps or clears the default logon depending on the checkbox and
 * that edit flag.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.BrowseButton;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.SandboxManager;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.events.OperationEvent;

public class SettingsDialogGeneralPanel extends SettingsTab
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shown in the password field in place of the stored password. It is never saved, because an
	 * untouched field leaves authenticationUpdated false, so onOk keeps the existing default.
	 */
	private static final String DUMMY_PASSWORD = "XXXXXXXX";
    /**
     * Becomes true on the first edit of either credential field and is never reset. onOk stores
     * new credentials only when this flag and the logon checkbox are both set.
     */
    private boolean authenticationUpdated = false;

    private JButton browseButton;

    private JTextArea defaultLogonInfoField;

    private JPanel defaultLogonPanel;
    private JPasswordField passwordField;
    private JLabel passwordLabel;
    private JPanel sandBoxPanel;
    private JTextField sandboxDirField;
    private JTextArea sandboxDirInfoField;

    private JCheckBox useDefaultLogonCheckBox;
    private JTextField userNameField;

    private JLabel userNameLabel;

    /**
     * Layout must be built before initDefaultLogon, because that method reads and changes the
     * widgets that initComponents creates.
     */
    public SettingsDialogGeneralPanel()
    {
        initComponents();
        initDefaultLogon();

        sandboxDirField.setText(SandboxManager.getInstance().getDefaultSandboxDirectory().toString());
        sandboxDirField.requestFocus();
    }

	/**
	 * Fills the logon fields before the document listeners are attached, so loading the stored
	 * user name and placeholder password does not count as a user edit.
	 */
	private void initDefaultLogon()
	{
		boolean defaultLogonAllowed = UserAuthentification.isPersistenceAllowed();
		UserAuthentification defaultAuthentication = UserAuthentification.createDefault();

		defaultLogonInfoField.setVisible(!defaultLogonAllowed);

		userNameLabel.setEnabled( defaultLogonAllowed);
		userNameField.setEnabled(defaultLogonAllowed);
		passwordLabel.setEnabled( defaultLogonAllowed);
		passwordField.setEnabled( defaultLogonAllowed);

	    // The logon panel is hidden and the checkbox is cleared and locked both when persistence
	    // is not allowed and when no stored default exists.
	    if(defaultAuthentication == null || !defaultLogonAllowed)
		{
			defaultLogonPanel.setVisible(false);
			// filler panel takes the vertical space of the hidden logon panel
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
		    gridBagConstraints.weighty = 1f;
		    add(new JPanel(), gridBagConstraints);

			useDefaultLogonCheckBox.setSelected(false);
			useDefaultLogonCheckBox.setEnabled(false);
		}
	    else
	    {
			useDefaultLogonCheckBox.setSelected(true);
			userNameField.setText(defaultAuthentication.getUserName());
			passwordField.setText(DUMMY_PASSWORD);
	    }

	    // Editing the user name wipes the placeholder password once, so a new user name can never
	    // be saved with a password it was not entered with.
	    userNameField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				resetPassword();
			}


			@Override
			public void removeUpdate(DocumentEvent e)
			{
				updateCheckBox();
				resetPassword();
			}

		    @Override
			public void insertUpdate(DocumentEvent e)
		    {
				updateCheckBox();
				resetPassword();
		    }

			// An empty user name forces the checkbox off and disables it, which matches
			// isDefaultLogonEnabled rejecting an empty name.
			private void updateCheckBox()
		    {
				boolean userNameEmpty = userNameField.getText().equalsIgnoreCase("");
				useDefaultLogonCheckBox.setSelected( !userNameEmpty);
				useDefaultLogonCheckBox.setEnabled( !userNameEmpty);
		    }

			// Clearing the password also fires the password listener's removeUpdate, but the flag
			// is set here too, because setText("") on an already empty field fires no event.
			private void resetPassword()
		    {
				if(!authenticationUpdated)
				{
					passwordField.setText("");
					authenticationUpdated = true;
				}
		    }
		});
	    passwordField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				registerUpdate();
			}

		    @Override
			public void removeUpdate(DocumentEvent e)
			{
				registerUpdate();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				registerUpdate();
			}

		 	// Any change counts, including the clear done by resetPassword, so later password
		 	// edits never trigger another reset.
		 	private void registerUpdate()
		    {
		        authenticationUpdated = true;
		    }
		});
	}

	/**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {

    sandBoxPanel = new JPanel();
    sandboxDirInfoField = new JTextArea();
    sandboxDirField = new JTextField();
    browseButton = new BrowseButton();
    defaultLogonPanel = new JPanel();
    defaultLogonInfoField = new JTextArea();
    userNameLabel = new JLabel();
    userNameField = new JTextField();
    passwordLabel = new JLabel();
    passwordField = new JPasswordField();
    useDefaultLogonCheckBox = new JCheckBox();

    // The outer grid stacks the sandbox panel above the logon panel. The logon panel's weighty of
    // 1.0 lets it absorb extra height, and in the hidden case the filler panel takes that height
    // instead.
    setLayout(new GridBagLayout());

    setOpaque(false);

    sandBoxPanel.setLayout(new GridBagLayout());

    sandBoxPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.GeneralPanel.SandboxPanel.Border.Label"))); 
    sandBoxPanel.setOpaque(false);
    sandboxDirInfoField.setEditable(false);
    sandboxDirInfoField.setFont(UIManager.getFont("InfoTextField.font"));
    sandboxDirInfoField.setLineWrap(true);
    sandboxDirInfoField.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.GeneralPanel.SandboxDirInfoField.Text")); 
    sandboxDirInfoField.setWrapStyleWord(true);
    sandboxDirInfoField.setOpaque(false);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // REMAINDER ends the row, so the info text spans the full width above the directory field and
    // the browse button.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(4, 4, 8, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    sandBoxPanel.add(sandboxDirInfoField, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    // RELATIVE places the directory field next to last in its row, so the browse button can close
    // the row, while weightx lets the field take the spare width.
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(4, 4, 4, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    sandBoxPanel.add(sandboxDirField, gridBagConstraints);

    browseButton.setOpaque(false);
    browseButton.addActionListener(new ActionListener()
	{
	    @Override
		public void actionPerformed(ActionEvent evt)
	    {
	        browseButtonActionPerformed(evt);
	    }
	});

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    sandBoxPanel.add(browseButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(sandBoxPanel, gridBagConstraints);

    defaultLogonPanel.setLayout(new GridBagLayout());

    defaultLogonPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.GeneralPanel.DefaultLogonPanel.Border.Label"))); 
    defaultLogonPanel.setOpaque(false);
    defaultLogonInfoField.setEditable(false);
    defaultLogonInfoField.setFont(UIManager.getFont("InfoTextField.font"));
    defaultLogonInfoField.setLineWrap(true);
    defaultLogonInfoField.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.GeneralPanel.SandboxDirInfoField.Text")); 
    defaultLogonInfoField.setWrapStyleWord(true);
    defaultLogonInfoField.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(4, 4, 8, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    defaultLogonPanel.add(defaultLogonInfoField, gridBagConstraints);

    userNameLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PasswordDialog.UserNameLabel.Text")); 
    userNameLabel.setRequestFocusEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    defaultLogonPanel.add(userNameLabel, gridBagConstraints);

    // Both credential fields get the same preferred size, and ipadx 50 widens them further inside
    // the grid.
    userNameField.setPreferredSize(new Dimension(200, 20));
    // Focusing either credential field runs focusGained, which ticks the logon checkbox when it is
    // enabled.
    userNameField.addFocusListener(new FocusAdapter()
	{
	    @Override
		public void focusGained(FocusEvent evt)
	    {
	        SettingsDialogGeneralPanel.this.focusGained(evt);
	    }
	});
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    defaultLogonPanel.add(userNameField, gridBagConstraints);

    passwordLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PasswordDialog.PasswordLabel.Text")); 
    passwordLabel.setRequestFocusEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    defaultLogonPanel.add(passwordLabel, gridBagConstraints);

    passwordField.setPreferredSize(new Dimension(200, 20));
    passwordField.addFocusListener(new FocusAdapter()
	{
	    @Override
		public void focusGained(FocusEvent evt)
	    {
	        SettingsDialogGeneralPanel.this.focusGained(evt);
	    }
	});
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    defaultLogonPanel.add(passwordField, gridBagConstraints);

    useDefaultLogonCheckBox.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.GeneralPanel.UseDefaultLogonCheckBox.Label")); 
    useDefaultLogonCheckBox.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    // The checkbox takes its own full-width row below the password.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    defaultLogonPanel.add(useDefaultLogonCheckBox, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    add(defaultLogonPanel, gridBagConstraints);

    }

    /**
     * Selecting the whole text on focus lets typing replace the value, for example the placeholder
     * password, in one step.
     */
    private void focusGained(FocusEvent evt)
    {
	    if(useDefaultLogonCheckBox.isEnabled())
	         useDefaultLogonCheckBox.setSelected(true);

	    if(evt.getSource() instanceof JTextComponent)
	    ((JTextComponent)evt.getSource()).selectAll();
    }

    /**
     * Opens the folder browser as a child of the enclosing Dialog, found by walking up from the
     * button. It starts in the typed directory, or passes null when the field is empty.
     */
    private void browseButtonActionPerformed(ActionEvent evt)
    {
	    Dialog f = (Dialog) SwingUtilities.getAncestorOfClass(java.awt.Dialog.class, (Component) evt.getSource());

	    File initialDir = null;
	    String text = sandboxDirField.getText();
	    if (text != null && !text.equals(""))
		    initialDir = new File(text);

	    File selectedFile = BrowseForFolderDialog.showDialog(f, initialDir, true);

	    // A null result from the browser leaves the typed directory unchanged.
	    if (selectedFile != null)
	    {
		    sandboxDirField.setText(selectedFile.toString());
	    }
    }

		@Override
    public boolean onOk(final JDialog dialog)
    {
	    ProgressMonitorOperationListener opListener = new ProgressMonitorOperationListener(this,
	                    GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SettingsDialogGeneral.setDefaultWorkingPath"), null, true);
	    AvidSwingWorker worker = new AvidSwingWorker()
	    {
		    @Override
		    public Object construct()
		    {
			    try
			    {
				    // Failures while reporting progress are swallowed, so they cannot stop the
				    // directory change itself.
				    try
				    {
					opListener.operationStarted(new OperationEvent(this, null, "", 0, null,
					        3));
				    }
					catch (Exception e)
				    {
				    }

			            // The directory is built from the raw field text; an empty field yields a
			            // File with an empty path.
			            SandboxManager.getInstance().setDefaultSandboxDirectory(
			                    new File(sandboxDirField.getText()));

			    }
				finally
			    {
				    try
				    {
					opListener.operationFinished(new OperationEvent(this, null, "", 0, null,
					        0));
				    }
					catch (Exception e)
				    {
				    }
			    }

			    return null;
		    }

		    @Override
		    public void finished()
		    {
		    }
	    };
	    worker.start();

	    // There are three outcomes. With the checkbox on and an edit made, new credentials are
	    // stored. With the checkbox on and no edit, the stored default is kept as it is. With the
	    // checkbox off or the name empty, the default is cleared. For example, typing the name
	    // "bob" empties the password and ticks the box, so "bob" is saved with an empty password
	    // unless one is typed.
	    boolean defaultLogonEnabled = isDefaultLogonEnabled();
	    if(defaultLogonEnabled && authenticationUpdated)
	    {

			String userName = userNameField.getText();
			char[] password = passwordField.getPassword();
			// Converts the char array from getPassword into the String that
			// fromClearStringPassword expects; the buffer is sized to the password length.
			String clearPassword = new StringBuffer(password.length).append(password).toString();

			UserAuthentification.setDefault(UserAuthentification.fromClearStringPassword(userName, clearPassword));
	    }
	    else if(!defaultLogonEnabled)
	        UserAuthentification.setDefault(null);

	    return true;
    }

	/**
	 * Both conditions are needed, because the checkbox stays selected when the user name is
	 * cleared only if it was never re-evaluated, for example through focusGained.
	 */
	private boolean isDefaultLogonEnabled()
    {
		return useDefaultLogonCheckBox.isSelected() && !userNameField.getText().equalsIgnoreCase("");
    }

		@Override
    public boolean onCancel(final JDialog dlg)
    {
	    return true;
    }

		@Override
    public String getTitle()
    {
		return GuiLocalization.getInstance().getString("net.lorrerel.GUI.SettingsDialog.GeneralPanel.Name");
    }

}
