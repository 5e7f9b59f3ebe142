package net.lorrerel.GUI.dialogs.jobmonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.job.DispatcherMBean;

/**
 * MainPanel displays jobs managed by the Dispatcher such as
 * jobs in queue, running jobs, thread status, etc. 
 * <p>
 * To use this monitor one just have to simply set the
 * appropriate Dispatcher implementation by invoking 
 * {@link #setModel(DispatcherMBean)} method.
 */
public class MainPanel extends JPanel {

	private MonitorPanel	view;
	private final JPanel	buttonsPanel = new JPanel(new GridLayout(1, 0));

	/**
	 * Layout is built in the constructor, so an overriding initLayout runs before subclass fields
	 * are initialized.
	 */
	public MainPanel() {
		initLayout();
	}

	/**
	 * Override this method to alter this panels layout.
	 */
	protected void initLayout() {
		setLayout(new BorderLayout());

		JButton destroyBT =
				new JButton(
						GuiLocalization
								.getInstance()
								.getString(
										"net.lorrerel.GUI.dialogs.jobmonitor.MainPanel.initLayout.button.interruptDispatcher"));
		destroyBT
				.setToolTipText(GuiLocalization
						.getInstance()
						.getString(
								"net.lorrerel.GUI.dialogs.jobmonitor.MainPanel.initLayout.tooltip.interruptsDispatcher"));
		// the button currently has no action
		destroyBT.addActionListener(new ActionListener() {

			// Empty on purpose: the button is shown but triggers nothing.
			public void actionPerformed(ActionEvent e) {
			}
		});
		buttonsPanel.add(destroyBT);

		view = new MonitorPanel();

		add(buttonsPanel, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);
	}

	/**
	 * Sets the Dispatcher implementation to be displayed by this panel.
	 * 
	 * @param d the dispatcher to monitor.
	 */
	public void setModel(DispatcherMBean d) {
		// The buttons are hidden when there is no dispatcher to act on.
		buttonsPanel.setVisible(d != null);
		view.setModel(d);
		// Setting a model always turns auto refresh on, overriding any earlier
		// setAutoRefresh(false).
		setAutoRefresh(true);
	}

	public DispatcherMBean getModel() {
		return view.getModel();
	}

	/**
	 * Sets whether this panel should update itself automatically. This is a visual setting which
	 * does not affect the state of the underlying Dispatcher in any way.
	 * 
	 * @param autoRefresh <CODE>true</CODE> to continuously update information this panel displays.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		view.setAutoRefresh(autoRefresh);
	}

	public boolean isAutoRefresh() {
		return view.isAutoRefresh();
	}

}
