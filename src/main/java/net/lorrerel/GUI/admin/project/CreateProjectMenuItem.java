/*
 * Builds an admin menu entry whose screen creates a project on the server from a name, a
 * description and two storage folders (database and asset). Each folder is either the server
 * default or a custom path. initComponents lays out the form and attaches one CreateButtonListener
 * to the name field, both path fields and all four radio buttons, so the create button is enabled
 * only when the inputs are complete. Pressing the button reads the form, runs CreateProjectCommand
 * in a background worker, reports success or failure, and then resets the form. Workers are keyed
 * so that stale results are dropped, and all of them are cancelled when the screen is removed.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.actions.SmbBrowseAction;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.components.SectionHeaderLabel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.CreateProjectCommand;

public class CreateProjectMenuItem extends AbstractAdminMenuItem {

	public CreateProjectMenuItem() {
		super(
				"    " + AdminLocalization.getInstance().getString(
						"net.lorrerel.GUI.admin.project.CreateProjectScreen.MenuString"));
	}

	/**
	 * Each call builds a new CreateProjectScreen, whose constructor lays out the form and starts
	 * the workers that fetch the server's default folders.
	 */
	public Component createScreen() {
		return new CreateProjectScreen();
	}

	/**
	 * @see net.lorrerel.GUI.admin.AbstractAdminMenuItem#getLargeIcon()
	 */
	@Override
	public Icon getLargeIcon() {
		return AdminResources.getIcon("admin.ICON_CREATE_PROJECT");
	}

	//////////////////////////////////////////////////////////////////

	protected class CreateProjectScreen extends AbstractAdminScreen {

		/**
		 * Component name given to every custom-folder radio, so both folder groups use the same
		 * name.
		 */
		private static final String CUSTOM_FOLDER_BUTTON_NAME = "CustomFolderButton";

		/**
		 * Action command set on each custom radio's model; isCustomFolderSelected compares the
		 * group's selected model against it to tell custom from root.
		 */
		private static final String COSTUM_ACTION = "COSTUM_ACTION_CMD";

		private javax.swing.JTextField mProjectNameTextBox;

		private javax.swing.JTextField mDescriptionTextBox;

		/**
		 * Holds the root and custom radios for the database path; the root radio is added first,
		 * and resetView relies on that order.
		 */
		private ButtonGroup databasePathRadios;

		private ButtonGroup assetPathRadios;

		private JButton createButton;

		private JTextField assetPathTextBox;

		private JTextField databasePathTextBox;

		/**
		 * Creates the create project screen.
		 */
		protected CreateProjectScreen() {
			initComponents();
		}

		/**
		 * Builds the command from the name only; the worker in CreateProjectAction then sets the
		 * comment and both paths before executing it.
		 */
		public CreateProjectCommand getCommand(String newProjectName) {
			CreateProjectCommand createParam = CreateProjectCommand
					.create(newProjectName);
			return createParam;
		}

		/**
		 * This method is called from within the constructor to initialize the
		 * screen.
		 */
		private void initComponents() {
			setLayout(new GridBagLayout());

			JLabel itemLabel = null;

			itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance()
					.getString(
							"net.lorrerel.GUI.admin.project.CreateProjectScreen.newProjectGroupLabel"));
			add(itemLabel, AbstractAdminScreen.getGroupHeaderGridBagConstraints());

			createNameDescriptionPanel();

			// --------------------------------------------------------------- //

			itemLabel = new SectionHeaderLabel(AdminLocalization.getInstance()
					.getString(
							"net.lorrerel.GUI.admin.project.CreateProjectScreen.databasePathLabelText"));
			add(itemLabel, AbstractAdminScreen.getGroupHeaderGridBagConstraints());

			databasePathTextBox = new JTextField();
			databasePathRadios = new ButtonGroup();
			// Adds two rows: the root radio beside the server's current default database path,
			// shown read-only, and the custom radio beside databasePathTextBox and a browse
			// button.
			createFolderPanel(databasePathTextBox, databasePathRadios, ServerNode.DEFAULT_DATABASE_PATH);

			// --------------------------------------------------------------- //

			SectionHeaderLabel assetPathHeader = new SectionHeaderLabel(AdminLocalization
					.getInstance()
					.getString(
							"net.lorrerel.GUI.admin.project.CreateProjectScreen.assetPathLabelText"));
			add(assetPathHeader, AbstractAdminScreen.getGroupHeaderGridBagConstraints());

			assetPathTextBox = new JTextField();
			assetPathRadios = new ButtonGroup();
			createFolderPanel(assetPathTextBox, assetPathRadios, ServerNode.DEFAULT_PROJECT_PATH);

			// ---------------------------------------------------------------- //

			GridBagConstraints gbConstraints = new GridBagConstraints();
			gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbConstraints.anchor = GridBagConstraints.CENTER;
			gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

			createButton = new JButton(new CreateProjectAction());
			add(createButton, gbConstraints);
			setDefaultButton(createButton);

			// ---------------------------------------------------------------- //

			gbConstraints.fill = GridBagConstraints.BOTH;
			// The very large vertical weight makes the trailing glue take all spare height, so the
			// form rows stay packed at the top.
			gbConstraints.weighty = Integer.MAX_VALUE;

			add(Box.createGlue(), gbConstraints);

			// --------------------------------------------------------------- //

			CreateButtonListener createButtonListener = new CreateButtonListener();
			// One listener watches the name field, both path fields and every radio in both
			// groups, because the button state depends on all of them.
			mProjectNameTextBox.getDocument().addDocumentListener(
					createButtonListener);

			Enumeration e = databasePathRadios.getElements();
			while (e.hasMoreElements()) {
				((JRadioButton) e.nextElement()).addChangeListener(createButtonListener);
			}
			databasePathTextBox.getDocument().addDocumentListener(createButtonListener);

			e = assetPathRadios.getElements();
			while (e.hasMoreElements()) {
				((JRadioButton) e.nextElement()).addChangeListener(createButtonListener);
			}
			assetPathTextBox.getDocument().addDocumentListener(createButtonListener);

			// Computes the initial state once; with an empty name the button starts disabled.
			createButtonListener.update();

			mProjectNameTextBox.requestFocus();
		}

		@Override
		public void removeNotify() {
			// Stops this screen's workers before the component leaves its parent, so their results
			// are not applied to a detached screen.
			cancelAllWorkers();
			super.removeNotify();
		}

		/**
		 * Restores the form after a create: it empties the name, description and both custom
		 * paths, and reselects the root option in each group. Clearing the name goes through the
		 * document listener, which leaves the create button disabled until a name is typed again.
		 */
		private void resetView() {
			mProjectNameTextBox.setText("");
			mDescriptionTextBox.setText("");

			assetPathTextBox.setText("");
			databasePathTextBox.setText("");

			// Set root selection
			JRadioButton button = (JRadioButton) assetPathRadios.getElements().nextElement();
			button.setSelected(true);

			// Set root selection
			button = (JRadioButton) databasePathRadios.getElements().nextElement();
			button.setSelected(true);
		}

		private boolean isCustomFolderSelected(ButtonGroup group) {
			// Relies on the group having a selection; the root radio is created selected. Only the
			// custom radio's model has an action command set here, so a selected root radio never
			// matches.
			return COSTUM_ACTION.equals(group.getSelection().getActionCommand());
		}

		/**
		 * Sets the project name.
		 * 
		 * @param string
		 */
		protected void setProjectName(String string) {
			mProjectNameTextBox.setText(string);
		}

		/**
		 * Constructs and adds the panel which contains the project name and
		 * description controls.
		 */
		protected JPanel createNameDescriptionPanel() {
			// Lays out label and field pairs for the name and the description in a nested panel,
			// adds that panel to the screen as a full-width row, and returns it.
			GridBagConstraints gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
			JPanel panel = new JPanel(new GridBagLayout());

			JLabel itemLabel = new JLabel(AdminLocalization.getInstance()
					.getString(
							"net.lorrerel.GUI.admin.project.CreateProjectScreen.projectNameLabelText"));
			panel.add(itemLabel, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = new GridBagConstraints();
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.fill = GridBagConstraints.HORIZONTAL;
			// REMAINDER ends the row after the name field, so the description label starts a new
			// row.
			gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;
			gbConstraints.weightx = 1;

			mProjectNameTextBox = new javax.swing.JTextField();
			panel.add(mProjectNameTextBox, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();

			itemLabel = new JLabel(AdminLocalization.getInstance()
					.getString(
							"net.lorrerel.GUI.admin.project.CreateProjectScreen.descriptionLabelText"));
			panel.add(itemLabel, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = new GridBagConstraints();
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.fill = GridBagConstraints.HORIZONTAL;
			gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;
			gbConstraints.weightx = 1;

			mDescriptionTextBox = new javax.swing.JTextField();
			panel.add(mDescriptionTextBox, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
			gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbConstraints.weightx = 1;
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.fill = GridBagConstraints.HORIZONTAL;
			add(panel, gbConstraints);

			return panel;
		}

		/**
		 * Adds two rows to the screen for one storage folder. The first holds the root radio and a
		 * read-only field showing the server's current value for propKey; the second holds the
		 * custom radio, customPathBox and a browse button. Both radios join buttonGroup, and a
		 * worker fetches the current value in the background.
		 */
		private void createFolderPanel(final JTextField customPathBox, ButtonGroup buttonGroup, final PropertyKey propKey) {

			GridBagConstraints gbConstraints = new GridBagConstraints();
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;

			JRadioButton rootRadio = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.CreateProjectScreen.rootFolderRadioText"), true);
			add(rootRadio, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = new GridBagConstraints();
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.fill = GridBagConstraints.HORIZONTAL;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;
			gbConstraints.weightx = 1;

			final JTextField currentValTextField = new JTextField();
			currentValTextField.setFont(defaultFont);
			// This field only displays the server's value for propKey and never feeds into the
			// create request.
			currentValTextField.setEditable(false);
			add(currentValTextField, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbConstraints.weightx = 0;
			// Fills the rest of the row after the current value field.
			add(Box.createHorizontalStrut(0), gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = new GridBagConstraints();
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;

			JRadioButton customRadio = new JRadioButton(AdminLocalization.getInstance().getString(
					"net.lorrerel.GUI.admin.project.CreateProjectScreen.customFolderRadioText"), false);
			customRadio.getModel().setActionCommand(COSTUM_ACTION);
			customRadio.setName(CUSTOM_FOLDER_BUTTON_NAME);
			add(customRadio, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = new GridBagConstraints();
			gbConstraints.fill = GridBagConstraints.HORIZONTAL;
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;
			gbConstraints.weightx = 1;

			// Editable only while the custom radio is selected; the change listener below toggles
			// it together with the browse button.
			customPathBox.setEditable(false);
			add(customPathBox, gbConstraints);

			// -------------------------------------------------------------- //

			gbConstraints = new GridBagConstraints();
			gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.insets = STANDARD_COMPONENT_INSET;
			gbConstraints.fill = GridBagConstraints.NONE;
			gbConstraints.weightx = 0;

			// The browse action is given customPathBox as its target; like the field, the button
			// starts disabled.
			final JButton mBrowseButton = new JButton(new SmbBrowseAction(customPathBox, false));
			mBrowseButton.setEnabled(false);
			add(mBrowseButton, gbConstraints);

			customRadio.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					JRadioButton button = (JRadioButton) evt.getSource();
					if (button.isSelected()) {
						customPathBox.setEditable(true);
						mBrowseButton.setEnabled(true);
					} else {
						customPathBox.setEditable(false);
						mBrowseButton.setEnabled(false);
					}
				}
			});

			// Root goes in first, so resetView can restore it by selecting the group's first
			// element.
			buttonGroup.add(rootRadio);
			buttonGroup.add(customRadio);

			// -------------------------------------------------------------- //

			final ServerNode serverNode = getAdministrationModel().getServerNode();
			// Keyed by the value field, so finished() ignores results from a worker that is no
			// longer the current one for that field.
			startWorker(currentValTextField, new AvidSwingWorker() {

				@Override
				public Object construct() throws Exception {
					// Runs in the background worker; the returned string is shown in finished().
					return serverNode.properties().getString(propKey);
				}

				@Override
				public void finished() {
					if (!isCurrentWorker(currentValTextField, this)) {
						return;
					}

					currentValTextField.setText((String) get());
				}
			});
		}

		/**
		 * An <code>Action</code> to perform the create project command.
		 */
		private class CreateProjectAction extends AbstractAction {
			private CreateProjectAction() {
				super(
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.CreateProjectScreen.createButtonText"));
				super.putValue(
						Action.SHORT_DESCRIPTION,
						AdminLocalization.getInstance().getString(
								"net.lorrerel.GUI.admin.project.CreateProjectScreen.createButtonToolTip"));
			}

			public void actionPerformed(ActionEvent e) {
				// Disables the button at once so that a second click cannot start another create
				// while one is running.
				createButton.setEnabled(false);

				final String newProjectName = mProjectNameTextBox.getText();
				final String newProjectDescription = mDescriptionTextBox.getText();

				final ServerNode serverNode = getAdministrationModel().getServerNode();

				// One fixed key for every create, so only the most recently started create worker
				// is treated as current.
				final Object key = "CreateProject";

				// Both paths are read before the worker starts; null means the root option was
				// chosen, and construct() then asks the server for its default. Example: root for
				// assets and a custom database path "db1" gives assetPath null and databasePath
				// "db1".
				final String assetPath = isCustomFolderSelected(assetPathRadios) ? assetPathTextBox.getText() : null;
				final String databasePath = isCustomFolderSelected(databasePathRadios) ? databasePathTextBox.getText() : null;

				startWorker(key, new AdminSwingWorker(AdminLocalization.getInstance().getString(
						"net.lorrerel.GUI.admin.project.CreateProjectScreen.creatingMessage"),
						CreateProjectScreen.this, null) {

					@Override
					protected Object construct(
							ResponseHandler responseHandler)
							throws Exception {

						// Reports the start of the createProject operation to the response handler
						// before any server call.
						responseHandler.fireOperationEvent(null, "createProject", true, 0);

						CreateProjectCommand createParam = getCommand(newProjectName);

						createParam.setComment(newProjectDescription);

						// If the user selected root storage, we need to find
						// the
						// default
						// else the custom path is used.
						createParam.setFileStoragePath(assetPath != null ? assetPath : serverNode.properties().getString(
									ServerNode.DEFAULT_PROJECT_PATH));

						createParam.setProjectPath(databasePath != null ? databasePath : serverNode.properties().getString(
								ServerNode.DEFAULT_DATABASE_PATH));

						// The result of executing the command is cast to ProjectNode, logged out
						// at once and not kept; the server's child list is then refreshed.
						ProjectNode newProjectNode = (ProjectNode) createParam
								.execute(getResponseHandler(), serverNode);

						newProjectNode.logout();

						// Explictely update the children.
						serverNode.children().updateIfNeeded();

						// The success text is the localized message followed by the quoted name,
						// for example ... "Demo".
						ShowMessageDialogInvoker
								.handleSuccess(
										CreateProjectScreen.this,
										AdminLocalization
												.getInstance()
												.getString(
														"net.lorrerel.GUI.admin.project.CreateProjectScreen.successfullyCreateProjectMessage")
												+ " \"" + newProjectName + "\".");
						return null;
					}

					@Override
					public void handleException(Throwable ex) {
						// Two specific server error codes go straight to the default handler; any
						// other failure is examined further below.
						if (ex instanceof ServerCommandFailedException) {
							int errorCode = ((ServerCommandFailedException) ex).getErrorCode();
							if (errorCode == -1986461659
									|| errorCode == -1986461647) {
								/*
								 * We have a nice explanation of what went wrong
								 * here, so we can save some writing.
								 */
								super.handleException(ex);
								return;
							}
						}
						// If we get to this point then something went wrong.
						ProjectNode projectNode = null;
						// Checks whether a project with the requested name now exists by logging
						// in to it with the server's address, name and authentication. If this
						// throws, the original exception, not the probe's, goes to the default
						// handler. If login succeeds, the failure is shown with the screen's own
						// create-error message. The finally block logs out any node that was
						// constructed, even when login itself failed.
						try {
							Project project = new Project(serverNode.getAddress(), serverNode.getName(), newProjectName);
							UserAuthentification auth = serverNode.getAuthentication();
							projectNode = new ProjectNode(project, auth, null);
							projectNode.login();
						} catch (Throwable th) {
							/*
							 * We could not find out what went wrong, so we just
							 * forward the exception.
							 */
							super.handleException(ex);
							return;
						} finally {
							if (projectNode != null) {
								projectNode.logout();
							}
						}
						// the project exists, so it was not unlisted.

						ShowMessageDialogInvoker
								.handleException(
										CreateProjectScreen.this,
										ex,
										AdminLocalization
												.getInstance()
												.getString(
														"net.lorrerel.GUI.admin.project.CreateProjectScreen.errorMessageOnCreateProject"));
					}

					@Override
					public void finished() {
						// Only the current create worker resets the form; a superseded one leaves
						// the fields as they are.
						if (!isCurrentWorker(key, this)) {
							return;
						}

						resetView();
					}

				});
			}

		}

		/**
		 * A class which listens for document events in the text boxes,
		 * and for changes in the state of the radio buttons. Incoming events
		 * updates the enability of the create button.
		 */
		private class CreateButtonListener implements DocumentListener, ChangeListener {

			/**
			 * Every document change and radio state change goes to update(), so the button state
			 * follows the form as it is edited.
			 */
			public void changedUpdate(DocumentEvent e) {
				update();
			}

			public void insertUpdate(DocumentEvent e) {
				update();
			}

			public void removeUpdate(DocumentEvent e) {
				update();
			}

			public void stateChanged(ChangeEvent e) {
				update();
			}

			/**
			 * Example: name "Demo", root for the database, and custom for assets with an empty
			 * path gives true && false && true, which is false, so the button stays disabled until
			 * an asset path is typed.
			 */
			private void update() {
				// The create button should be enabled only if the name is set,
				// and if the user has selected a custom path it should be set
				// as well.
				boolean enable = (!isCustomFolderSelected(databasePathRadios) || databasePathTextBox.getText().length() > 0) && 
						                (!isCustomFolderSelected(assetPathRadios) || assetPathTextBox.getText().length() > 0) && 
						                        mProjectNameTextBox.getText().length() > 0;

				createButton.setEnabled(enable);
			}
		}
	}
}
