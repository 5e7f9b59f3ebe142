/*
 * Builds an admin screen that shows project maintenance tasks as buttons and runs one selected
 * task at a time. The constructor creates a fixed task list and the scroll-wrapped button panel.
 * updateView with a project starts CreateTasksWorker, which keeps each vetoable task only if it
 * reports itself valid and then rebuilds the buttons; a null project clears them. A button click
 * goes through checkBackupStateAndActivateTask, which may query the server's backup state and ask
 * for confirmation before activateTask creates and starts the task's controller. Only one task may
 * be active, and deactivateTask must be called with that same item before another can start.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.Named;
import net.lorrerel.GUI.admin.SeparatorTask;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.components.AdminButton;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.project.MaintenanceMenuItem;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.FlowScrollLayout;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.backup.BackupInfo;
import net.lorrerel.JXDK.commands.backup.GetBackupStateCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.ListBuilder;

public class MaintenanceScreen extends AbstractProjectScreen {
	private static Logger LOG = Logger.getLogger(MaintenanceScreen.class.getName());

	private static final String COMPONENT_NAME_PREFIX = "admin.project.maintenance.";

	private static final String PANEL_NAME = "admin.project.maintenance.panel";

	private static final String ROOT_PANEL_NAME = "admin.project.maintenance.root.panel";

	private static final String BUTTON_PANEL_NAME = "admin.project.maintenance.task.button.panel";

	private static final String TASK_BUTTON_PREFIX = "admin.project.maintenance.task.button.";

	/**
	 * Passed as the owning item to every AdminSwingWorker this screen starts.
	 */
	private MaintenanceMenuItem menuItem;

	/**
	 * Built once in the constructor; each CreateTasksWorker run filters this same list rather than
	 * creating new items.
	 */
	private List<AdminMenuItem> menuItemList;

	private JPanel rootPanel;

	private JPanel contentPanel;

	private JPanel buttonPanel;

	/**
	 * Holds the components added to buttonPanel, separators included, and is cleared together with
	 * the panel.
	 */
	private List<JComponent> taskButtons;

	private ProjectNode projectNode;

	/**
	 * Non-null exactly while a task is active; activateTask refuses to start another and
	 * deactivateTask resets it.
	 */
	private MaintenanceTaskMenuItem taskMenuItem;

	/**
	 * Created by the active task item and disposed in deactivateTask.
	 */
	private MaintenanceTaskController taskController;

	/**
	 * No task buttons exist after construction; they appear only once updateView receives a
	 * non-null project.
	 */
	public MaintenanceScreen(MaintenanceMenuItem menuItem) {
		this.menuItem = menuItem;
		this.taskButtons = new ArrayList<JComponent>();
		this.menuItemList = createMaintenanceTaskList();
		setName(PANEL_NAME);
		setProjectLoginEnabled(true);
		initComponents();
	}

	public MaintenanceMenuItem getMenuItem() {
		return menuItem;
	}

	@Override
	protected String getUIComponentNamePrefix() {
		return COMPONENT_NAME_PREFIX;
	}

	private void initComponents() {
		rootPanel = new JPanel();
		rootPanel.setName(ROOT_PANEL_NAME);
		rootPanel.setLayout(new GridBagLayout());

		// A single cell spanning all rows and columns with full weight, so the scroll pane fills
		// the whole root panel.
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weightx = 1.0;
		gc.weighty = 1.0;

		contentPanel = new JPanel();
		contentPanel.setLayout(new VerticalFlowLayout());
		contentPanel.setName("contentPanel");
		JScrollPane scrollPane = new NXNScrollPane(contentPanel);
		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setOpaque(false);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Horizontal scrolling is off, so content must fit the viewport width; the button panel's
		// layout is given this same scroll pane in createButtonPanel.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		buttonPanel = createButtonPanel(scrollPane);
		contentPanel.add(buttonPanel, BorderLayout.NORTH);
		rootPanel.add(scrollPane, gc);
		setView(rootPanel);
	}

	@Override
	public void updateView(ProjectNode projectNode) {

		// Stored before the worker starts, so getProjectNode already returns the new project while
		// the buttons are being rebuilt.
		this.projectNode = projectNode;
		if (projectNode != null) {
			// isValid checks run in the worker's construct, and finished then replaces the
			// buttons.
			startWorker("CreateTasks", new CreateTasksWorker(menuItem, this));
		} else {
			disposeTaskButtons();
		}
	}

	public ProjectNode getProjectNode() {
		return projectNode;
	}

	/**
	 * Precondition: no task is active, otherwise IllegalStateException. The controller receives
	 * this screen and is started immediately.
	 */
	private void activateTask(MaintenanceTaskMenuItem taskMenuItem) {
		if (this.taskMenuItem != null) {
			throw new IllegalStateException("task is active: " + this.taskMenuItem.getName());
		}
		this.taskMenuItem = taskMenuItem;
		this.taskController = taskMenuItem.createController(this);
		this.taskController.startTask();
	}

	/**
	 * The argument must be the active item by identity. A failure in dispose is only logged, and
	 * the finally block still clears the controller, so the screen can accept a new task
	 * afterwards.
	 */
	protected void deactivateTask(MaintenanceTaskMenuItem taskMenuItem) {
		if (this.taskMenuItem != taskMenuItem) {
			throw new IllegalStateException("task is not active: " + taskMenuItem.getName());
		}
		if (taskController != null) {
			try {
				taskController.dispose();
			} catch (Exception ex) {
				LOG.log(Level.SEVERE, "Error occurred during disposing of controller: " + ex, ex);
			} finally {
				taskController = null;
			}
		}
		this.taskMenuItem = null;
	}

	/**
	 * The order of the add calls is the order of the buttons on screen.
	 */
	private List<AdminMenuItem> createMaintenanceTaskList() {
		return new ListBuilder().add(new VerifyLinkConsistencyMenuItem())
				.add(new CleanupInvalidDependenciesMenuItem()).add(new RemoveDuplicatedLocatorsMenuItem())
				.add(new RecoverLostMasterMobsMenuItem()).add(new DeleteLostFileMobsMenuItem())
				.add(new ValidateUserTreeMenuItem()).add(new ValidateAssignedRolesTableMenuItem())
				.add(new ValidatePropertyObjectsMenuItem()).add(new CleanupParentlessObjectsMenuItem())
				.create();
	}

	private JPanel createButtonPanel(JScrollPane scrollPane) {
		JPanel panel = new JPanel();
		panel.setName(BUTTON_PANEL_NAME);
		// Adds 10 pixels of padding above and below the buttons, with none at the sides.
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		FlowScrollLayout layout = new FlowScrollLayout(FlowLayout.LEFT);
		panel.setLayout(layout);
		layout.setScrollPane(scrollPane);
		return panel;
	}

	@Override
	public boolean useDefaultProject() {
		return false;
	}

	@Override
	public void removeNotify() {
		// Cancels the workers started by this screen before it is detached from its container.
		cancelAllWorkers();
		super.removeNotify();
	}

	private void addTaskButton(final AdminMenuItem task) {
		JComponent button = createButton(task);
		taskButtons.add(button);
		buttonPanel.add(button);
	}

	/**
	 * removeAll does not lay out again by itself, so revalidate and repaint are needed to show the
	 * empty panel.
	 */
	private void disposeTaskButtons() {
		taskButtons.clear();
		buttonPanel.removeAll();
		buttonPanel.revalidate();
		buttonPanel.repaint();
	}

	private JComponent createSeparator() {
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(Box.createHorizontalStrut(30));
		return box;
	}

	/**
	 * A SeparatorTask becomes a 30-pixel horizontal gap with no listener. Any other task gets an
	 * AdminButton, and its click handler treats the task as a MaintenanceTaskMenuItem.
	 */
	private JComponent createButton(final AdminMenuItem task) {
		if (task instanceof SeparatorTask) {
			return createSeparator();
		}
		final AdminButton button = new AdminButton(task.getDisplayName(), task.getLargeIcon());
		// The component name uses the Named name, or the display name if that is null; for
		// example, a name "x" gives "admin.project.maintenance.task.button.x".
		String name = (task instanceof Named) ? ((Named) task).getName() : null;
		if (name == null) {
			name = task.getDisplayName();
		}
		button.setName(TASK_BUTTON_PREFIX + name);
		button.setToolTipText(task.getShortDescription());
		button.setFocusable(true);
		// Stores the task on the button under the MaintenanceTaskMenuItem class key.
		button.putClientProperty(MaintenanceTaskMenuItem.class, task);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Defers the backup check and activation until after the current action event has
				// been handled.
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						checkBackupStateAndActivateTask((MaintenanceTaskMenuItem) task);
					}
				});
			}
		});
		return button;
	}

	private void checkBackupStateAndActivateTask(final MaintenanceTaskMenuItem taskMenuItem) {
		final MaintenanceScreen screen = this;
		// Servers without this capability are not queried, and the task starts at once.
		if (AdministrationModel.getInstance().hasCapability(CapabilityType.BACKUP_STATE_CAPABLE)) {
			final ServerNode serverNode = getAdministrationModel().getServerNode();
			startWorker("CheckBackupStateWorker", new AdminSwingWorker<BackupInfo>(menuItem,
					screen) {
				@Override
				public BackupInfo construct(ResponseHandler responseHandler) throws Exception {
					GetBackupStateCommand command = GetBackupStateCommand.create();
					BackupInfo state = command.execute(responseHandler, serverNode);
					return state;
				}

				@Override
				public void finished() {
					// Returns the BackupInfo from construct; a null state means no confirmation is
					// asked for.
					BackupInfo state = get();
					// a running backup requires the user's confirmation first
					if (state == null
							|| confirmMaintenanceTaskWithActiveBackup(taskMenuItem, state)) {
						activateTask(taskMenuItem);
					}
				}
			});
		} else {
			activateTask(taskMenuItem);
		}
	}

	/**
	 * Returns true only when the first option (yes, index 0, equal to YES_OPTION) is chosen. The
	 * message shows the backup's database, and the title shows the task's display name.
	 */
	private boolean confirmMaintenanceTaskWithActiveBackup(MaintenanceTaskMenuItem taskMenuItem, BackupInfo state) {
		Frame parentFrame = DialogUtilities.getFrame(this);
		int selection = JOptionPane.showOptionDialog(
				parentFrame,
				AdminLocalization
						.getInstance()
						.formatMessage(
								"net.lorrerel.GUI.admin.project.MaintenanceScreen.confirmMaintenanceTaskWithActiveBackup.Text",
								new Object[] { state.getDatabase() }),
				AdminLocalization
						.getInstance()
						.formatMessage(
								"net.lorrerel.GUI.admin.project.MaintenanceScreen.confirmMaintenanceTaskWithActiveBackup.Title",
								new Object[] { taskMenuItem.getDisplayName() }),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null, // icon
				new String[] {
						AdminLocalization
								.getInstance()
								.getString(
										"net.lorrerel.GUI.admin.project.MaintenanceScreen.confirmMaintenanceTaskWithActiveBackup.yesOption.Text"),
						AdminLocalization
								.getInstance()
								.getString(
										"net.lorrerel.GUI.admin.project.MaintenanceScreen.confirmMaintenanceTaskWithActiveBackup.noOption.Text") },
				AdminLocalization
						.getInstance()
						.getString(
								"net.lorrerel.GUI.admin.server.RestartServerScreen.confirmRestartWithActiveBackup.yesOption.Text"));
		// Closing the dialog without choosing counts as declining.
		if (selection == JOptionPane.CLOSED_OPTION) { // no
			selection = JOptionPane.NO_OPTION;
		}
		if (selection == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	private class CreateTasksWorker extends AdminSwingWorker<List<AdminMenuItem>> {
		public CreateTasksWorker(MaintenanceMenuItem menuItem, MaintenanceScreen screen) {
			super(menuItem, screen);
		}

		@Override
		protected List<AdminMenuItem> construct(ResponseHandler responseHandler) throws Exception {
			// Runs in the worker: tasks that are not VetoableAdminTask are always kept, while
			// vetoable ones are kept only when isValid returns true, in list order.
			List<AdminMenuItem> menuItems = new LinkedList<AdminMenuItem>();
			Iterator<AdminMenuItem> it = menuItemList.iterator();
			while (it.hasNext()) {
				AdminMenuItem menuItem = it.next();
				if (menuItem instanceof VetoableAdminTask) {
					if (((VetoableAdminTask) menuItem).isValid()) {
						menuItems.add(menuItem);
					}
				} else {
					menuItems.add(menuItem);
				}
			}
			return menuItems;
		}

		@Override
		public void finished() {
			// Existing buttons are removed first, so repeated updateView calls replace the buttons
			// instead of adding duplicates.
			List<AdminMenuItem> menuItems = get();
			disposeTaskButtons();
			for (AdminMenuItem menuItem : menuItems) {
				addTaskButton(menuItem);
			}
			buttonPanel.revalidate();
			buttonPanel.repaint();
		}
	}
}
