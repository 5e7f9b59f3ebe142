package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvAddAssociationCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.GUI.favorites.FavoriteUtilities;
import net.lorrerel.GUI.util.command.appdata.favorites.GetFavoritesCommand;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;

/** Create link, go to (a clip's link) and create shortcut (a favorite) against the server stand-in. */
public class LinkJobsTest {

	@Test
	public void createLinkAndShortcut() throws Exception {
		// a master clip in a folder, as a checked-in sequence or shot list brings it
		DbNode rushes = newFolder(project(), "Rushes");
		// Creates a master clip named by its mob id, "mob-1", in Rushes. The same name is looked
		// up right after.
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoSet(rushes, "mob-1",
				AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP))).executeSetMasterMobInfoBulk(new ResponseHandler(), project());
		DbNode master = child(rushes, "mob-1");
		// as CreateLinkAction's executor links it into the folder pasted on
		DbNode folder = newFolder(project(), "Links");
		AvAddAssociationCmd link = AvAddAssociationCmd.create();
		link.setNodes(Collections.singletonList(master));
		link.execute(new ResponseHandler(), folder);
		// The new link points at the master's own target, not at a copy of it.
		assertEquals(((LinkNode) master).getTarget(), ((LinkNode) child(folder, "mob-1")).getTarget());
		// Go To on the clip itself, as GoToAction's job finds where it is linked
		Node firstLink = AvUtil.findFirstLinkNode((AbstractAssetFileNode) ((LinkNode) master).getTarget());
		assertEquals("mob-1", firstLink.getName());
		assertTrue(firstLink.getParent().equals(rushes) || firstLink.getParent().equals(folder));
		DbNode clip = child(project(), "clip.mov");
		// as CreateShortcutAction's job creates it; the favorites list shows it
		FavoriteUtilities.createFavorite(null, false, clip, new ResponseHandler());
		List<Node> favorites = new ArrayList<Node>(Algorithms.toCollection(
				GetFavoritesCommand.create().execute(new ResponseHandler(), project())));
		// Exactly one favorite holds only while nothing else in the project has made one.
		assertEquals(1, favorites.size());
		assertEquals("clip.mov", DisplayNameAttribute.getInstance().get(favorites.get(0)));
	}
}
