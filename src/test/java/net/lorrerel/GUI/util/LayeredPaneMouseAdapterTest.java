/*
 * Builds a shown frame whose layered pane holds a tracked panel and, on the layer above it, a list
 * of the same bounds, with the adapter attached to the panel. A mouse press and release sent to
 * the list over its second item must still select that item. The frame is built, clicked and
 * disposed in three separate event-thread runs, and the disposal sits in a finally block.
 */
package net.lorrerel.GUI.util;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tracking the mouse over a component of a layered pane, as the player's overlay does: a list
 * lying over the tracked component on a higher layer still takes its clicks.
 */
public class LayeredPaneMouseAdapterTest {

	@Test
	public void listOverTheTrackedComponentTakesAClick() throws Exception {
		final JFrame frame = new JFrame();
		final JList list = new JList(new String[] {"first", "second", "third"});
		// One-element arrays carry values out of the runnables.
		final int[] selected = new int[1];
		final LayeredPaneMouseAdapter[] adapter = new LayeredPaneMouseAdapter[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JLayeredPane pane = new JLayeredPane();
				JPanel tracked = new JPanel();
				tracked.setBounds(0, 0, 200, 100);
				// The list covers the panel exactly, so any click on the list also falls over the
				// tracked component.
				list.setBounds(0, 0, 200, 100);
				pane.add(tracked, JLayeredPane.DEFAULT_LAYER);
				// One layer above the default, so the list lies over the panel.
				pane.add(list, Integer.valueOf(JLayeredPane.DEFAULT_LAYER + 1));
				// The adapter is made after both components are in the pane.
				adapter[0] = new LayeredPaneMouseAdapter(tracked);
				frame.setContentPane(pane);
				frame.setSize(300, 200);
				frame.setVisible(true);
			}
		});
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The second item's top-left corner. The offsets of 5 and 2 put the click
					// inside that cell.
					Point second = list.indexToLocation(1);
					long when = System.currentTimeMillis();
					// The press carries the button-1 down mask, and the release carries no
					// modifiers, as a real click would.
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, when, MouseEvent.BUTTON1_DOWN_MASK,
							second.x + 5, second.y + 2, 1, false, MouseEvent.BUTTON1));
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, when, 0,
							second.x + 5, second.y + 2, 1, false, MouseEvent.BUTTON1));
					selected[0] = list.getSelectedIndex();
				}
			});
			assertEquals(1, selected[0]);
		} finally {
			// Runs even when the assertion fails, so that no frame or adapter is left behind for
			// later tests.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					adapter[0].dispose();
					frame.dispose();
				}
			});
		}
	}
}
