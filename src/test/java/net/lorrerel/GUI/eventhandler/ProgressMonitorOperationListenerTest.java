package net.lorrerel.GUI.eventhandler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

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
		handler.fireOperationEvent(folder, "GetRoles", true, OperationEvent.NO_PROGRESS | OperationEvent.NO_CANCEL);
		Thread.sleep(1000);
		assertNotNull(pane(listener));
		handler.fireOperationEvent(folder, "GetRoles", false);
		Thread.sleep(1500);
		assertNull(pane(listener));
		frame.dispose();
	}

	private static Object pane(ProgressMonitorOperationListener listener) throws Exception {
		final Object[] pane = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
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
