/*
 * Each test writes labels or properties on an asset through the commands the editor's actions run,
 * then reads them back from a node fetched again through child. Properties are flushed on that
 * node before they are read, so each assertion checks what the server kept rather than what the
 * writing node holds. labels counts a node's labels before and after a change.
 */
package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.GUI.actions.SetCommentAction;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AddLabelCommand;
import net.lorrerel.JXDK.commands.DestroyLabelCommand;
import net.lorrerel.JXDK.commands.GetLabelsCommand;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.common.Instant;

/** Labels, comment, colour, keywords and description of an asset against the server stand-in. */
public class PropertyJobsTest {

	/**
	 * Counts the node's labels by running GetLabelsCommand on it and copying the returned
	 * collection, so a test can compare the count before and after a change.
	 */
	private static int labels(DbNode node) throws Exception {
		NodeCollection all = GetLabelsCommand.create(true).execute(new ResponseHandler(), node);
		return Algorithms.toCollection(all).size();
	}

	@Test
	public void addAndRemoveLabel() throws Exception {
		DbNode clip = child(project(), "clip.mov");
		// as AddLabelAction's executor runs it
		AddLabelCommand add = AddLabelCommand.create("release");
		// The comment and time are set before execute because the command carries them with the
		// new label.
		add.setComment("first cut");
		add.setTime(Instant.now());
		LabelNode label = add.execute(new ResponseHandler(), clip);
		// The count of one holds only if clip.mov had no label before this test ran.
		assertEquals(1, labels(clip));
		assertEquals("release", label.getName());
		// as RemoveLabelAction's executor runs it on the selected label
		DestroyLabelCommand remove = DestroyLabelCommand.create();
		remove.setDestroyGlobally(false);
		remove.executeDestroy(new ResponseHandler(), label);
		// The clip is fetched again so the count reflects the server after the destroy, not the
		// node the label was made on.
		assertEquals(0, labels(child(project(), "clip.mov")));
	}

	/** As the comment, colour, keywords and description actions write a property; read back from the server. */
	@Test
	public void commentColourKeywordsDescription() throws Exception {
		DbNode clip = child(project(), "clip.mov");
		clip.properties().set(PropertyKey.get(SetCommentAction.PROPERTY_VERSION_COMMENT), "take 2");
		// The colour goes under COLOR_INHERIT and is then written by flushing every key named
		// "Color" recursively on the clip.
		clip.properties().set(PropertyKey.COLOR_INHERIT, "Red");
		RecursiveFlushPropertiesCommand.create(PropertyKey.getAllKeys("Color"), true).execute(new ResponseHandler(), clip);
		// Each key gets "<name> text", for example "Keywords text", which is exactly what the
		// final assertions expect.
		for (String name : new String[] {"Keywords", "Description"}) {
			clip.properties().set(PropertyKey.get(name), name + " text");
			RecursiveFlushPropertiesCommand.create(PropertyKey.getAllKeys(name), true).execute(new ResponseHandler(), clip);
		}
		// Read side: a new node for the clip, with each written key group flushed, and
		// COLOR_INHERIT flushed on its own, before any getString.
		Node fresh = child(project(), "clip.mov");
		for (String name : new String[] {SetCommentAction.PROPERTY_VERSION_COMMENT, "Keywords", "Description"}) {
			fresh.properties().flushAll(PropertyKey.getAllKeys(name));
		}
		fresh.properties().flush(PropertyKey.COLOR_INHERIT);
		assertEquals("take 2", fresh.properties().getString(PropertyKey.get(SetCommentAction.PROPERTY_VERSION_COMMENT)));
		assertEquals("Red", fresh.properties().getString(PropertyKey.COLOR_INHERIT));
		assertEquals("Keywords text", fresh.properties().getString(PropertyKey.get("Keywords")));
		assertEquals("Description text", fresh.properties().getString(PropertyKey.get("Description")));
	}

	/** As the properties inspector's Apply writes a clip's forwarded Comments and Tape ID on its modifiable link; read back after a refresh. */
	@Test
	public void forwardedPropertiesOfClip() throws Exception {
		DbNode logged = newFolder(project(), "Logged");
		// Makes a master clip named "mob-5" in Logged through a bulk command run on the project,
		// so that child(logged, "mob-5") finds it below.
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoSet(logged, "mob-5",
				AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP))).executeSetMasterMobInfoBulk(new ResponseHandler(), project());
		// Both keys go in one map, so setAll writes them in one call and flushAll later refreshes
		// exactly those keys.
		Map<PropertyKey, Object> values = new HashMap<PropertyKey, Object>();
		values.put(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, "M5 note three");
		values.put(AvPropertyKeys.TAPE_ID, "TAPE-M5");
		// The values are written on the modifiable node the accessor finds, after the
		// set-properties permission check, rather than on the node child returns.
		new NodeAccessor() {
		}.requests(child(logged, "mob-5")).findModifiableNode().permissionChecker(PermissionChecker.SetPropertiesPermissionChecker)
				.execute().modifiableNode().properties().setAll(values);
		Node fresh = child(logged, "mob-5");
		fresh.properties().flushAll(values.keySet());
		assertEquals("M5 note three", fresh.properties().getString(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET));
		assertEquals("TAPE-M5", fresh.properties().getString(AvPropertyKeys.TAPE_ID));
	}
}
