package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import com.dratetro.application.StandIn;
import com.dratetro.workgroup.gui.dialog.DeleteDialog;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetMobMediaCommand;

/**
 * Delete (DeleteAction) as the editor's Delete runs it on a selection, against the workgroup
 * server stand-in.
 */
public class DeleteJobTest {

	/** A selection of media only asks its yes/no question alone: no delete dialog opens. */
	@Test
	public void mediaSelectionOpensNoDeleteDialog() throws Exception {
		File media = Files.createTempDirectory("delete").resolve("shot.mov").toFile();
		Files.write(media.toPath(), new byte[2048]);
		DbNode link = StandIn.importClip(StandIn.folder("media delete"), "shot", media, "V1", 1509, 25);
		// as the File locations view lists the clip's media
		List<Node> selection = new ArrayList<Node>(GetMobMediaCommand.create().execute(new ResponseHandler(), ((LinkNode) link).getTarget()));
		assertEquals(1, selection.size());
		assertEquals(Boolean.TRUE, prepare(selection));
		assertFalse(deleteDialogShown());
	}

	/** A folder is deleted through the delete dialog, which opens while its delete data loads. */
	@Test
	public void folderSelectionOpensTheDeleteDialog() throws Exception {
		assertEquals(Boolean.TRUE, prepare(Collections.<Node>singletonList(StandIn.folder("folder delete"))));
		assertTrue(deleteDialogShown());
	}

	@After
	public void closeDialogs() throws Exception {
		SwingTask.invokeAndWait(new Runnable() {
			public void run() {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			}
		});
	}

	/** The executor's preparation of the dialog, off the event thread as the action's worker runs it. */
	private static Object prepare(List<Node> selection) throws Exception {
		final AsynchronousExecutor<?>[] executor = new AsynchronousExecutor<?>[1];
		SwingTask.invokeAndWait(new Runnable() {
			public void run() {
				executor[0] = new DeleteAction().createAsynchronousExecutor(new ActionEvent(new JFrame(), 0, null));
			}
		});
		executor[0].setWorkingNodes(selection);
		return executor[0].prepareDialog(selection);
	}

	/** Whether a delete dialog shows once the event thread has run what the preparation queued. */
	private static boolean deleteDialogShown() throws Exception {
		SwingTask.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return SwingTask.invokeAndWait(new Callable<Boolean>() {
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					if (window instanceof DeleteDialog && window.isShowing()) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
