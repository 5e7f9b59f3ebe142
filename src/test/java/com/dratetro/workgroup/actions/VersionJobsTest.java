package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.lorrerel.GUI.actions.VersionControlFilters;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;

/** Version jobs of the editor (check out, undo check out, check in, history) against the server stand-in. */
public class VersionJobsTest {

	/** As CheckOutAction's executor runs it with its dialog hidden. */
	private static void checkOut(DbNode node) throws Exception {
		CheckOutCommand out = CheckOutCommand.create();
		out.setComment("");
		out.setRecursionFilter(VersionControlFilters.getVersionControlRecursionFilter());
		out.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		out.execute(new ResponseHandler(), node);
	}

	@Test
	public void checkOutUndoCheckInHistory() throws Exception {
		DbNode clip = child(project(), "clip.mov");
		checkOut(clip);
		// as UndoCheckOutAction's executor runs it: no new version
		UndoCheckOutCommand undo = UndoCheckOutCommand.create();
		undo.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		undo.execute(new ResponseHandler(), clip);
		assertFalse(child(project(), "clip.mov").isCheckedOut());
		checkOut(clip);
		assertTrue(child(project(), "clip.mov").isCheckedOut());
		// as CheckInAction's executor runs it
		CheckInCommand in = CheckInCommand.create();
		in.setFilter(VersionControlFilters.getVersionControlNodeFilter());
		in.setComment("edited");
		in.execute(new ResponseHandler(), clip);
		assertFalse(child(project(), "clip.mov").isCheckedOut());
		// history as the history dialog lists it: the versions in the node's history container
		Node history = JXDKUtilities.findNode(child(project(), "clip.mov"), "NxN:History");
		history.children().updateIfNeeded(true);
		assertEquals(2, Algorithms.toCollection(history.children()).size());
	}
}
