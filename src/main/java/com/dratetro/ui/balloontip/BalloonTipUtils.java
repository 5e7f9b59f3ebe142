package com.dratetro.ui.balloontip;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Animations of balloon tips.
 */
public final class BalloonTipUtils {

	private BalloonTipUtils() {
	}

	/**
	 * Shows the balloon, raising its opacity from 0 to 1 within time milliseconds in steps every
	 * refreshRate milliseconds, and then calls onStop (may be null). Must run on the GUI thread.
	 */
	public static void fadeInBalloon(final BalloonTip balloon, final ActionListener onStop, final int time, final int refreshRate) {
		balloon.setOpacity(0f);
		balloon.setVisible(true);
		final long start = System.currentTimeMillis();
		// A refresh rate of zero or less is raised to 1 ms, so the timer never gets a delay below
		// one millisecond.
		final Timer timer = new Timer(Math.max(1, refreshRate), null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long elapsed = System.currentTimeMillis() - start;
				// A time of zero or less ends the fade on the first tick, so the division below
				// never runs with a zero time.
				if (time <= 0 || elapsed >= time) {
					timer.stop();
					balloon.setOpacity(1f);
					if (onStop != null) {
						onStop.actionPerformed(new ActionEvent(balloon, ActionEvent.ACTION_PERFORMED, "fadeIn"));
					}
				} else {
					// For a time of 400 ms, a tick 100 ms after the start sets the opacity to
					// 0.25.
					balloon.setOpacity((float) elapsed / time);
				}
			}
		});
		timer.start();
	}
}
