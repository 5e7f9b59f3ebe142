/*
 * Shows one cell per possible pool thread of a dispatcher, stacked in a single column, and colors
 * each by the state of the matching thread. setModel rebuilds the cells, one per slot of the
 * maximum pool size, and fills them at once. update maps each entry of getPoolState, by list
 * index, onto ACTIVE, WAITING or UNUSED and hands it to the matching cell. The cell count is fixed
 * until setModel runs again.
 */
package net.lorrerel.GUI.dialogs.jobmonitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.job.DispatcherMBean;

/**
 * ThreadsPanel shows one component per thread of the dispatcher's pool.
 */
class ThreadsPanel extends JPanel {

	private DispatcherMBean		dispatcher;
	private ThreadComponent[]	components;

	/**
	 * Collapses Thread.State into the three looks a cell can show.
	 */
	private enum ThreadState {
		ACTIVE, WAITING, UNUSED
	};

	public ThreadsPanel() {
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		initLayout();
	}

	private void initLayout() {
		removeAll();
		// With no dispatcher the panel stays empty; update also returns early, so an array left
		// from an earlier model is never used.
		if (dispatcher == null)
			return;

		setLayout(new GridLayout(0, 1));
		// A maximum pool size of 4 gives 4 rows, each a quarter of the height under GridLayout(0,
		// 1).
		components = new ThreadComponent[dispatcher.getMaximumPoolSize()];
		for (int i = 0; i < components.length; i++) {
			components[i] = new ThreadComponent();
			add(components[i]);
		}
	}

	public void update() {
		if (dispatcher == null)
			return;

		List<Thread.State> state = dispatcher.getPoolState();
		// Example: states [RUNNABLE, TIMED_WAITING] over 4 cells give ACTIVE, WAITING, UNUSED,
		// UNUSED. NEW, BLOCKED and both waiting states count as WAITING, and entries beyond the
		// cell count are ignored.
		for (int i = 0; i < components.length; i++) {
			ThreadState result;
			if (i < state.size()) {
				Thread.State poolThreadState = state.get(i);
				if (poolThreadState == Thread.State.RUNNABLE) {
					result = ThreadState.ACTIVE;
				} else if (poolThreadState == Thread.State.TERMINATED)
					result = ThreadState.UNUSED;
				else
					result = ThreadState.WAITING;
			} else {
				result = ThreadState.UNUSED;
			}
			components[i].setThreadInfo(result);
		}
	}

	void setModel(DispatcherMBean model) {
		dispatcher = model;
		initLayout();
		// Fills the new cells at once instead of waiting for the next timer tick.
		update();
	}

	public DispatcherMBean getModel() {
		return dispatcher;
	}

	/**
	 * A label that fills its inner area with a state color and imitates a button by swapping
	 * borders on press and release, but only while enabled.
	 */
	private static class ThreadComponent extends JLabel implements
			ActionListener {

		private static final Color	waitingColor	= Color.GREEN;
		private static final Color	nonWaitingColor	= Color.RED;

		private static final Border	border1			=
															BorderFactory
																	.createEtchedBorder(EtchedBorder.RAISED);
		/**
		 * The extra 2-pixel top and left inset shifts the text down and right while pressed.
		 */
		private static final Border	border2			=
															BorderFactory
																	.createCompoundBorder(
																			BorderFactory
																					.createEtchedBorder(EtchedBorder.RAISED),
																			BorderFactory
																					.createEmptyBorder(
																										2,
																										2,
																										0,
																										0));

		private Color				stateColor		= null;
		private ThreadState			info			= null;
		private boolean				enabled			= false;

		public ThreadComponent() {
			setBorder(border1);
			setHorizontalAlignment(SwingConstants.CENTER);
			addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					if (enabled)
						setBorder(border2);
				};

				@Override
				public void mouseReleased(MouseEvent e) {
					if (enabled)
						setBorder(border1);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (enabled)
						actionPerformed(null);
				}
			});
			// Sets stateColor before the first paint; with no info the cell starts with the
			// background color and disabled.
			update();
		}

		@Override
		protected void paintComponent(Graphics g) {
			Insets in = getInsets();
			Rectangle r = new Rectangle(in.left, in.top, getWidth() - in.left - in.right, getHeight()
					- in.top - in.bottom);
			g.setColor(stateColor);
			g.fillRect(r.x, r.y, r.width, r.height);
			// The fill is painted first so the label text is drawn on top of it.
			super.paintComponent(g);
		}

		public void setThreadInfo(ThreadState info) {
			this.info = info;
			update();
		}

		public ThreadState getThreadInfo() {
			return info;
		}

		public void update() {
			// An unused slot takes the panel background and ignores the mouse; WAITING turns green
			// with the ready text, formatted with an empty argument, and ACTIVE turns red with no
			// text.
			if (info == null || info == ThreadState.UNUSED) {
				stateColor = getBackground();
				setText(GuiLocalization
						.getInstance()
						.getString(
								"net.lorrerel.GUI.dialogs.jobmonitor.ThreadsPanel.update.text.threadNull"));
				enabled = false;
			} else {
				if (info == ThreadState.WAITING) {
					stateColor = waitingColor;
					setText(GuiLocalization
							.getInstance()
							.formatMessage(
											"net.lorrerel.GUI.dialogs.jobmonitor.ThreadsPanel.update.text.ready",
											new Object[] { "" }));
				} else {
					stateColor = nonWaitingColor;
					setText("");
				}
				enabled = true;
			}
		}

		public void actionPerformed(ActionEvent e) {
		}

	}

}
