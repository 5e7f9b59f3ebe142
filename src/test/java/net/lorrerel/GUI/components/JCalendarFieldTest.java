/*
 * Exercises JCalendarField inside a visible frame and on its own. The popup test opens the
 * calendar three times with the button named CALENDAR_BUTTON, records the border of the popup then
 * showing, and dismisses it with a mouse press on a label beside the field. Afterwards no window
 * listener of JCalendarField's nested classes may remain on the frame, and all three borders must
 * be the same object. The format test changes the format of a field that holds a date, a null text
 * and a disabled state, and checks that all three survive.
 */
package net.lorrerel.GUI.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.SwingTask;

import org.junit.Test;

/**
 * The calendar field: its popup opened and dismissed by a click beside it, and a new date format
 * given to a field that holds a date.
 */
public class JCalendarFieldTest {

	@Test
	public void popupDismissedByAClickBesideItLeavesNoListenerOnTheWindows() throws Exception {
		final JFrame frame = new JFrame();
		// The field is built on the event thread and handed back to the test thread for use in the
		// later tasks.
		final JCalendarField field = SwingTask.invokeAndWait(new Callable<JCalendarField>() {
			public JCalendarField call() {
				return new JCalendarField("dd.MM.yyyy");
			}
		});
		final JLabel beside = new JLabel("beside");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.add(field, BorderLayout.NORTH);
				frame.add(beside, BorderLayout.SOUTH);
				frame.setSize(400, 400);
				frame.setVisible(true);
				Application.getInstance().addWindow(frame, false);
			}
		});
		try {
			// an activation of the frame arriving after the popup opened would close it
			for (int wait = 0; wait < 50 && !frame.isActive(); wait++) {
				Thread.sleep(100);
			}
			Border[] borders = new Border[3];
			for (int i = 0; i < 3; i++) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						((JButton) find(field, JCalendarField.CALENDAR_BUTTON)).doClick();
					}
				});
				Border border = SwingTask.invokeAndWait(new Callable<Border>() {
					public Border call() {
						// The head of the menu selection path is taken as the open popup; an empty
						// path, with no popup showing, records null, which assertNotNull rejects
						// for the first opening.
						MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
						return path.length == 0 ? null : ((JPopupMenu) path[0]).getBorder();
					}
				});
				borders[i] = border;
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// A synthetic button-1 press at (5, 5) on the label, dispatched directly,
						// is the click beside the popup that must dismiss it.
						beside.dispatchEvent(new MouseEvent(beside, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
					}
				});
			}
			int left = SwingTask.invokeAndWait(new Callable<Integer>() {
				public Integer call() {
					int count = 0;
					for (WindowListener listener : frame.getWindowListeners()) {
						// Nested and anonymous classes of JCalendarField have names starting with
						// its name plus "$", so only listeners of the field's own classes are
						// counted.
						if (listener.getClass().getName().startsWith(JCalendarField.class.getName() + "$")) {
							count++;
						}
					}
					return count;
				}
			});
			assertEquals(0, left);
			// each opening shows the calendar's own border
			assertNotNull(borders[0]);
			assertSame(borders[0], borders[1]);
			assertSame(borders[0], borders[2]);
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}

	@Test
	public void newDateFormatKeepsTheDateTheNullTextAndTheDisabledState() throws Exception {
		final Calendar day = Calendar.getInstance();
		// Milliseconds are cleared so the Date read back can be compared exactly; getInstance
		// would otherwise leave the current millisecond in place.
		day.set(2024, Calendar.MAY, 10, 12, 30, 0);
		day.set(Calendar.MILLISECOND, 0);
		Object[] after = SwingTask.invokeAndWait(new Callable<Object[]>() {
			public Object[] call() {
				JCalendarField field = new JCalendarField("dd.MM.yyyy");
				field.setTime(day.getTime());
				field.setNullValueString("none");
				field.setEnabled(false);
				// The format switch comes after the date, null text and disabled state are set, so
				// each must survive it; dateField is read directly, which works from the same
				// package.
				field.setDateFormat(new SimpleDateFormat("dd.MM.yyyy HH:mm"));
				return new Object[] {field.getTime(), field.getNullValueString(), field.dateField.isEnabled()};
			}
		});
		assertEquals(day.getTime(), (Date) after[0]);
		assertEquals("none", after[1]);
		assertEquals(Boolean.FALSE, after[2]);
	}

	/**
	 * Depth-first search by component name, returning the first match in child order or null.
	 */
	private static Component find(Container container, String name) {
		for (Component child : container.getComponents()) {
			Component found = name.equals(child.getName()) ? child
					: child instanceof Container ? find((Container) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
