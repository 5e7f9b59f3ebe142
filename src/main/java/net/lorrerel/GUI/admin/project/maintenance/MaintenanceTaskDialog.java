/*
 * Shows a modal dialog that runs one maintenance task through a MaintenanceTaskController and
 * reports its progress and log output. The controller calls taskWillBeStarted, then either
 * taskStarted and later taskCompleted, or taskWillNotBeStarted; each step changes which of the
 * run, cancel and close buttons are visible. The taskRunning and taskCompleted flags decide when
 * the log buttons appear and whether a window close request reaches the controller. Progress
 * events reach the bar, note label and cancel flag through the nested
 * ProgressMonitorOperationListener. Log text goes through appendToLog into the inner Log buffer,
 * which a timer copies into the text area every half second while a task runs.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import com.incors.plaf.alloy.dq;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileSystemView;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.eventhandler.AbstractProgressMonitorOperationListener;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.FixedLineCountDocument;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.events.FileOperationListener;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * The constructor builds every component before creating the progress listener and the log,
 * because both later work on the progress bar and the text area.
 */
public class MaintenanceTaskDialog extends JDialog implements MaintenanceTaskView {

	/**
	 * Every control gets a name from this prefix through setName; for example RUN_BUTTON_NAME
	 * becomes admin.project.maintenance.task.dialog.run.button.
	 */
	public static final String COMPONENT_NAME_PREFIX = "admin.project.maintenance.task.dialog.";
	public static final String DIALOG_NAME = COMPONENT_NAME_PREFIX + "window";
	public static final String CONTROL_PANEL_NAME = COMPONENT_NAME_PREFIX + "control.panel";
	public static final String CONTROL_BUTTON_PANEL_NAME = COMPONENT_NAME_PREFIX + "control.button.panel";
	public static final String RUN_BUTTON_NAME = COMPONENT_NAME_PREFIX + "run.button";
	public static final String CANCEL_BUTTON_NAME = COMPONENT_NAME_PREFIX + "cancel.button";
	public static final String CLOSE_BUTTON_NAME = COMPONENT_NAME_PREFIX + "close.button";
	public static final String PROGRESS_BAR_NAME = COMPONENT_NAME_PREFIX + "progress.bar";
	public static final String DETAILS_TOGGLE_BUTTON_NAME = COMPONENT_NAME_PREFIX + "details.toggle.button";
	public static final String DETAILS_CONTENT_PANEL_NAME = COMPONENT_NAME_PREFIX + "details.content.panel";
	public static final String LOG_TEXT_AREA_NAME = COMPONENT_NAME_PREFIX + "log.text.area";
	public static final String LOG_SHOW_BUTTON_NAME = COMPONENT_NAME_PREFIX + "log.show.button";
	public static final String LOG_COPY_BUTTON_NAME = COMPONENT_NAME_PREFIX + "log.copy.button";
	public static final String LOG_SAVE_BUTTON_NAME = COMPONENT_NAME_PREFIX + "log.save.button";

	/**
	 * Caps both the Log buffer and the text area's FixedLineCountDocument; once 1000 lines are
	 * held, each further line pushes out the oldest.
	 */
	public static final int LOG_MAX_LINES = 1000;
	
	private MaintenanceTaskController controller;

	private JPanel controlPanel;
	private JLabel noteLabel;
	private JProgressBar progressBar;	

	private JTextArea logTextArea;
	private JComponent taskOptionsComponent;

	private JButton logShowButton;
	private JButton logCopyButton;
	private JButton logSaveButton;
	private JButton runButton;
	private JButton cancelButton;
	private JButton closeButton;

	/**
	 * Replaced by a new instance on every reset, so a reference fetched before a reset still
	 * points to the earlier instance and its progress state.
	 */
	private ProgressMonitorOperationListener progressMonitorOperationListener;
	/**
	 * Set by taskWillBeStarted and cleared by taskCompleted or a reset, while taskCompleted is set
	 * only by taskCompleted; together they drive updateLogControls.
	 */
	private boolean taskRunning;
	private boolean taskCompleted;
	/**
	 * Set by the cancel button and read through isCancelled, which the progress listener reports;
	 * nothing here interrupts the task itself, and only a reset clears it.
	 */
	private boolean wasCancelled = false;

	private Log log;

	public MaintenanceTaskDialog(MaintenanceTaskController controller, Frame parent, 
			String title, JComponent taskOptionsComponent) {
		super(parent, title);

		setName(DIALOG_NAME);
		
		this.controller = controller;
		this.taskOptionsComponent = taskOptionsComponent;

		// Being modal, setVisible(true) in openView blocks its caller until the dialog is hidden.
		setModal(true);
		getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
		// The window's own close control does nothing by itself; the windowClosing handler below
		// decides whether the controller hears about it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		setMinimumSize(new Dimension(620, 500));

		initComponents();

		// Created only after initComponents, because its constructor sets the range of the
		// progress bar, which must already exist.
		progressMonitorOperationListener = new ProgressMonitorOperationListener(this);
		log = new Log();

		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Hides buttons in the root pane's decoration once the window is open, then
				// revalidates so the layout reflects the hidden buttons.
				hideWindowButtons();
				getRootPane().revalidate();
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				// While a task is running the close request is dropped entirely; otherwise the
				// controller decides what happens.
				if(!isTaskRunning()){
					getController().taskViewClosing();
				}
			}
			
			@Override
			public void windowClosed(WindowEvent e) {
				getController().taskViewClosed();
				// Removing the listener after the first windowClosed keeps the controller from
				// being told twice if the dialog is disposed again.
				removeWindowListener(this);
			}
		});
		
		pack();
		DialogUtilities.setLocationRelativeTo(this, parent);
	}
	
	/**
	 * Looks only at direct children of the layered pane that are of type dq, and hides every
	 * button found anywhere beneath them.
	 */
	private void hideWindowButtons(){
		Component[] comps = getRootPane().getLayeredPane().getComponents();
		for(Component comp : comps){
			if(comp instanceof dq ){
				hideWindowButtons(comp);
			}
		}
	}

	/**
	 * A button is hidden, and any container, buttons included, has its children walked too, so
	 * buttons nested at any depth are reached.
	 */
	private void hideWindowButtons(Component comp){
		if(comp instanceof AbstractButton){
			comp.setVisible(false);
		}
		
		if(comp instanceof Container){			
			Component [] comps = ((Container) comp).getComponents();
			int count = comps.length;
			for(int i = 0; i < count; i++){
				hideWindowButtons(comps[i]);
			}
		}
		
	}

	public Component getRootComponent() {
		return this;
	}

	public void openView() {
		setVisible(true);
	}

	/**
	 * dispose is overridden below to stop the log, so closing the view also ends the periodic
	 * publishing.
	 */
	public void closeView() {
		setVisible(false);
		dispose();
	}

	/**
	 * Defers to resetViewInternal through SwingTask.invokeLaterIfNeeded, whereas
	 * taskWillNotBeStarted calls resetViewInternal directly.
	 */
	public void resetView() {
		SwingTask.invokeLaterIfNeeded(new Runnable() {
			public void run() {
				resetViewInternal();
			}
		});
	}

	protected void resetViewInternal() {
		// A fresh listener also resets the bar's range to 0..1000000, and the cleared flags put
		// the dialog back in the not-started, not-completed state.
		progressMonitorOperationListener = new ProgressMonitorOperationListener(this);
		wasCancelled = false;
		taskRunning = false;
		taskCompleted = false;
		
		// Stopping publishes any buffered lines and then empties the buffer, so the next run's log
		// begins empty.
		log.stop();

		resetControls();
	}

	public MaintenanceTaskController getController() {
		return controller;
	}

	public OperationListener getOperationListener() {
		return progressMonitorOperationListener;
	}

	public FileOperationListener getFileOperationListener() {
		return progressMonitorOperationListener;
	}

	public void appendToLog(String text) {
		log.log(text);
	}

	protected JProgressBar getProgressBar() {
		return progressBar;
	}
	
	public void setNote(String note) {
		// A single space keeps the label one line tall when there is no note, so the progress bar
		// below it does not shift.
		noteLabel.setText(note != null ? note : " ");
	}
	
	public void setCancelButtonEnabled(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}
	
	public boolean isCancelButtonEnabled() {
		return cancelButton.isEnabled();
	}

	public boolean isCancelled() {
		return wasCancelled;
	}

	/**
	 * Order matters: the three main buttons exist before createControlPanel and
	 * createBottomButtonPanel add them, and createDetailsContentPanel runs before
	 * createBottomButtonPanel because it creates the log buttons that panel lays out.
	 */
	protected void initComponents() {
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		noteLabel = new JLabel();

		progressBar = new JProgressBar();
		progressBar.setName(PROGRESS_BAR_NAME);

		runButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.runButton.Text"));
		runButton.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.runButton.Description")));		
		runButton.setName(RUN_BUTTON_NAME);
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.taskStartRequested();
			}
		});

		cancelButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.cancelButton.Text"));
		cancelButton.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.cancelButton.Description")));		
		cancelButton.setName(CANCEL_BUTTON_NAME);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only raises the flag; the running task sees it through the progress listener's
				// isCancelled.
				wasCancelled = true;
			}
		});

		closeButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.closeButton.Text"));
		closeButton.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.closeButton.Description")));		
		closeButton.setName(CLOSE_BUTTON_NAME);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Goes to the controller without the running check the window handler makes; from
				// taskStarted until taskCompleted this button is hidden.
				getController().taskViewClosing();
			}
		});

		controlPanel = createControlPanel();
		
		JPanel detailsTitlePanel = new JPanel();
		detailsTitlePanel.setLayout(new BorderLayout());
		detailsTitlePanel.add(noteLabel, BorderLayout.NORTH);
		detailsTitlePanel.add(progressBar, BorderLayout.CENTER);

		JPanel detailsPanelContentPane = new JPanel();
		detailsPanelContentPane.setLayout(new BorderLayout(4,4));
		detailsPanelContentPane.add(detailsTitlePanel, BorderLayout.NORTH);
		detailsPanelContentPane.add(createDetailsContentPanel(), BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(controlPanel, BorderLayout.NORTH);
		getContentPane().add(detailsPanelContentPane, BorderLayout.CENTER);
		getContentPane().add(createBottomButtonPanel(), BorderLayout.SOUTH);

		setNote(null);
	}

	protected JPanel createControlPanel(){
		JPanel panel = new JPanel();
		panel.setName(CONTROL_PANEL_NAME);
		panel.setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setName(CONTROL_BUTTON_PANEL_NAME);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		buttonPanel.setLayout(new VerticalFlowLayout(4));
		buttonPanel.add(runButton);

		// When supplied, the options component fills the centre; it is disabled once a start is
		// requested and re-enabled on reset.
		if (taskOptionsComponent != null) {
			panel.add(taskOptionsComponent, BorderLayout.CENTER);
		}

		panel.add(buttonPanel, BorderLayout.EAST);

		return panel;
	}

	protected JPanel createDetailsContentPanel(){
		JPanel panel = new JPanel();
		panel.setName(DETAILS_CONTENT_PANEL_NAME);
		panel.setLayout(new BorderLayout());

		logTextArea = new JTextArea();
		logTextArea.setName(LOG_TEXT_AREA_NAME);
		logTextArea.setRows(16);
		logTextArea.setEditable(false);
		// The document itself also keeps at most LOG_MAX_LINES lines, matching the Log buffer that
		// fills it.
		logTextArea.setDocument(new FixedLineCountDocument(LOG_MAX_LINES));

		logShowButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.showLogButton.Text"));
		logShowButton.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.showLogButton.Description")));		
		logShowButton.setName(LOG_SHOW_BUTTON_NAME);
		// All three log buttons start hidden; updateLogControls shows them only after a task has
		// completed.
		logShowButton.setVisible(false);
		logShowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLog();
			}
		});

		logCopyButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.copyLogButton.Text"));
		logCopyButton.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.copyLogButton.Description")));		
		logCopyButton.setName(LOG_COPY_BUTTON_NAME);
		logCopyButton.setVisible(false);
		logCopyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyLogToClipboard();
			}
		});

		logSaveButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.saveLogButton.Text"));
		logSaveButton.setToolTipText(StringUtilities.getNonEmptyOrNull(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.saveLogButton.Description")));		
		logSaveButton.setName(LOG_SAVE_BUTTON_NAME);
		logSaveButton.setVisible(false);
		logSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveLog();
			}
		});

		JScrollPane logTextAreaScrollPane = new NXNScrollPane(logTextArea);

		panel.add(logTextAreaScrollPane, BorderLayout.CENTER);

		return panel;
	}

	protected JPanel createBottomButtonPanel(){
		JPanel buttonContentPane = new JPanel();
		buttonContentPane.setLayout(new BorderLayout());

		JPanel logButtonPanel = new JPanel();
		logButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		logButtonPanel.add(logShowButton);
		logButtonPanel.add(logCopyButton);
		logButtonPanel.add(logSaveButton);
		
		JPanel cancelCloseButtonPanel = new JPanel();
		cancelCloseButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		cancelCloseButtonPanel.add(cancelButton);
		cancelCloseButtonPanel.add(closeButton);

		buttonContentPane.add(logButtonPanel, BorderLayout.WEST);
		buttonContentPane.add(cancelCloseButtonPanel, BorderLayout.EAST);

		// Starting state: cancel hidden and close shown, while the run button sits in the control
		// panel.
		cancelButton.setVisible(false);
		closeButton.setVisible(true);

		return buttonContentPane;
	}

	/**
	 * Called when we have been asked to start, but not started any threads, potentially prompted the user 
	 * for parameter values, and might still be waiting for the user to reply.
	 */
	public void taskWillBeStarted() {
		// Set here rather than in taskStarted, so a window close request is already ignored while
		// parameter prompts may still be open.
		taskRunning = true;

		// Run and cancel are hidden but close stays visible, so the dialog can still be closed
		// before any worker exists.
		runButton.setVisible(false);
		cancelButton.setVisible(false);
		closeButton.setVisible(true);

		if(taskOptionsComponent != null){
			taskOptionsComponent.setEnabled(false);
		}
		
		updateLogControls();

		controlPanel.revalidate();
		controlPanel.repaint();
	}

	/**
	 * Abandoning the start returns to the same state as a reset, which also clears the taskRunning
	 * flag set by taskWillBeStarted.
	 */
	public void taskWillNotBeStarted(){
		resetViewInternal();
	}
	
	/**
	 * Called when we have been asked to start, and have started worker threads.
	 */
	public void taskStarted() {
		// Starts the half-second publish timer; taskRunning is expected to be true already from
		// taskWillBeStarted.
		log.start();
		
		runButton.setVisible(false);
		cancelButton.setVisible(true);
		// Cancel replaces close while workers run, so cancelling is the only button left.
		closeButton.setVisible(false);
		
		updateLogControls();
		
		controlPanel.revalidate();
		controlPanel.repaint();
	}

	/**
	 * Called when the job has completed after we have started worker threads.
	 */
	public void taskCompleted() {
		taskRunning = false;
		taskCompleted = true;

		// Queues a final publish of the buffered lines before the log buttons become visible.
		log.stop();
		
		runButton.setVisible(true);
		cancelButton.setVisible(false);
		closeButton.setVisible(true);

		// With taskRunning false and taskCompleted true, show, copy and save appear at this point.
		updateLogControls();
		
		controlPanel.revalidate();
		controlPanel.repaint();

	}

	protected boolean isTaskRunning(){
		return taskRunning;
	}

	public void showLog() {
		// The button stays disabled until the worker either finishes or fails, and both paths
		// below re-enable it.
		logShowButton.setEnabled(false);
		
		controller.getMaintenanceScreen().startWorker("ShowLog", new AvidSwingWorker<Void>() {
			@Override
			public Void construct() throws Exception {
				// Without file-edit support the worker returns at once and nothing opens.
				if(!PlatformManager.supportsFileEdit()) {
					return null;
				}

				PlatformFile file = PlatformManager.createTempFile("avid", ".txt");
				OutputStream out = file.getOutputStream();
				Writer writer = new  BufferedWriter(new OutputStreamWriter(out));

				// Content comes from controller.writeLog rather than from the text area, which
				// holds only the last LOG_MAX_LINES lines.
				controller.writeLog(writer);

				// Closing flushes the BufferedWriter before edit opens the file, so buffered text
				// is not left out.
				writer.close();

				file.edit();

				return null;
			}
			
			@Override
			protected void handleException(Throwable ex) {
				// Posts the re-enable through SwingTask.invokeLater, so a failure still gives the
				// button back.
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						logShowButton.setEnabled(true);
					}
				});
				
				super.handleException(ex);
			}
			
			@Override
			public void finished() {
				logShowButton.setEnabled(true);
			}
		});
	}
		
	/**
	 * Copies only what the text area holds, at most LOG_MAX_LINES lines, unlike showLog and
	 * saveLog, which write controller.writeLog output.
	 */
	public void copyLogToClipboard() {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection(logTextArea.getText()), null);		
	}
	
	public void saveLog() {
		Frame parentFrame = DialogUtilities.getFrame(this);
		
		JFileChooser fileChooser = new JFileChooser(FileSystemView.getFileSystemView());
		fileChooser.setDialogTitle(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.SaveDialog.Title"));
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		// The proposed name is a localized pattern filled with the task name and a Date built from
		// the task's start time in milliseconds.
		String proposedFileName = AdminLocalization.getInstance().formatMessage(
				"net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.SaveDialog.FileName", new Object [] { controller.getTaskName(), new Date(controller.getTaskStartTime())});
		
		fileChooser.setSelectedFile(new File(proposedFileName));
		
		int result = fileChooser.showSaveDialog(parentFrame);
		
		File selectedFile = fileChooser.getSelectedFile();
		
		// Cancel and error both mean no file; closing the chooser through its window control also
		// yields CANCEL_OPTION.
		if (result == JFileChooser.CANCEL_OPTION) {
			selectedFile = null;
		} else if (result == JFileChooser.ERROR_OPTION) {
			selectedFile = null;
		}
		
		if (selectedFile == null) {
			return;
		}
		
		// Copied into a final local so the anonymous worker can read it.
		final String filePath = selectedFile.getAbsolutePath();
		logSaveButton.setEnabled(false);
		
		controller.getMaintenanceScreen().startWorker("SaveLog", new AvidSwingWorker<Void>() {
			@Override
			public Void construct() throws Exception {
				// Returns without writing when the platform reports no file-edit support, the same
				// check showLog makes.
				if(!PlatformManager.supportsFileEdit()) {
					return null;
				}

				PlatformFile file = PlatformManager.fileFromLocalPath(filePath);
				PlatformFile parentFile = file.getParentPlatformFile();
				// Missing parent folders are created first; if mkdirs fails, the IOException
				// reaches handleException, which re-enables the save button.
				if (!parentFile.exists()) {
					if (!parentFile.mkdirs()) {
						throw new IOException("Couldn't create directory " + parentFile.getAbsolutePath());
					}
				}				
				OutputStream out = file.getOutputStream();
				Writer writer = new BufferedWriter(new OutputStreamWriter(out));

				controller.writeLog(writer);

				writer.close();

				return null;
			}
			
			@Override
			protected void handleException(Throwable ex) {
				SwingTask.invokeLater(new Runnable() {
					public void run() {
						logSaveButton.setEnabled(true);
					}
				});
				
				super.handleException(ex);
			}
			
			@Override
			public void finished() {
				logSaveButton.setEnabled(true);
			}
		});
	}
	
	/**
	 * Log buttons show only between taskCompleted and the next start or reset. The parent
	 * revalidated below is the log button panel, so its row is laid out again after the change.
	 */
	protected void updateLogControls() {
		logShowButton.setVisible(!taskRunning && taskCompleted);
		logCopyButton.setVisible(!taskRunning && taskCompleted);
		logSaveButton.setVisible(!taskRunning && taskCompleted);
		
		((JComponent) logSaveButton.getParent()).revalidate();
		logSaveButton.getParent().repaint();
	}

	
	/**
	 * Restore the controls when we open again.
	 */
	protected void resetControls() {
		// Clears only the display; the Log buffer is emptied separately by log.stop in
		// resetViewInternal.
		logTextArea.setText("");

		runButton.setVisible(true);
		cancelButton.setVisible(false);
		closeButton.setVisible(true);

		updateLogControls();

		if (taskOptionsComponent != null) {
			taskOptionsComponent.setEnabled(true);
		}
	}

	@Override
	public void dispose(){
		// log.stop runs after the window is released so the timer task stops and buffered lines
		// are published. The Timer thread is cancelled too and recreated on the next start.
		super.dispose();
		
		log.stop();
	}

	/**
	 * Static, so it reaches the dialog only through the reference passed to its constructor.
	 */
	private static class ProgressMonitorOperationListener extends AbstractProgressMonitorOperationListener {
		
		private final MaintenanceTaskDialog dialog;
		

		public ProgressMonitorOperationListener(MaintenanceTaskDialog dialog) {
			this.dialog = dialog;
			// Progress uses a 0..1000000 scale, so a value of 500000 shows the bar half full.
			dialog.getProgressBar().setMinimum(0);
			dialog.getProgressBar().setMaximum(1000000);
		}

		@Override
		protected void handleOperationStartBeginStage(OperationEvent event) {
			// Each new operation restores the range and puts the bar back to zero, posted through
			// SwingTask.invokeLater.
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					dialog.getProgressBar().setMinimum(0);
					dialog.getProgressBar().setMaximum(1000000);
					dialog.getProgressBar().setValue(0);
				}
			});
		}		

		@Override
		protected void updateUI(Object eventSource, boolean isIndeterminate, boolean enableCancelButton, String note) {
			dialog.getProgressBar().setIndeterminate(isIndeterminate);
			dialog.setCancelButtonEnabled(enableCancelButton);
			dialog.setNote(note);
		}
		
		@Override
		protected void setProgressState(int progress, Boolean indeterminate) {
			dialog.getProgressBar().setValue(progress);
			// A null indeterminate leaves the bar's mode as it is and changes only the value.
			if (indeterminate != null) {
				dialog.getProgressBar().setIndeterminate(indeterminate);
			}
		}
		
		@Override
		public boolean isCancelled() {
			return dialog.isCancelled();
		}

		@Override
		public String toString() {
			// currentDelta, currentProgress and operationStack are inherited from
			// AbstractProgressMonitorOperationListener.
			return new ToStringHelper(this)
			.append("currentDelta", currentDelta)
			.append("currentProgress", currentProgress)
			.append("operationStack", operationStack)
			.toString();
		}
	}

	/**
	 * Gathers lines from any thread into a bounded buffer; while started, a java.util.Timer pushes
	 * the whole buffer into logTextArea. Buffer access is synchronized on the Log instance, so the
	 * timer thread and writers never touch the list together.
	 */
	private class Log {
		private final String lineBreak = System.getProperty("line.separator");

		private LinkedList<String> buffer = new LinkedList<String>();
		/**
		 * Reused for every flush and emptied afterwards.
		 */
		private StringBuilder tempTextBuffer = new StringBuilder(500000);

		/**
		 * True when lines have arrived since the last flush; lets a timer tick skip publishing
		 * when nothing changed.
		 */
		private boolean updated;
		private Timer timer;
		private TimerTask task;
		
		
		public synchronized void start() {
			// Cancelling an earlier task keeps two tasks from publishing on the same timer when
			// start is called twice.
			if (task != null) {
				task.cancel();
			}
			task = new TimerTask() {
				@Override
				public void run() {
					publish();
				}
			};
			if (timer == null) {
				timer = new Timer();
			}
			// First publish comes 500 ms after start, then one every 500 ms.
			timer.scheduleAtFixedRate(task, 500, 500);
		}
		
		public synchronized void stop() {
			if (task != null) {
				task.cancel();
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// A last publish after the timer stops sends lines added since the final tick;
			// clearing afterwards empties the buffer for the next run.
			publish();
			buffer.clear();
		}
		
		public void log(String text) {
			add(text);
		}
		
		private synchronized void publish() {
			// flush returns null when nothing changed, so work is queued for the Swing thread only
			// when there is new text.
			final String text = flush();
			if (text == null)
				return;

			SwingTask.invokeLater(new Runnable() {
				public void run() {
					// Replaces the whole text rather than appending, so the area shows exactly the
					// buffer's snapshot.
					logTextArea.setText(text);
				}
			});
		}

		private synchronized void add(String text) {
			// Splits on CRLF or LF; String.split drops trailing empty strings, so "a\r\nb\n" gives
			// the two lines a and b, while "" still adds one empty line.
			String [] lines = text.split("((\r\n)|(\n))");
			for (String line: lines) {
				// Trimming after each line keeps the list bounded: with 1000 lines stored, adding
				// three more removes the three oldest.
				buffer.addLast(line);
				while (buffer.size() > LOG_MAX_LINES) buffer.removeFirst();
			}
			
			updated = true;
		}

		private synchronized String flush() {
			String text = null;
			// Example: lines a, b and c give a, sep, b, sep, c, sep, where sep is the system line
			// separator; an unchanged or empty buffer yields null.
			if (updated && buffer.size() != 0) {
				for (String line: buffer) {
					tempTextBuffer.append(line);
					tempTextBuffer.append(lineBreak);
				}
				text = tempTextBuffer.toString();
				tempTextBuffer.delete(0, tempTextBuffer.length());
			}
			// Cleared even when the buffer is empty, so later ticks do nothing until add runs
			// again.
			updated = false;
			return text;
		}
	}
}
