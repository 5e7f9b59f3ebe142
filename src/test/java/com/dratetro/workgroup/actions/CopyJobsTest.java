package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.AvDuplicateCommand;
import com.dratetro.workgroup.abplugins.commands.MoveToolkit;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.GetAllDRMsCommand;
import net.lorrerel.JXDK.commands.drm.SetDRMsCommand;

/** Copy jobs of the editor (copy/paste, cut/paste, duplicate) against the server stand-in. */
public class CopyJobsTest {

	/** Pastes the way AvPasteAction does: its paste job on a node selection with a transfer action. */
	private static void paste(FolderNode target, int action, Node... nodes) throws Exception {
		AvNodePasteJob job = new AvNodePasteJob(null, target, new NodeSelection(Arrays.asList(nodes), action));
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
		paste(a, NodeSelection.COPY, sub);
		assertNotNull(child(project(), "Sub"));
		DbNode copied = child(a, "Sub");
		assertNotNull(copied);
		paste(b, NodeSelection.MOVE, copied);
		assertNull(child(a, "Sub"));
		assertNotNull(child(b, "Sub"));
	}

	/** A cut/paste of a folder that lies directly in the project moves it. */
	@Test
	public void cutPasteMovesAFolderOfTheProjectTop() throws Exception {
		FolderNode target = (FolderNode) newFolder(project(), "Target");
		DbNode top = newFolder(project(), "Top");
		paste(target, NodeSelection.MOVE, top);
		assertNull(child(project(), "Top"));
		assertNotNull(child(target, "Top"));
	}

	/** A copy/paste of two folders at one place in two projects copies both. */
	@Test
	public void copyPasteOfOneFolderOfEachOfTwoProjectsCopiesBoth() throws Exception {
		FolderNode target = (FolderNode) newFolder(project(), "Both");
		ProjectNode central = new ProjectNode(new Project(InetAddress.getLoopbackAddress(), "127.0.0.1", "_InternalData"),
				UserAuthentification.fromClearStringPassword("Administrator", ""), null, WorkspaceNode.getInstance().getProjectGroup());
		central.login();
		paste(target, NodeSelection.COPY, newFolder(project(), "Same"), newFolder(central, "Same"));
		assertNotNull(child(target, "Same (2)"));
	}

	/** Move To... as MoveToAction moves a node: the move deletes no mob, so it reports none deleted. */
	@Test
	public void moveToReportsNoDeletedMob() throws Exception {
		FolderNode target = (FolderNode) newFolder(project(), "Into");
		DbNode moved = newFolder(project(), "Moved");
		assertEquals(0, new MoveToolkit().moveNode(moved, MoveToolkit.createParam(target, MoveSkipExistingPolicy.ASK),
				new ResponseHandler()).getDeletedMobs().size());
		assertNotNull(child(target, "Moved"));
	}

	private static long links(Node folder) throws Exception {
		return Algorithms.toCollection(folder.children()).stream().filter(n -> n instanceof LinkNode).count();
	}

	/**
	 * Duplicate as AvDuplicateAction's executor runs it on a clip: a new clip with its own mob id beside
	 * the original, which checks out with the original's binary and carries its restrictions.
	 */
	@Test
	public void duplicateIsANewClipOfTheSameBinary() throws Exception {
		File binary = SendToWorkgroupJobsTest.binary("Twin");
		LinkNode clip = SendToWorkgroupJobsTest.clip(binary);
		Node folder = clip.getParent();
		folder.children().update();
		assertEquals(1, links(folder));
		LinkNode copy = (LinkNode) AvDuplicateCommand.create().execute(new ResponseHandler(), clip);
		// the folder's table shows the duplicate without a refresh
		assertEquals(2, links(folder));
		assertNotEquals(clip.getTarget().getName(), copy.getTarget().getName());
		AvCheckoutCmd checkout = AvCheckoutCmd.create();
		checkout.setId(copy.getTarget().getName());
		checkout.setOutputFile(new File(binary.getParentFile(), "copy.aaf").getPath());
		checkout.executeCheckOut(new ResponseHandler(), project());
		assertArrayEquals(Files.readAllBytes(binary.toPath()), Files.readAllBytes(new File(checkout.getOutputFile()).toPath()));

		SetDRMsCommand.create(Collections.singleton(new DRM.Builder(null, 0, 25, "Administrator").create()))
				.execute(new ResponseHandler(), clip);
		Node restricted = AvDuplicateCommand.create().execute(new ResponseHandler(), clip);
		assertEquals(1, ((Map<?, ?>) GetAllDRMsCommand.create(false).execute(new ResponseHandler(), restricted)).size());
	}
}
