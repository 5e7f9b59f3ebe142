/*
 * Drives a clip's version history through check-out and check-in, get latest, get version and
 * rollback, and checks the local file's bytes after each step. versions() refreshes the clip's
 * history node and returns its children. The steps build on each other: the second version must
 * exist before get latest, and the earlier version picked from the history is the one used by both
 * get version and rollback.
 */
package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.lorrerel.GUI.actions.VersionControlFilters;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.commands.RollbackCommand;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.platform.PlatformManager;

/** Get latest, get version and rollback of the editor against the server stand-in. */
public class GetVersionJobsTest {

	private static List<VersionNode> versions(DbNode clip) throws Exception {
		Node history = JXDKUtilities.findNode(clip, "NxN:History");
		// Forces a refresh so that versions just checked in or rolled back appear in the children.
		history.children().updateIfNeeded(true);
		List<VersionNode> out = new ArrayList<>();
		for (Object n : Algorithms.toCollection(history.children())) {
			// Every child is cast, so a history child that is not a VersionNode would throw
			// ClassCastException.
			out.add((VersionNode) n);
		}
		return out;
	}

	@Test
	public void getLatestGetVersionRollback() throws Exception {
		// The clip's first version holds the bytes {1, 2, 3}, as the later assertions show.
		VersionControlFileNode clip = (VersionControlFileNode) child(project(), "clip.mov");
		File local = clip.getLocalFile().toFile();
		// a second version with other content
		CheckOutCommand out = CheckOutCommand.create();
		out.setComment("");
		out.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		out.execute(new ResponseHandler(), clip);
		// The local file is only written after the check-out.
		Files.write(local.toPath(), new byte[] {7, 7});
		CheckInCommand in = CheckInCommand.create();
		in.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		in.setComment("second");
		in.execute(new ResponseHandler(), clip);
		// as GetLatestAction's executor runs it with its dialog hidden
		Files.delete(local.toPath());
		GetLatestVersionCommand latest = GetLatestVersionCommand.create();
		latest.initFromSettings();
		latest.execute(new ResponseHandler(), clip);
		assertArrayEquals(new byte[] {7, 7}, Files.readAllBytes(local.toPath()));
		// as GetVersionAction's executor gets a version picked in the history
		List<VersionNode> versions = versions(clip);
		assertEquals(2, versions.size());
		// The history order is not relied on. If get(0) is the later version, compareTo gives a
		// positive value and get(1) is taken.
		VersionNode first = versions.get(0).getTime().compareTo(versions.get(1).getTime()) < 0 ? versions.get(0) : versions.get(1);
		File copy = new File(local.getParentFile(), "first.mov");
		BasicGetVersionParam param = new BasicGetVersionParam(PlatformManager.fileFromLocalPath(copy));
		// REPLACE lets the copy overwrite first.mov if it is already there.
		param.setOverwritePolicy(OverwritePolicy.REPLACE);
		first.getVersion(new ResponseHandler(), param);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
		// as RollbackAction's executor rolls back to that version: a new version with its content
		RollbackCommand rollback = RollbackCommand.create(first.getTime(), null);
		rollback.setComment("back");
		rollback.setGetLocalCopy(true);
		// The rollback runs on the version's parent, which first.getDbParent() returns, rather
		// than on the clip node.
		rollback.executeRollback(new ResponseHandler(), first.getDbParent());
		// The clip is found again by name. Three versions show that rollback adds a version
		// instead of dropping the second one.
		assertEquals(3, versions(child(project(), "clip.mov")).size());
		// setGetLocalCopy(true) refreshed the local file, so it holds the first version's content
		// again.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(local.toPath()));
	}
}
