package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.util.Arrays;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.AvDuplicateCommand;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;

/** Copy jobs of the editor (copy/paste, cut/paste, duplicate) against the server stand-in. */
public class CopyJobsTest {

	/** Pastes the way AvPasteAction does: its paste job on a node selection with a transfer action. */
	private static void paste(Node node, FolderNode target, int action) throws Exception {
		AvNodePasteJob job = new AvNodePasteJob(null, target, new NodeSelection(Arrays.asList(node), action));
		job.setResponseHandler(new ResponseHandler());
		job.run();
		if (job.getError() != null) {
			throw new AssertionError(job.getError());
		}
	}

	@Test
	public void copyPasteMoveDuplicate() throws Exception {
		FolderNode a = (FolderNode) newFolder(project(), "A");
		FolderNode b = (FolderNode) newFolder(project(), "B");
		DbNode sub = newFolder(project(), "Sub");
		paste(sub, a, NodeSelection.COPY);
		assertNotNull(child(project(), "Sub"));
		DbNode copied = child(a, "Sub");
		assertNotNull(copied);
		paste(copied, b, NodeSelection.MOVE);
		assertNull(child(a, "Sub"));
		assertNotNull(child(b, "Sub"));
		// duplicate as AvDuplicateAction's executor runs it: a copy beside the original
		Node copy = AvDuplicateCommand.create().execute(new ResponseHandler(), child(b, "Sub"));
		assertEquals("B", copy.getParent().getName());
		b.children().update();
		assertEquals(2, Algorithms.toCollection(b.children()).stream().filter(n -> n instanceof DbNode).count());
	}
}
