package net.lorrerel.GUI.eventhandler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.events.OperationEvent;

/** The progress pane of a response handler opens for work that lasts and closes when that work ends. */
public class ProgressMonitorOperationListenerTest {

	/** As the folder options panel reads a folder's roles on the handler of the action that ended before. */
	@Test
	public void paneOfACommandRunOnItsOwnClosesWhenItEnds() throws Exception {
		JFrame frame = new JFrame();
		ProgressMonitorOperationListener listener = new ProgressMonitorOperationListener(frame, "New folder");
		ResponseHandler handler = new ResponseHandler();
		handler.addOperationListener(listener);
		DummyNode folder = new DummyNode();
		// The two flags are combined bitwise: the work shows neither progress nor a cancel button.
		handler.fireOperationEvent(folder, "GetRoles", true, OperationEvent.NO_PROGRESS | OperationEvent.NO_CANCEL);
		// Waits a second before looking, so a pane that opens some time after the event still
		// counts.
		Thread.sleep(1000);
		assertNotNull(pane(listener));
		handler.fireOperationEvent(folder, "GetRoles", false);
		// Gives the close 1.5 s before the pane is expected to be gone.
		Thread.sleep(1500);
		assertNull(pane(listener));
		frame.dispose();
	}

	/**
	 * As Generate Locators reports its count over the active window while its run still goes on:
	 * the message stays up when the run ends and its pane goes.
	 */
	@Test
	public void messageShownDuringAnOperationStaysWhenItsPaneCloses() throws Exception {
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		// The message is shown over the preferred window, and that window should be this frame;
		// this waits at most 100 × 50 ms = 5 s for the frame to become active.
		for (int i = 0; i < 100 && !frame.isActive(); i++) {
			Thread.sleep(50);
		}
		ProgressMonitorOperationListener listener = new ProgressMonitorOperationListener(frame, "Generate Locators");
		ResponseHandler handler = new ResponseHandler();
		handler.addOperationListener(listener);
		// the executor's start for its one node, shown at once
		handler.fireOperationEvent(null, null, 1);
		Thread.sleep(1000);
		assertNotNull(pane(listener));
		// invokeLater, not invokeAndWait: showMessageDialog is modal and blocks until closed, so
		// waiting for it would hang the test thread.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(WindowManager.getInstance().getPreferredWindow(), "Locator created: 1"));
		// Polls at most 5 s for the message to appear before the operation ends.
		for (int i = 0; i < 100 && message() == null; i++) {
			Thread.sleep(50);
		}
		handler.fireOperationEndEvent();
		Thread.sleep(1500);
		assertNull(pane(listener));
		JDialog message = message();
		assertNotNull("the message is still shown", message);
		// Hiding the message ends its modal loop on the event thread.
		SwingUtilities.invokeAndWait(() -> message.setVisible(false));
		frame.dispose();
	}

	/** The message box that is showing, if any. */
	private static JDialog message() throws Exception {
		final JDialog[] message = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				// A dialog made by JOptionPane holds the option pane as the first component of its
				// content pane; if several match, the last one found is returned.
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					message[0] = (JDialog) window;
				}
			}
		});
		return message[0];
	}

	private static Object pane(ProgressMonitorOperationListener listener) throws Exception {
		final Object[] pane = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// stackedPane is private and is read on the event thread; null means no pane is
				// open.
				Field field = ProgressMonitorOperationListener.class.getDeclaredField("stackedPane");
				field.setAccessible(true);
				pane[0] = field.get(listener);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		return pane[0];
	}
}
