/*
 * Checks that a JCalendarPanel built with its no-argument constructor takes a clicked day as its
 * time. Inside a packed frame, the label showing "15" is located, and a press and release at the
 * centre of its cell go straight to the mouse listeners of the container holding the days.
 */
package net.lorrerel.GUI.components;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The calendar panel: a day clicked in a panel made without a date range becomes its time.
 */
public class JCalendarPanelTest {

	@Test
	public void aDayClickedInAPanelWithoutARangeIsTaken() throws Exception {
		final Date[] taken = new Date[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JCalendarPanel calendar = new JCalendarPanel();
				JFrame frame = new JFrame();
				frame.add(calendar);
				// pack lays the panel out, so the cells have real bounds for the click point.
				frame.pack();
				Component day = find(calendar, "15").getParent();
				Container days = day.getParent();
				// The day cell's position is relative to days, so this centre point is in the
				// coordinates that days' listeners receive.
				Point point = new Point(day.getX() + day.getWidth() / 2, day.getY() + day.getHeight() / 2);
				for (MouseListener listener : days.getMouseListeners()) {
					listener.mousePressed(new MouseEvent(days, MouseEvent.MOUSE_PRESSED, 0, 0, point.x, point.y, 1, false));
					listener.mouseReleased(new MouseEvent(days, MouseEvent.MOUSE_RELEASED, 0, 0, point.x, point.y, 1, false));
				}
				taken[0] = calendar.getTime();
				frame.dispose();
			}
		});
		Calendar c = Calendar.getInstance();
		// A null time becomes the epoch, whose day of month is never 15, so the assertion fails
		// instead of throwing.
		c.setTime(taken[0] == null ? new Date(0) : taken[0]);
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Returns the first JLabel whose text equals the given one exactly, searching depth-first.
	 */
	private static JLabel find(Container container, String text) {
		for (Component child : container.getComponents()) {
			Component found = child instanceof JLabel && text.equals(((JLabel) child).getText()) ? child
					: child instanceof Container ? find((Container) child, text) : null;
			if (found != null) {
				return (JLabel) found;
			}
		}
		return null;
	}
}
