package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.dratetro.workgroup.actions.StandIn.await;
import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.onEdt;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.delete.AssetType;
import com.dratetro.workgroup.abplugins.commands.delete.AvDeleteCommand;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel;

import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;

/** Folder jobs of the editor (new folder, rename, delete) against the server stand-in. */
public class FolderJobsTest {

	@Test
	public void newFolderRenameDelete() throws Exception {
		DbNode created = newFolder(project(), "Dailies");
		assertNotNull(child(project(), "Dailies"));
		// a folder inside the new folder (the server keeps the editor's folders as disk folders)
		assertNotNull(newFolder(created, "Day 1"));
		// a second folder of that name shows the name the server gave it
		assertEquals("Day 1 (2)", DisplayNameAttribute.getInstance().get(newFolder(created, "Day 1")));
		// a master clip made as the MDK client makes it, in two folders, shows the name it was given in both
		CreateAbstractAssetCommand.create("clip", "masterclip", false).executeCreateAbstractAsset(new ResponseHandler(), created);
		assertEquals("clip", DisplayNameAttribute.getInstance().get(CreateAbstractAssetCommand.create("clip", "masterclip", false)
				.executeCreateAbstractAsset(new ResponseHandler(), child(created, "Day 1"))));
		new AvRenameLogic().actualRename(created, "Rushes", new ResponseHandler());
		assertNull(child(project(), "Dailies"));
		DbNode renamed = child(project(), "Rushes");
		assertEquals("Rushes", new AvRenameLogic().getOldName(renamed));
		// an unchanged or missing name renames nothing
		new AvRenameLogic().actualRename(renamed, "Rushes", new ResponseHandler());
		new AvRenameLogic().actualRename(renamed, null, new ResponseHandler());
		assertNotNull(child(project(), "Rushes"));
		// a name another item has is refused by the server, and the folder keeps its name
		newFolder(project(), "Takes");
		try {
			new AvRenameLogic().actualRename(renamed, "Takes", new ResponseHandler());
			fail("renamed onto an existing name");
		} catch (CommandFailedException expected) {
			assertNotNull(child(project(), "Rushes"));
		}

		// delete as the delete status dialog runs it: the media pass, then metadata and empty folders
		AvDeleteCommand delete = AvDeleteCommand.create(new AvDeleteCommand.ModelDataSource(
				new DeleteDataModel(new ResponseHandler(), Arrays.asList(renamed))));
		// the metadata types as the delete dialog passes them: the folder type taken out, as a flag for empty folders
		delete.setMetaDataTypes(EnumSet.complementOf(EnumSet.of(AssetType.FOLDER_ASSET)));
		delete.setSelector(EnumSet.of(AvDeleteCommand.Selector.MEDIA));
		delete.execute(new ResponseHandler(), project());
		delete.setSelector(EnumSet.of(AvDeleteCommand.Selector.METADATA, AvDeleteCommand.Selector.LOCALCOPY,
				AvDeleteCommand.Selector.EMPTY_FOLDERS));
		delete.execute(new ResponseHandler(), project());
		assertNull(child(project(), "Rushes"));
	}

	/**
	 * A list of items (as a search result shows them) that holds an item of a folder the user deletes drops
	 * that item from its rows and from the list it keeps, so that reloading the list does not bring it back.
	 */
	@Test
	public void deletedFolderTakesItsItemsOutOfAListShown() throws Exception {
		DbNode folder = newFolder(project(), "Selects");
		DbNode clip = CreateAbstractAssetCommand.create("pick", "masterclip", false).executeCreateAbstractAsset(new ResponseHandler(), folder);
		final NodeListNodeProducer producer = new NodeListNodeProducer(Arrays.<Node>asList(clip, project()));
		final NodeAttributeTableModel model = onEdt(new Callable<NodeAttributeTableModel>() {
			public NodeAttributeTableModel call() {
				NodeAttributeTableModel m = new NodeAttributeTableModel(producer, Arrays.asList(DisplayNameAttribute.getInstance()));
				new JTable(m);
				return m;
			}
		});
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getRowCount() == 2;
			}
		}));
		// deleted as the delete action deletes a node
		DeleteCommand delete = DeleteCommand.create();
		delete.setRemovePolicy(RemovePolicy.ALWAYS);
		delete.execute(new ResponseHandler(), folder);
		assertNull(child(project(), "Selects"));
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getRowCount() == 1;
			}
		}));
		assertEquals(Arrays.<Node>asList(project()), producer.getAllNodes());
	}
}
