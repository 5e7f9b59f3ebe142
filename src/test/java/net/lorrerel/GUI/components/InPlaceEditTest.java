/*
 * Checks on both in-place editors that an edit abandoned by losing focus is undone from the event
 * dispatch thread. Each test builds the editor on the event thread, gives it text, switches to
 * editing and changes the text. leave then attaches a document listener and fires focusLost by
 * hand, and the first document change reported within 5 seconds must have happened on the event
 * thread.
 */
package net.lorrerel.GUI.components;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Editing in place (EditTextField, EditTextPane): an edit left by moving the focus away is rolled
 * back after the delay, on the event dispatch thread.
 */
public class InPlaceEditTest {

	@Test
	public void textFieldLeftWhileEditingIsRolledBackOnTheEventThread() throws Exception {
		// A change made after the delay comes from whatever thread runs it, so the queue carries
		// the answer back to the test thread; poll yields null after 5 s without a change, failing
		// the assertion.
		final BlockingQueue<Boolean> onEventThread = new ArrayBlockingQueue<Boolean>(10);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				EditTextField field = new EditTextField();
				field.setText("before");
				field.setEditable(true);
				field.setText("typed");
				// Focus is left on the inner JTextField found by type, not on the EditTextField
				// itself.
				leave(find(field, JTextField.class), onEventThread);
			}
		});
		assertEquals(Boolean.TRUE, onEventThread.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void textPaneLeftWhileEditingIsRolledBackOnTheEventThread() throws Exception {
		final BlockingQueue<Boolean> onEventThread = new ArrayBlockingQueue<Boolean>(10);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				EditTextPane pane = new EditTextPane();
				pane.setText("before");
				pane.setEditable(true);
				pane.setText("typed");
				leave(pane.getTextPane(), onEventThread);
			}
		});
		assertEquals(Boolean.TRUE, onEventThread.poll(5, TimeUnit.SECONDS));
	}

	/** Moves the focus away from the text, reporting for each later change whether it is made on the event thread. */
	private static void leave(JTextComponent text, final BlockingQueue<Boolean> onEventThread) {
		// The listener is added before focusLost so that a change made synchronously inside the
		// focus listeners is reported too; once the queue holds 10 values, add throws
		// IllegalStateException.
		text.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}

			public void removeUpdate(DocumentEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		// No real focus change happens: each registered FocusListener gets a synthetic FOCUS_LOST
		// event directly, in the order getFocusListeners returns them.
		for (FocusListener listener : text.getFocusListeners()) {
			listener.focusLost(new FocusEvent(text, FocusEvent.FOCUS_LOST));
		}
	}

	/**
	 * Depth-first search in child order; a matching child is returned without searching inside it,
	 * and null means no match anywhere.
	 */
	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
