package net.lorrerel.GUI.dialogs.commands;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.LogonJob;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SelectTextFocusListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

/**
 * Simple logon dialog implementation. The behavior for the simple dialog is:<br>
 * 
 * <ul>
 * <li>Manual user name/password entry mode is selected by default.</li>
 * <li>Password persistence checkbox is not selected by default.</li>
 * <li>Password persistence checkbox is hidden if persistence is disabled.</li>
 * <li>User gets logged on if OK button is pressed. Errors are shown in a
 * message dialog.
 * </ul>
 *
 */
public class SimpleLogonDialog extends AdvancedDialog {

	/** The default authentication. */
	private final UserAuthentification defaultAuthentication = UserAuthentification.createDefault();
	
	/** The default logon button. */
	private JRadioButton defaultLogonButton;
	
	/** The manual logon button. */
	private JRadioButton manualLogonButton;
	
	/** The user name field. */
	private JTextField userNameField;
	
	/** The password field. */
	private JPasswordField passwordField;
	
	/** The remember password box. */
	private JCheckBox rememberPasswordBox;
	
	/** The change password box. */
	private JCheckBox changePasswordBox;
	
	/** The new password field. */
	private JPasswordField newPasswordField;

	static final String DIALOG_NAME = "simple.logon.dialog"; //$NON-NLS-1$
	static final String USER_NAME_FIELD  = DIALOG_NAME + ".user.name.textbox"; //$NON-NLS-1$
	static final String PASSWORD_FIELD   = DIALOG_NAME + ".password.textbox"; //$NON-NLS-1$
	
	/** The project. */
	private ProjectNode project;

	/** Performs the logon when the OK button is pressed. */
	private VetoableChangeListener vetoableChangeListener;

	private boolean performLogon;

	/**
	 * Default constructor for a simple logon dialog.  This constructor should normally specify a node.
	 *
	 * @param node the node to set may be null
	 * @see #setProject
	 */
	public SimpleLogonDialog(Node node) {
		// Delegates with performLogon set, so pressing OK logs on to the server instead of only
		// closing the dialog.
		this(node, true);
	}

	/**
	 * Construct a new simple logon dialog with an optional node.
	 *
	 * @param node the node to set
	 * @param performLogon if true, pressing OK logs on to the server.
	 *  if performLogon is set to false, the dialog is simply closed and the entered information
	 *  is accessible via the getPassword() and the getUser() methods of this.
	 * @see #setProject
	 * @see #getPassword()
	 * @see #getUser()
	 */
	public SimpleLogonDialog(Node node, boolean performLogon) {
		super();

		this.performLogon = performLogon;

		String title = GuiLocalization.getInstance().formatMessage(
									"net.lorrerel.GUI.dialogs.LogonDialog.Title.Text", new Object[] {""});

		setTitle(title);
		setDialogComponentName(DIALOG_NAME);

		initBasicOptions();
		
		// Must run after initBasicOptions, because the project job's finish step adds the OK
		// listener and updates the UI of the built panel.
		setProject(node);

		// OK stays disabled until the user name field holds a non-blank value; userNameChanged
		// re-evaluates it on every document change.
		setOkButtonEnabled(false);
		setOkButtonText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.LogonDialog.OKButton.Text")); //$NON-NLS-1$

		setIcon(UIManager.getIcon("Logon.large.icon"));  //$NON-NLS-1$
	}

	/**
	 * Set the current project node. The project is resolved asynchronously.
	 *
	 * @param n the node
	 */
	public void setProject(Node n) {

		if (n != null) {
			// A null node starts no job, so project stays null and checkVetoableChanges keeps
			// vetoing OK.
			new SetProjectJob(this, n).start();
		}
	}

	/**
	 * Gets the authentication entered in the dialog.
	 *
	 * @return the authentication
	 */
	public UserAuthentification getAuthentication() {
		UserAuthentification auth;

		// The default choice returns the shared defaultAuthentication instance, so setting
		// persistence below changes that field itself, not a copy.
		if (defaultLogonButton.isSelected()) {
			auth = defaultAuthentication;
		} else {
			auth = UserAuthentification.fromClearStringPassword(userNameField.getText(), passwordField.getPassword());
		}

		auth.setPersistenceEnabled(rememberPasswordBox.isSelected());

		return auth;
	}

	/**
	 * Initializes the dialog with an existing password. The persistence mode is
	 * also updated to match the one of the specified authentication object.
	 *
	 * @param auth the new authentication
	 */
	public void setAuthentication(UserAuthentification auth) {
		if (auth != null) {
			setUserName(auth.getUserName());

			rememberPasswordBox.setSelected(auth.isPersistenceEnabled());

			// Only a default-created authentication switches to default mode; manual mode is
			// otherwise left as it was.
			if (auth.isCreatedAsDefault()) {
				defaultLogonButton.setSelected(true);
			}
		}
	}

	public void setUserName(String userName) {
		userNameField.setText(userName);
	}

	/**
	 * Gets the new password.
	 *
	 * @return the new authetication
	 */
	public UserAuthentification getNewAuthetication() {

		// A new authentication exists only in manual mode with the change box present, checked and
		// enabled; otherwise null is returned.
		if (!defaultLogonButton.isSelected()
				&& changePasswordBox != null
				&& changePasswordBox.isSelected()
				&& changePasswordBox.isEnabled()) {
			char[] newPassword = newPasswordField.getPassword();
			UserAuthentification newAuth = UserAuthentification.fromClearStringPassword(userNameField.getText(), newPassword);

			newAuth.setPersistenceEnabled(rememberPasswordBox.isSelected());

			return newAuth;
		}

		return null;
	}

	private void initBasicOptions() {

		defaultLogonButton = new JRadioButton();
		manualLogonButton = new JRadioButton();

		ButtonGroup group = new ButtonGroup();

		JPanel manual = createManualPasswordPanel();

		JPanel basic = new JPanel(new GridBagLayout());
		int indentSize = 0;

		// Without a default authentication the radio buttons are never added or grouped, and
		// indentSize stays 0 so the manual panel is not indented.
		if (defaultAuthentication != null) {
			defaultLogonButton.setText(GuiLocalization.getInstance().formatMessage(
							"net.lorrerel.GUI.dialogs.LogonDialog.DefaultLogonButton.Text", //$NON-NLS-1$
							new Object[] {defaultAuthentication.getUserName()}));

			GridBagConstraints c = new GridBagConstraints();

			c.gridwidth = GridBagConstraints.REMAINDER; // end row
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.WEST;

			basic.add(defaultLogonButton, c);
			manualLogonButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.LogonDialog.ManualLogonButton.Text")); //$NON-NLS-1$
			manualLogonButton.setSelected(true);

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.REMAINDER; // end row
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.WEST;

			basic.add(manualLogonButton, c);

			// Typing or deleting in either field selects manual mode, so edits are never silently
			// ignored while default mode is active.
			DocumentListener docListener =
				new DocumentListener() {
					public void removeUpdate(DocumentEvent e) {
						manualLogonButton.setSelected(true);
					}

					public void changedUpdate(DocumentEvent e) {
						manualLogonButton.setSelected(true);
					}

					public void insertUpdate(DocumentEvent e) {
						manualLogonButton.setSelected(true);
					}
				};

			// These fields already exist here because createManualPasswordPanel was called above;
			// reordering would throw a NullPointerException.
			userNameField.getDocument().addDocumentListener(docListener);
			passwordField.getDocument().addDocumentListener(docListener);

			group.add(defaultLogonButton);
			group.add(manualLogonButton);
			// Indents the manual panel by one radio button width so it lines up under the radio
			// button labels.
			indentSize = new JRadioButton().getPreferredSize().width;
		}

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4 + indentSize, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1.0;
		c.weighty = 1.0;

		basic.add(manual, c);

		rememberPasswordBox.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.LogonDialog.RememberPasswordBox.Text")); //$NON-NLS-1$

		// Default value for password persistence is OFF.
		rememberPasswordBox.setSelected(false);
		// When persistence is not allowed the box is hidden but still read by getAuthentication,
		// and it stays unselected.
		rememberPasswordBox.setVisible(UserAuthentification.isPersistenceAllowed());

		c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		basic.add(rememberPasswordBox, c);
		basic.setOpaque(false);

		setBasic(basic);
	}

	private void userNameChanged() {
		setOkButtonEnabled(userNameField.getText().trim().length() > 0);
	}

	private JPanel createManualPasswordPanel() {
		userNameField = new JTextField();
		userNameField.setName(USER_NAME_FIELD);
		passwordField = new JPasswordField();
		passwordField.setName(PASSWORD_FIELD);
		// rememberPasswordBox is created here, not in initBasicOptions, which configures it after
		// this method returns.
		rememberPasswordBox = new JCheckBox();

		JLabel userNameLabel = new JLabel();
		JLabel passwordLabel = new JLabel();

		JPanel manualPanel = new JPanel(new GridBagLayout());

		userNameLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.LogonDialog.UserNameLabel.Text")); //$NON-NLS-1$

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.RELATIVE; // next-to-last in row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		manualPanel.add(userNameLabel, c);

		userNameField.setPreferredSize(new Dimension(200, userNameField.getPreferredSize().height));
		setDefaultFocusedComponent(userNameField);
		userNameField.addFocusListener(new SelectTextFocusListener());
		
		DocumentListener docListener =
					new DocumentListener() {
								public void removeUpdate(DocumentEvent e) {
									userNameChanged();
								}
								public void changedUpdate(DocumentEvent e) {
									userNameChanged();
								}
								public void insertUpdate(DocumentEvent e) {
									userNameChanged();
								}
							};

		userNameField.getDocument().addDocumentListener(docListener);

		c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 50;
		c.weightx = 1.0;
		manualPanel.add(userNameField, c);


		passwordLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.LogonDialog.PasswordLabel.Text")); //$NON-NLS-1$

		c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.RELATIVE; // next-to-last in row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		manualPanel.add(passwordLabel, c);

		passwordField.setPreferredSize(new Dimension(200, passwordField.getPreferredSize().height));
		passwordField.addFocusListener(new SelectTextFocusListener());

		c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 50;
		c.weightx = 1.0;
		manualPanel.add(passwordField, c);
		manualPanel.setOpaque(false);

		return manualPanel;
	}

	private void addLogonJobListener() {

		// No listener is added until the project is resolved; LogonJob needs a project.
		if (project == null) {
			return;
		}

		// Removes the previous listener so repeated project resolution never logs on twice for one
		// OK press.
		if (vetoableChangeListener != null) {
			removeVetoableChangeListener(vetoableChangeListener);
		}

		vetoableChangeListener =
			new VetoableChangeListener() {
				public void vetoableChange(final PropertyChangeEvent event)
						throws PropertyVetoException {

					// In close-only mode any vetoable change closes the dialog as OK, whatever
					// property it is for.
					if(!performLogon) {
						JDialog dialog = getDialog();
						setPressedButton(JOptionPane.OK_OPTION);
						dialog.setVisible(false);
						dialog.dispose();
						
						return;
					}

					if ("AdvancedDialog.ok.pressed".equals(event.getPropertyName())) { //$NON-NLS-1$
						final LogonJob job = new LogonJob(SimpleLogonDialog.this, getAuthentication(), project);

						job.createResponseHandler(getDialog(), getTitle(), null);

						job.addAsynchronousOperationListener(
											new AsynchronousOperationListener() {
														public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
														}
														
														public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
															
															final JDialog dialog = getDialog();
															assert dialog != null : "Logon dialog may not be null"; //$NON-NLS-1$
															
															// Success and cancel (failure without an error) both
															// close the dialog; an error only shows a message
															// and keeps the dialog open for another try.
															if (job.wasLogonSuccessfully()) {
																// Successful.
																setPressedButton(JOptionPane.OK_OPTION);
																dialog.setVisible(false);
																dialog.dispose();
															}
															else {
																final Throwable error = job.getError();

																if (error == null) {
																	// Cancelled.
																	setPressedButton(JOptionPane.CANCEL_OPTION);
																	dialog.setVisible(false);
																	dialog.dispose();
																} else {
																	//Error
																	ShowMessageDialogInvoker.handleException(dialog, error);
																}
															}
														}
											});
						
						job.start();
					}
				}
			};

		addVetoableChangeListener(vetoableChangeListener);
	}

	@Override
	public boolean checkVetoableChanges(String property) {

		boolean vetoed = super.checkVetoableChanges(property);

		// When a project is set, the OK veto from the parent class is overridden so the dialog
		// stays open while the asynchronous logon decides the result.
		if (vetoed && "AdvancedDialog.ok.pressed".equals(property)) { //$NON-NLS-1$

			if (project == null) {
				return true;
			}

			return false;
		}

		return vetoed;
	}

	/**
	 * Removes the logon listener and disposes the dialog.
	 */
	public void dispose() {
		if (vetoableChangeListener != null) {
			removeVetoableChangeListener(vetoableChangeListener);
		}

		getDialog().dispose();
	}
	
	/**
	 * Gets the password entered by the user.
	 *
	 * @return the password as a String - never null
	 */
	public String getPassword() {
		// Copies the password into an immutable String, which cannot be cleared from memory later.
		return (String.valueOf(passwordField.getText()));
	}

	/**
	 * Gets the user name entered by the user.
	 *
	 * @return the user name as a String
	 */
	public String getUser() {
		return (userNameField.getText());
	}
	
	/**
	 * Swing worker job that retrieves the name of the data source (this can
	 * be a slow operation, so it is performed asynchronously).
	 */
	private static final class SetProjectJob extends AvidSwingWorker<String> {

		/** The dialog. */
		private SimpleLogonDialog dialog;
		
		/** The source. */
		private Node source;

		/** The resolved project. */
		private ProjectNode resolvedProject;

		/**
		 * Creates the job.
		 *
		 * @param dialog the dialog
		 * @param source the source
		 */
		public SetProjectJob(SimpleLogonDialog dialog, Node source) {
			super();

			this.dialog = dialog;
			this.source = source;
		}

		/**
		 * @see net.lorrerel.GUI.util.AvidSwingWorker#construct()
		 */
		@Override
		public String construct() throws Exception {
			// Runs off the event thread; the name lookup may be slow.
			final ProjectNode project = JXDKUtilities.getProjectNode(source); 
			
			resolvedProject = project;

			// use the server name on the screen, if possible
			final String serverName = project.getServerName();
			// Example: a project named "Main" with server "srv1" gives "Main - srv1"; without a
			// server just "Main".
			if (serverName != null) {
				return project.getName() + " - " + serverName; //$NON-NLS-1$
			}
			else {
				return project.getName();
			}
		}

		/**
		 * @see net.lorrerel.GUI.util.AvidSwingWorker#finished()
		 */
		@Override
		public void finished() {
			// Runs when construct has finished; get() returns the name that construct built.
			String title = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.dialogs.LogonDialog.Title.Text", new Object[] {get()}); //$NON-NLS-1$
			dialog.setTitle(title);

			// The logon listener is added only now, so OK stays vetoed until the project is known.
			dialog.project = resolvedProject;
			dialog.addLogonJobListener();
			dialog.updateUI();
		}
	}
}
