/*
 * Checks that message timeouts fire on the event dispatch thread. A notification pane given a
 * dismiss period must report PROPERTY_DISMISSED, and a frame shown with a show period must report
 * PROPERTY_REFRESH from its pane once minimized. Each listener puts the result of
 * isEventDispatchThread into a queue, and the test thread waits up to 20 s for the first value.
 */
package net.lorrerel.GUI.components.messages;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lorrerel.GUI.platf.basic.BasicUIInit;

/**
 * Message frames and panes of the admin client: a notification whose dismiss period ends is
 * dismissed, and a frame whose show period ends is minimized, on the event dispatch thread.
 */
public class MessageTimeoutTest {

	@BeforeClass
	public static void lookAndFeel() throws Exception {
		// the icons and colours of the message frames
		new BasicUIInit().initUI();
	}

	@Test
	public void notificationWhoseDismissPeriodEndsIsDismissedOnTheEventThread() throws Exception {
		final BlockingQueue<Boolean> onEventThread = new ArrayBlockingQueue<Boolean>(10);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The second argument is the dismiss period, 1000 here; the listener is attached
				// within the same event-thread task that created the pane.
				NotificationMessagePane pane = new NotificationMessagePane("Saved", 1000);
				pane.addPropertyChangeListener(MessagePane.PROPERTY_DISMISSED, new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						onEventThread.add(SwingUtilities.isEventDispatchThread());
					}
				});
			}
		});
		assertEquals(Boolean.TRUE, onEventThread.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void frameWhoseShowPeriodEndsIsMinimizedOnTheEventThread() throws Exception {
		final BlockingQueue<Boolean> onEventThread = new ArrayBlockingQueue<Boolean>(10);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				final NotificationMessageFrame frame = new NotificationMessageFrame();
				// The pane's own dismiss period is 0 here, while the frame's show period, 1000, is
				// passed to showMessage.
				NotificationMessagePane pane = new NotificationMessagePane("Saved", 0);
				frame.showMessage(pane, 1000);
				pane.addPropertyChangeListener(MessagePane.PROPERTY_REFRESH, new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// Refresh events before the frame is minimized are ignored; only one fired
						// while it is minimized is recorded.
						if (frame.isMinimized()) {
							onEventThread.add(SwingUtilities.isEventDispatchThread());
						}
					}
				});
			}
		});
		assertEquals(Boolean.TRUE, onEventThread.poll(20, TimeUnit.SECONDS));
	}
}
