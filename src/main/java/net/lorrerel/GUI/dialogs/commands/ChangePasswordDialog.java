/*
 * Collects the current password and a new password typed twice, then changes the password of the
 * project that owns a given node. The constructor builds the three password fields and then starts
 * a background job that finds the project node, stores it in the shared project field, adds the
 * project name to the title and installs a veto listener. When OK is pressed, that listener checks
 * the new entries through checkPassword, vetoing on a mismatch or on leading or trailing spaces.
 * Otherwise it starts a ChangePasswordJob with the current password and a new authentication built
 * for the same user name, and that job's end handler decides whether the dialog closes.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ChangePasswordJob;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;
import net.lorrerel.common.job.Job;

public class ChangePasswordDialog extends AdvancedDialog {
	private JPasswordField currentPasswordField;

	private JPasswordField newPasswordField;

	private JPasswordField verifyPasswordField;

	/**
	 * Stays null until SetProjectJob resolves it; getAuthentication and getNewAuthetication
	 * dereference it, so they throw NullPointerException before then.
	 */
	private ProjectNode project;

	/**
	 * Kept so that a later setProject can remove the previous listener before adding a new one,
	 * and so that dispose can remove it.
	 */
	private VetoableChangeListener vetoableChangeListener;

	/**
	 * Constructs a dialog for changing the password of the given node's
	 * project.
	 */
	public ChangePasswordDialog(Node node) {
		super();
		String title = GuiLocalization
				.getInstance()
				.getString("net.lorrerel.GUI.dialogs.ChangePasswordDialog.OKButton.Text");
		setTitle(title);
		// Must run before the veto listener can fire, because verifyPasswords, getCurrentPassword
		// and getNewAuthetication read the fields created here.
		initBasicOptions();
		setProject(node);

		setOkButtonText(GuiLocalization.getInstance().getString(
				"net.lorrerel.GUI.dialogs.ChangePasswordDialog.OKButton.Text"));
		setIcon(UIManager.getIcon("ChangePassword.large.icon"));
	}
	
	/**
	 * Sets a new project into this dialog.
	 * 
	 * @param node
	 *            a node of the project
	 */
	public void setProject(Node node) {
		// The lookup happens inside a Job, so project, the title and the veto listener are updated
		// only once that job has run, not when this method returns.
		new SetProjectJob(this, node).start();
	}
	
	/**
	 * Gets the current authentication of the project.
	 */
	public UserAuthentification getAuthentication() {
		return project.getAuthentification();
	}

	public void setAuthentication(UserAuthentification auth) {

	}


	/**
	 * Gets a new authentication built from the entered new password.
	 */
	public UserAuthentification getNewAuthetication() {
		// The user name is copied from the project's current authentication and only the password
		// changes, so for user "anna" the result pairs "anna" with the newly entered characters.
		char[] newPassword = newPasswordField.getPassword();

		UserAuthentification newAuth = UserAuthentification
				.fromClearStringPassword(
						getAuthentication().getUserName(), newPassword);

		return newAuth;
	}


	/**
	 * The equality check comes first, so "abc " against "abc" reports a mismatch, while "abc "
	 * against "abc " reports the space error. Only the plain space character counts; a leading tab
	 * passes. A null pwd throws NullPointerException.
	 */
	public static void checkPassword(String pwd, String pwdVerify) throws CommandFailedException {
		if (!pwd.equals(pwdVerify))
			throw CommandFailedException.format(GuiLocalization
					.getInstance(),
					"net.lorrerel.GUI.dialogs.LogonDialog.ExceptionMessage.NewAuthenticationFailed");
		if (pwd.startsWith(" ") || pwd.endsWith(" ")) // Checks for blank
													// characters at the
													// beginning and end of
													// the password
			throw CommandFailedException.format(GuiLocalization
					.getInstance(),
					"net.lorrerel.GUI.dialogs.LogonDialog.ExceptionMessage.EndStartsWithSpacesPassword");
	}

	/* ===== PRIVATES ===== */

	private void initBasicOptions() {
		this.currentPasswordField = new JPasswordField();
		this.newPasswordField = new JPasswordField();
		this.verifyPasswordField = new JPasswordField();

		JLabel currentPasswordLabel = new JLabel();
		JLabel newPasswordLabel = new JLabel();
		JLabel verifyPasswordLabel = new JLabel();

		JPanel adv = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		int indentSize;

		// current password
		{
			currentPasswordLabel
					.setText(GuiLocalization
							.getInstance()
							.getString(
									"net.lorrerel.GUI.dialogs.LogonDialog.CurrentPasswordLabel.Text"));

			// The width of an unchecked check box is added to the left inset of each label, so the
			// labels line up as if a check box sat beside them.
			indentSize = new JCheckBox().getPreferredSize().width;

			c = new GridBagConstraints();
			// RELATIVE makes the label the next-to-last cell and REMAINDER makes the field end the
			// row, giving one label-field pair per row.
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4 + indentSize, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			adv.add(currentPasswordLabel, c);

			// Only the preferred width is fixed at 200; the field's own preferred height is kept.
			currentPasswordField
					.setPreferredSize(new Dimension(200,
							currentPasswordField.getPreferredSize().height));

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			// ipadx adds 50 pixels to the field's width on top of that preferred width.
			c.ipadx = 50;
			c.weightx = 1;
			adv.add(currentPasswordField, c);
		}

		// new passwords
		{
			newPasswordLabel
					.setText(GuiLocalization.getInstance().getString(
							"net.lorrerel.GUI.dialogs.LogonDialog.NewPasswordLabel.Text"));

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4 + indentSize, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			adv.add(newPasswordLabel, c);

			newPasswordField.setPreferredSize(new Dimension(200,
					newPasswordField.getPreferredSize().height));

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			c.ipadx = 50;
			c.weightx = 1;
			adv.add(newPasswordField, c);

			verifyPasswordLabel
					.setText(GuiLocalization
							.getInstance()
							.getString(
									"net.lorrerel.GUI.dialogs.LogonDialog.VerifyPasswordLabel.Text"));

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4 + indentSize, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			adv.add(verifyPasswordLabel, c);

			verifyPasswordField
					.setPreferredSize(new Dimension(200,
							verifyPasswordField.getPreferredSize().height));

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			c.ipadx = 50;
			c.weightx = 1;
			adv.add(verifyPasswordField, c);
		}

		adv.setOpaque(false);
		setBasic(adv);
	}

	/**
	 * A CommandFailedException from checkPassword becomes a PropertyVetoException whose event uses
	 * the OK-pressed property name, so the veto is tied to the OK press and carries the localized
	 * message.
	 */
	private void verifyPasswords() throws PropertyVetoException {
		char[] newPassword = newPasswordField.getPassword();
		char[] verifyPassword = verifyPasswordField.getPassword();
		try {
			checkPassword(new String(newPassword), new String(
					verifyPassword));
		} catch (CommandFailedException e) {
			throw new PropertyVetoException(e
					.getLocalizedMessage(), new PropertyChangeEvent(
					newPasswordField,
					"AdvancedDialog.ok.pressed", null,
					null));
		}
	}

	private String getCurrentPassword() {
		return new String(currentPasswordField.getPassword());
	}

	/**
	 * Does nothing while project is null, so no OK handling is installed until a project has been
	 * found.
	 */
	private void addVetoListener() {
		if (project != null) {
			if (vetoableChangeListener != null) {
				removeVetoableChangeListener(vetoableChangeListener);
			}
			vetoableChangeListener = new VetoableChangeListener() {
				public void vetoableChange(PropertyChangeEvent event)
						throws PropertyVetoException {
					if ("AdvancedDialog.ok.pressed"
							.equals(event.getPropertyName())) {
						// vetoes if the new passwords do not match or are invalid
						verifyPasswords();
						// verifyPasswords throws before this point on invalid input, so a
						// ChangePasswordJob is only created for matching new entries without
						// leading or trailing spaces.
						final ChangePasswordJob job = new ChangePasswordJob(
								getDialog(), getCurrentPassword(),
								getNewAuthetication(), project);
						job.createResponseHandler(getDialog(), getTitle(), 	null);
						job.addAsynchronousOperationListener(new AsynchronousOperationListener() {
							public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
							}
							public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
								final JDialog dialog = getDialog();
								assert dialog != null : "Logon dialog may not be null";
								// Success records OK_OPTION and closes. A failure with no error
								// records CANCEL_OPTION and closes. A failure with an error shows it
								// and leaves the dialog open for another try.
								if (job.wasOperationSuccessfully()) {
									setPressedButton(OK_OPTION);
									dialog.setVisible(false);
									dialog.dispose();
								} else { // if false
									Throwable error = job.getError();
									if (error == null) {
										setPressedButton(CANCEL_OPTION);
										dialog.setVisible(false);
										dialog.dispose();
									} else { // the job failed with errors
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
	}

	/**
	 * For the OK-pressed property, a true result from the superclass is turned into true only
	 * while no project is set and into false once one is; other properties pass through unchanged.
	 */
	@Override
	public boolean checkVetoableChanges(final String property) {
		boolean vetoed = super.checkVetoableChanges(property);
		if (vetoed && "AdvancedDialog.ok.pressed".equals(property)) {
			if (project == null) {
				return true;
			}
			return false;
		}
		return vetoed;
	}

	/**
	 * Removes the veto listener first so that no OK handling stays attached, then disposes the
	 * underlying dialog window.
	 */
	public void dispose() {
		if (vetoableChangeListener != null) {
			removeVetoableChangeListener(vetoableChangeListener);
		}
		getDialog().dispose();
	}

	/*
	 * Job used to set the project to this change password dialog.
	 */
	private static final class SetProjectJob extends Job {

		private ChangePasswordDialog dialog;

		private Object source;

		public SetProjectJob(final ChangePasswordDialog dialog,
				final Object source) {
			this.dialog = dialog;
			this.source = source;
		}

		@Override
		public void run() {
			// A source that is not a Node leaves the dialog untouched; the project, the title and
			// the listener all stay as they were.
			ProjectNode project = null;
			if (source instanceof Node) {
				try {
					// If the lookup throws, the assignment, the title change and the listener
					// installation below are all skipped, and only the error is shown.
					project = JXDKUtilities.getProjectNode((Node) source);
					dialog.project = project;
					String title = GuiLocalization.getInstance().getString(
							"net.lorrerel.GUI.dialogs.ChangePasswordDialog.OKButton.Text")
							+ " - " + project.getDisplayName();
					dialog.setTitle(title);
					// Called after project is assigned because addVetoListener does nothing while
					// project is null.
					dialog.addVetoListener();
				} catch (CommandFailedException cfe) {
					// report the failed lookup to the user
					ShowMessageDialogInvoker.handleException(dialog.getDialog(), cfe);
				}
			}
		}
	}
}
