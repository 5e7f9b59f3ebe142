/*
 * Shows a progress pane over a stacked pane while an operation runs, driven by the operation
 * events handled in the base class. The first operation start creates two one-shot Swing timers on
 * the Swing thread: a 500 ms show timer and a 750 ms hide timer. An indeterminate update sets a
 * wait cursor and arms the show timer, so operations that finish quickly never show the pane. A
 * determinate update opens the pane at once. When an event with no node ends, the pane closes at
 * once, or after the hide timer if more than its delay has passed since t0 was set.
 */
package net.lorrerel.GUI.eventhandler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.lorrerel.GUI.components.StackedPane;
import net.lorrerel.GUI.dialogs.OperationDialogHelper;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.common.ToStringHelper;

public class ProgressMonitorOperationListener extends AbstractProgressMonitorOperationListener {
	/**
	 * Milliseconds an indeterminate operation must run before the show timer opens the pane.
	 */
	private static final int DELAY = 500;
	/**
	 * Milliseconds the pane lingers after an operation ends, used only when t0 is older than this
	 * delay.
	 */
	private static final int VISIBLE = 750;

	private final Component parentComponent;
	private ProgressPane progressPane;
	private StackedPane stackedPane;

	/**
	 * Time in ms at which an indeterminate update armed the show timer; zero means not armed, and
	 * closeProgressMonitor resets it to zero.
	 */
	private volatile long t0;

	/**
	 * Both timers are created once, in handleOperationStart, and reused for later operations.
	 */
	private Timer showTimer;
	private Timer hideTimer;

	public ProgressMonitorOperationListener(Component parentComponent, String message) {
		this(parentComponent, message, null);
	}

	public ProgressMonitorOperationListener(Component parentComponent, String message, Icon icon) {
		this(parentComponent, message, icon, false);
	}

	public ProgressMonitorOperationListener(
			Component parentComponent,
			String message,
			Icon icon,
			boolean modal) 
	{
		this.parentComponent = parentComponent;

		// The pane is built once and reused each time it is shown; the bar uses a 0..1000000
		// scale, so a value of 500000 shows half.
		this.progressPane = new ProgressPane(message, null, icon);
		this.progressPane.getProgressBar().setMinimum(0);
		this.progressPane.getProgressBar().setMaximum(1000000);
	}

	@Override
	public boolean isCancelled() {
		return progressPane.isCancelled();
	}

	@Override
	protected void handleOperationStart(final OperationEvent event) {
		SwingTask.invokeLater(new Runnable() {
			public void run() {
				// The null check creates the timers only on the first start; later starts reuse
				// them.
				if (showTimer == null) {
					showTimer = new Timer(DELAY, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The captured event is the one from the start that created the timer,
							// so the pane is always placed using that first source.
							openProgressMonitor(event.getSource());
						}
					});
					showTimer.setRepeats(false);

					hideTimer = new Timer(VISIBLE, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							closeProgressMonitor();
						}
					});
					hideTimer.setRepeats(false);
				}
			}
		});
	}

	@Override
	protected void handleOperationStartBeginStage(OperationEvent event) {
		SwingTask.invokeLater(new Runnable() {
			public void run() {
				// Each new stage empties the bar on the same 0..1000000 scale.
				progressPane.getProgressBar().setMinimum(0);
				progressPane.getProgressBar().setMaximum(1000000);
				progressPane.getProgressBar().setValue(0);
			}
		});
	}

	@Override
	protected void handleOperationEnd(OperationEvent event) {
		// Only an end event without a node closes the monitor; end events carrying a node change
		// nothing here.
		if (event.getNode() == null) {
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					if (showTimer != null) {
						showTimer.stop();
					}

					setWaitCursor(false);

					// Example: if t0 was set 2000 ms ago, 2000 > 750, so the pane stays up another
					// 750 ms until the hide timer fires; if t0 is 0 or was set 300 ms ago, the
					// pane closes at once.
					if( t0 != 0 && System.currentTimeMillis() - t0 > hideTimer.getDelay() ) {
						if( hideTimer != null && !hideTimer.isRunning() ) {
							hideTimer.restart();
						}
					} else {
						closeProgressMonitor();
					}
				}
			});
		}
	}

	@Override
	protected void updateUI(Object eventSource, boolean isIndeterminate, boolean enableCancelButton, String note) {
		this.progressPane.getProgressBar().setIndeterminate(isIndeterminate);
		this.progressPane.setCancelButtonEnabled(enableCancelButton);
		this.progressPane.setNote(note);

		// Any update cancels a pending hide, so a report arriving within 750 ms of an end keeps
		// the pane up.
		hideTimer.stop();

		// Once the pane is shown, updates only change its labels and bar.
		if (stackedPane != null) {
			return;
		}

		if (isIndeterminate) {
			// Checking t0 and the running timer keeps repeated indeterminate updates from
			// restarting the 500 ms countdown.
			if (t0 == 0 && !showTimer.isRunning()) {
				t0 = System.currentTimeMillis();

				setWaitCursor(true);

				showTimer.restart();
			}
		} else {
			// Determinate progress skips the delay and shows the pane immediately.
			openProgressMonitor(eventSource);
		}

		progressPane.revalidate();
		progressPane.repaint();
	}

	@Override
	protected void setProgressState(int progress, Boolean indeterminate) {
		this.progressPane.bar.setValue(progress);

		// A null indeterminate leaves the bar's current mode unchanged.
		if( indeterminate != null ) {
			this.progressPane.bar.setIndeterminate(indeterminate);
		}
	}

	private void openProgressMonitor(Object eventSource) {
		// Both the show timer and a determinate update call this, and only the first call adds the
		// pane.
		if (this.stackedPane == null) {
			stackedPane = OperationDialogHelper.getStackedPane(parentComponent, eventSource);
			stackedPane.add(new StackedPane.Helper(progressPane));
			stackedPane.revalidate();
			stackedPane.repaint();

			// the progress pane is now shown, so the wait cursor is no longer needed
			setWaitCursor(false);
		}
	}

	private void closeProgressMonitor() {
		setWaitCursor(false);
		// Clearing t0 lets the next indeterminate update arm the show timer again.
		t0 = 0;

		if (stackedPane != null) {
			stackedPane.remove(progressPane);
			stackedPane.revalidate();
			stackedPane.repaint();
			// Nulling the field lets openProgressMonitor add the pane again for a later operation.
			stackedPane = null;

			// reset the current operation, if any
			if( !operationStack.isEmpty() ) {
				// The top entry of the inherited operation stack is reset once the pane is
				// removed.
				operationStack.peek().reset();
			}
		}
	}

	private void setWaitCursor(boolean waitCursor) {
		// A null parent is allowed, and the cursor is then left alone.
		if (parentComponent != null) {
			parentComponent.setCursor(waitCursor ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		}
	}

	@Override
	public String toString() {
		return 
				new ToStringHelper(this)
		.append("currentDelta", currentDelta)
		.append("currentProgress", currentProgress)
		.append("operationStack", operationStack)
		.toString()
				;
	}

	/**
	 * The icon spans three rows on the left, beside the message label, the note label, and a row
	 * holding the bar and cancel button.
	 */
	static class ProgressPane extends JComponent {
		private final Icon icon;
		private final JLabel messageLabel;
		private final JLabel noteLabel;
		private final JProgressBar bar;
		private final JButton cancelButton;

		/**
		 * Only ever set to true, by the cancel button; the listener polls it through isCancelled.
		 */
		private boolean wasCancelled = false;

		/**
		 * Component names that let the pane and its button be found by name.
		 */
		static final String NAME = "progress.pane";
		static final String CANCEL_BUTTON = "progress.pane.cancel.button";

		public ProgressPane(String message, String note, Icon icon) {
			// A null message is rejected before any component is built.
			if (message == null) {
				throw new NullPointerException();
			}

			// Without an icon, the look-and-feel's information icon is used.
			if (icon == null) {
				icon = UIManager.getIcon("OptionPane.informationIcon");
			}

			this.setName(NAME);
			this.messageLabel = new JLabel(message);
			// A single space keeps the note row at its text height when there is no note.
			this.noteLabel = new JLabel(note != null ? note : " ");
			this.icon = icon;
			this.bar = new JProgressBar();
			this.bar.setOpaque(true);

			this.cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
			this.cancelButton.setName(CANCEL_BUTTON);

			init();
		}

		private void init() {
			setOpaque(false);
			setLayout(new GridBagLayout());

			// Only the width is fixed, at 220 pixels; the height stays at the look-and-feel
			// default.
			Dimension barSize = bar.getPreferredSize();
			barSize.width = 220;
			bar.setPreferredSize( barSize );

			// A single constraints object is reused, and every field is reassigned before each
			// add, so no value carries over from the previous component.
			GridBagConstraints gc = new GridBagConstraints();
			{
				Insets defaultInsets = new Insets(4, 4, 4, 4);

				// Add icon...
				gc.anchor = GridBagConstraints.NORTH;
				gc.fill = GridBagConstraints.VERTICAL;
				gc.gridx = 0;
				gc.gridy = 0;
				gc.weightx = 0;
				gc.weighty = 1;
				gc.gridwidth = 1;
				// The icon spans three rows and takes all extra vertical space through weighty 1.
				gc.gridheight = 3;
				gc.insets = defaultInsets;
				add( new JLabel(icon), gc );

				// Add message...
				gc.anchor = GridBagConstraints.WEST;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.gridx = 1;
				gc.gridy = 0;
				gc.weightx = 1;
				gc.weighty = 0;
				gc.gridwidth = 1;
				gc.gridheight = 1;
				gc.insets = defaultInsets;
				add(messageLabel, gc);

				// Add note label...
				gc.anchor = GridBagConstraints.WEST;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.gridx = 1;
				gc.gridy = 2;
				gc.weightx = 1;
				gc.weighty = 0;
				gc.gridwidth = 1;
				gc.gridheight = 1;
				gc.insets = defaultInsets;
				add( noteLabel, gc );

				// Add bar and cancel button...
				JPanel barButtonPanel = new JPanel();
				barButtonPanel.setLayout( new GridBagLayout() );
				barButtonPanel.setOpaque(false);

				gc.anchor = GridBagConstraints.WEST;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.gridx = 0;
				gc.gridy = 0;
				gc.weightx = 1;
				gc.weighty = 0;
				gc.gridwidth = 1;
				gc.gridheight = 1;
				gc.insets = defaultInsets;
				barButtonPanel.add( bar, gc );

				gc.anchor = GridBagConstraints.CENTER;
				gc.fill = GridBagConstraints.NONE;
				gc.gridx = 1;
				gc.gridy = 0;
				gc.weightx = 0;
				gc.weighty = 0;
				gc.gridwidth = 1;
				gc.gridheight = 1;
				gc.insets = defaultInsets;
				barButtonPanel.add( cancelButton, gc );

				gc.anchor = GridBagConstraints.CENTER;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.gridx = 1;
				gc.gridy = 3;
				gc.weightx = 1;
				gc.weighty = 0;
				gc.gridwidth = 1;
				gc.gridheight = 1;
				gc.insets = defaultInsets;
				add( barButtonPanel, gc );

			}

			// Pressing cancel only records a flag; nothing stops the operation directly.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					wasCancelled = true;
				}
			});
		}

		public JProgressBar getProgressBar() {
			return bar;
		}

		public void setNote(String note) {
			// Uses the same blank-space substitution as the constructor.
			noteLabel.setText(note != null ? note : " ");
		}

		public void setCancelButtonEnabled( boolean enabled ) {
			cancelButton.setEnabled(enabled);
		}

		public boolean isCancelButtonEnabled() {
			return cancelButton.isEnabled();
		}

		public boolean isCancelled() {
			return wasCancelled;
		}
	}
}
