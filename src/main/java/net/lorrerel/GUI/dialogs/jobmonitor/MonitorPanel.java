/*
 * Shows a dispatcher's queued-job count in a LoadComponent beside a ThreadsPanel of its pool
 * threads, or a centered label when no dispatcher is set. A Swing Timer refreshes both parts from
 * the dispatcher at the refresh delay, 200 ms unless changed, while auto-refresh is on. setModel
 * hands the dispatcher to the threads panel and rebuilds the layout.
 */
package net.lorrerel.GUI.dialogs.jobmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.job.DispatcherMBean;

/**
 * MonitorPanel shows the queued jobs and the pool threads of a dispatcher.
 */
class MonitorPanel extends JPanel {

	private final Timer			timer;
	private DispatcherMBean		dispatcher;
	/**
	 * Holds the last requested setting only: initLayout can leave the timer stopped without
	 * clearing this flag, so isAutoRefresh may return true while nothing refreshes.
	 */
	private boolean				autoRefresh		= false;
	private final LoadComponent	queueComponent;
	private final ThreadsPanel	threadsComponent;

	private final JLabel		noModelInfo		=
														new JLabel(
																		GuiLocalization
																				.getInstance()
																				.getString(
																								"net.lorrerel.GUI.dialogs.jobmonitor.MonitorPanel.label.nothingToMonitor"),
																		JLabel.CENTER);

	public MonitorPanel() {
		this(null);
	}

	public MonitorPanel(DispatcherMBean jd) {
		queueComponent = new LoadComponent();
		queueComponent
				.setToolTipText(GuiLocalization
						.getInstance()
						.getString(
								"net.lorrerel.GUI.dialogs.jobmonitor.MonitorPanel.tooltiptext.jobsQueued"));
		queueComponent.setPreferredSize(new Dimension(100, 100));
		queueComponent.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(),
				GuiLocalization
						.getInstance()
						.getString(
								"net.lorrerel.GUI.dialogs.jobmonitor.MonitorPanel.border.queuedJobs") + " ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));

		threadsComponent = new ThreadsPanel();
		threadsComponent
				.setToolTipText(GuiLocalization
						.getInstance()
						.getString(
								"net.lorrerel.GUI.dialogs.jobmonitor.MonitorPanel.tooltiptext.threadsHandledByDispatcher"));

		// Runs on the event thread at each tick; the queue count is read only with a dispatcher
		// present, and ThreadsPanel.update returns early on its own when it has none.
		timer = new Timer(0, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (dispatcher != null)
					queueComponent.setValue(dispatcher.getNumberOfQueuedJobs());
				threadsComponent.update();
			}
		});
		setRefreshDelay(200);
		// Must come after the timer is created, because initLayout reads and stops the timer.
		setModel(jd);
	}

	protected void initLayout() {
		// The timer is paused while children are swapped and restarted only if it was running and
		// a dispatcher is now set, so clearing the model leaves it stopped.
		boolean startTimer = timer.isRunning();
		timer.stop();

		removeAll();
		setLayout(new BorderLayout());
		if (dispatcher == null) {
			add(noModelInfo, BorderLayout.CENTER);
		} else {
			add(queueComponent, BorderLayout.WEST);
			add(threadsComponent, BorderLayout.CENTER);
			if (startTimer)
				timer.start();
		}
		// The panel may already be shown, so the new children are laid out and painted.
		revalidate();
		repaint();
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		if (autoRefresh)
			timer.start();
		else
			timer.stop();
	}

	public void setRefreshDelay(int ms) {
		// Applies to the following ticks without restarting the timer.
		timer.setDelay(ms);
	}

	void setModel(DispatcherMBean model) {
		dispatcher = model;
		threadsComponent.setModel(model);
		initLayout();
	}

	public DispatcherMBean getModel() {
		return dispatcher;
	}

}
