package net.lorrerel.GUI.events;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.StackedPane;
import net.lorrerel.GUI.dialogs.MultiMessageDialog;
import net.lorrerel.GUI.dialogs.OperationDialogHelper;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.util.MemoryLowChecker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * OperationListener that checks the memory on every operation and
 * requests closing the operation when the remaining memory is low.
 *
 */
public class MemoryWatchdogOperationListener extends OperationAdapter
{
	private static final Logger LOG = Logger.getLogger(MemoryWatchdogOperationListener.class.getName());

	@NonNls
	private static final String MIN_MEMORY_CONSTRAINT = "net.lorrerel.GUI.minMemoryPercent";
	/**
	 * The threshold is twice the configured JXDK minimum percent, so the default of 5 gives 10.
	 */
	private static final MemoryLowChecker CHECKER = new MemoryLowChecker(MIN_MEMORY_CONSTRAINT,
		Configuration.getInstance().getInt("net.lorrerel.JXDK.minMemoryPercent", 5)*2, LOG);

	private final Component parent;

	/**
	 * Unknown means no decision is pending or made; Yes vetoes the operation and No lets it
	 * continue.
	 */
	private enum LimitResults {Unknown, Yes, No}

	/**
	 * An AtomicReference is used because the operation thread polls this value while the GUI
	 * thread sets it.
	 */
	private final AtomicReference<LimitResults> limitResults = new AtomicReference<LimitResults>(LimitResults.Unknown);

	public MemoryWatchdogOperationListener(Component parent)
	{
		this.parent = parent;
	}

	/**
	 * This method must be called when an operation is started. At the moment it
	 * simply resets the limitResults value.
	 *
	 * @param event the started event
	 */
	@Override
	public void operationStarted(OperationEvent event)
	{
		// reset
		limitResults.set(LimitResults.Unknown);
	}

	/**
	 * Called on the operation thread. When memory is low it blocks this thread until the dialog on
	 * the GUI thread records a decision. After a No answer, memory is not checked again until
	 * operationStarted resets the value.
	 */
	@Override
	public void operationProgress(final OperationEvent event) throws OperationVetoException
	{
		// Check the free RAM regularly
		if(limitResults.get() == LimitResults.Unknown && CHECKER.isLowMemoryCondition())
		{
			// low on RAM - wait for the user
			// can be Canceled by user after showing the dialog or aborted by
			// removing the dialog while it is displayed
			try
			{
				SwingTask.invokeLater(new Runnable()
				{
					public void run()
					{
						LOG.log(Level.FINE, "Displaying memory low dialog");
						showLimitDialog(event.getSource());
					}
				});
				// Polls every 100 ms; the loop ends only when a button is pressed or the panel is
				// removed.
				while(limitResults.get() == LimitResults.Unknown)
				{
					Thread.sleep(100);
				}
			}
			catch(InterruptedException e)
			{
				// An interrupt while waiting counts as a stop, so the operation is vetoed.
				limitResults.set(LimitResults.Yes);
			}
		}
		if(limitResults.get() == LimitResults.Yes)
		{
			throw new OperationVetoException("too many results");
		}
	}

	/**
	 * Shows a panel in the operation's StackedPane that warns the user that memory is low.
	 * The panel sets the {@link #limitResults} value to 'yes' when the user
	 * cancels the operation and to 'no' when the user continues the operation.
	 */
	protected void showLimitDialog(Object eventSource)
	{
		// Must run on the GUI thread because it changes Swing components.
		DebugUtilities.assertIsGuiThread();
		final StackedPane sp = OperationDialogHelper.getStackedPane(
			DialogUtilities.getWindow(parent), eventSource);
		String message = GuiLocalization.getInstance().getString(
			"net.lorrerel.GUI.model.MemoryWatchdogOperationListener.manyResults.message");
		final JPanel panel = createStopContinuePanel(message, sp);
		sp.add(new StackedPane.Helper(panel), true);
	}

	private JPanel createStopContinuePanel(String message, final StackedPane stackedPane)
	{
		final JPanel panel = new JPanel(new BorderLayout()) {
			@Override
			public void removeNotify()
			{
				// Closing the panel by any means other than a button counts as stop. compareAndSet
				// leaves a button's decision unchanged.
				limitResults.compareAndSet(LimitResults.Unknown, LimitResults.Yes);
				super.removeNotify();
			}
		};
		panel.setOpaque(false);

		JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
		iconLabel.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
		iconLabel.setVerticalAlignment(JLabel.TOP);
		iconLabel.setOpaque(false);
		panel.add(iconLabel, BorderLayout.WEST);

		JEditorPane messageArea = new MultiMessageDialog.DefaultMessagePane.NonMouseEventProcessingTextComponent(message);
		messageArea.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		panel.add(messageArea, BorderLayout.CENTER);

		JPanel buttonWrapper = new JPanel(new BorderLayout());
		buttonWrapper.setOpaque(false);
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 0, 4));
		buttonPanel.setOpaque(false);
		String option2 = GuiLocalization.getInstance().getString("net.lorrerel.GUI.model.MemoryWatchdogOperationListener.manyResults.option2");
		JButton stopButton = new JButton(option2);
		stopButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				limitResults.set(LimitResults.Yes);
				stackedPane.remove(panel);
			}
		});
		buttonPanel.add(stopButton);
		String option1 = GuiLocalization.getInstance().getString("net.lorrerel.GUI.model.MemoryWatchdogOperationListener.manyResults.option1");
		JButton continueButton = new JButton(option1);
		continueButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				limitResults.set(LimitResults.No);
				stackedPane.remove(panel);
			}
		});
		buttonPanel.add(continueButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		buttonWrapper.add(buttonPanel, BorderLayout.NORTH);

		panel.add(buttonWrapper, BorderLayout.EAST);
		return panel;
	}
}
