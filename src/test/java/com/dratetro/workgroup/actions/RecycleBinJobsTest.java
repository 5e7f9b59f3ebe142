/*
 * Deletes items into the project's deleted items folder, lists them, undeletes them and empties
 * the folder with the commands the editor's actions run. delete and deletedItems are the shared
 * steps, and child shows whether an item is back in its folder. deletedItems matches on
 * DELETEBY_DIRECT against the current user's name, so every count here is per user. The second
 * test vetoes an undelete and checks that the operation still reports both its start and its
 * finish.
 */
package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.delete.AvDeleteCommand;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteDataModel;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.commands.UndeleteCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.UndeleteEvent;
import net.lorrerel.JXDK.events.UndeleteListener;
import net.lorrerel.JXDK.search.Conditions;

/** Delete, the deleted items list, undelete and empty recycle bin against the server stand-in. */
public class RecycleBinJobsTest {

	/** As DeleteAction runs it through the delete status dialog. */
	private static void delete(DbNode node) throws Exception {
		// Wraps the single node in a DeleteDataModel and runs the command on the project, with
		// only the METADATA selector set.
		AvDeleteCommand delete = AvDeleteCommand.create(new AvDeleteCommand.ModelDataSource(
				new DeleteDataModel(new ResponseHandler(), Arrays.asList(node))));
		delete.setSelector(EnumSet.of(AvDeleteCommand.Selector.METADATA));
		delete.execute(new ResponseHandler(), project());
	}

	/** The deleted items of the user, as ShowDeletedItemsAction's panel finds them. */
	private static List<Node> deletedItems(FolderNode bin) throws Exception {
		ProjectNode project = project();
		// The result is copied into an ArrayList so callers can take its size and index into it.
		FindCommand find = FindCommand.create(Conditions.eq(PropertyKey.DELETEBY_DIRECT, project.getCurrentUser().getName()));
		return new ArrayList<Node>(Algorithms.toCollection(find.executeFind(bin)));
	}

	@Test
	public void deleteUndeleteEmptyRecycleBin() throws Exception {
		FolderNode bin = project().getSpecialFolder(ProjectNode.FolderType.FOLDER_DELETED_ITEMS);
		delete(child(project(), "clip.mov"));
		// A null result means the clip is gone from its folder.
		assertNull(child(project(), "clip.mov"));
		List<Node> deleted = deletedItems(bin);
		// Exactly one entry is expected, so the folder must hold no other item this user deleted
		// when the test starts.
		assertEquals(1, deleted.size());
		// as UndeleteAction's executor runs it: back in its folder
		UndeleteCommand.create().executeUndelete(new ResponseHandler(), deleted.get(0));
		assertNotNull(child(project(), "clip.mov"));
		assertEquals(0, deletedItems(bin).size());
		// as EmptyRecycleBinAction's executor runs it on the bin, the user confirming
		delete(child(project(), "clip.mov"));
		ResponseHandler confirm = new ResponseHandler();
		// The user listener answers every prompt with OPTION_1, so the confirmation the destroy
		// asks for is accepted.
		confirm.addUserListener(e -> ResponseHandler.OPTION_1);
		DestroyCommand.create().executeDestroy(confirm, bin);
		assertEquals(0, deletedItems(bin).size());
		assertNull(child(project(), "clip.mov"));
	}

	@Test
	public void undeleteVetoedBeforeItStartsStillFinishesItsOperation() throws Exception {
		FolderNode bin = project().getSpecialFolder(ProjectNode.FolderType.FOLDER_DELETED_ITEMS);
		ResponseHandler confirm = new ResponseHandler();
		confirm.addUserListener(e -> ResponseHandler.OPTION_1);
		DeleteCommand.create().executeDelete(confirm, StandIn.newFolder(project(), "kept back"));
		// Takes the first deleted item and assumes it is "kept back".
		Node deleted = deletedItems(bin).get(0);
		final List<String> events = new ArrayList<String>();
		ResponseHandler handler = new ResponseHandler();
		handler.addOperationListener(new OperationAdapter() {
			public void operationStarted(OperationEvent evt) {
				events.add("started " + evt.getID());
			}

			public void operationFinished(OperationEvent evt) {
				events.add("finished " + evt.getID());
			}
		});
		UndeleteListener veto = new UndeleteListener() {
			public void preUndelete(UndeleteEvent evt) throws OperationVetoException {
				throw new OperationVetoException();
			}

			public void postUndelete(UndeleteEvent evt) {
			}

			public void failedUndelete(UndeleteEvent evt) {
			}
		};
		// The listener is registered on the shared NodeEventModel instance. The finally block
		// removes it, because otherwise every later undelete in the run would be vetoed. It then
		// undeletes the item so the folder is left empty.
		NodeEventModel.getInstance().addUndeleteListener(veto);
		try {
			UndeleteCommand.create().executeUndelete(handler, deleted);
			fail("veto ignored");
		} catch (OperationVetoException e) {
			// the listener's veto
		} finally {
			NodeEventModel.getInstance().removeUndeleteListener(veto);
			UndeleteCommand.create().executeUndelete(new ResponseHandler(), deleted);
		}
		// The veto comes from preUndelete, yet the operation must still report both started and
		// finished. The undelete in finally uses its own handler, so its events do not reach this
		// list.
		assertEquals(Arrays.asList("started Undelete", "finished Undelete"), events);
	}
}
