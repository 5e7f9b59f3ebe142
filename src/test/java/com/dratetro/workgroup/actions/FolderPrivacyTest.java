/*
 * Checks that FolderOptionPanel's Apply writes folder privacy the way the editor's dialogs do.
 * makePrivate builds a panel as an admin, sets every option and applies. The tests then read
 * privacy back directly, through a folder inside a private folder, and on a folder destroyed
 * before Apply. In the last case the failure must reach the message handler installed at the start
 * of that test.
 */
package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.dratetro.workgroup.gui.components.FolderOptionPanel;

import net.lorrerel.GUI.util.MessageHandler;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;

/** The folder options of the editor's folder dialogs (folder security, New folder... > Advanced) against the server stand-in. */
public class FolderPrivacyTest {

	@Test
	public void folderMadePrivateReadsPrivate() throws Exception {
		DbNode folder = newFolder(project(), "Made private");
		makePrivate(folder);
		// The check reads the folder's state back through a fresh panel, not through the one that
		// applied it.
		assertTrue(new FolderOptionPanel(true).isFolderPrivate(false, new ResponseHandler(), folder));
	}

	@Test
	public void applyOnFolderPrivateThroughParentGrantsNothing() throws Exception {
		DbNode parent = newFolder(project(), "Private parent");
		DbNode folder = newFolder(parent, "Inside");
		makePrivate(parent);
		// the folder inside shows private (ticked, disabled) once loaded; Apply without a change
		final FolderOptionPanel options = new FolderOptionPanel(true);
		options.setIsOwnerOrAdmin(false, true);
		options.setNode(new ResponseHandler(), folder);
		// All four conditions must hold in the same poll. They are polled because the panel's
		// state is not checked right after setNode returns.
		assertTrue(StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return options.isPrivate() && !options.getComponent(0).isEnabled() && options.canCreateSubfolder()
						&& options.isContentNotFrozen();
			}
		}));
		options.performApply(new ResponseHandler(), folder);
		// The inner folder only showed privacy through its parent, so an unchanged Apply must not
		// have written private onto the folder itself.
		assertFalse(options.isFolderPrivate(false, new ResponseHandler(), folder));
	}

	@Test
	public void applyOnFolderDeletedMeanwhileShowsTheFailure() throws Exception {
		// The handler is called for GUI-thread messages while the test thread reads the list,
		// hence a thread-safe list.
		final List<Throwable> shown = new CopyOnWriteArrayList<Throwable>();
		// Installed before the destroy and the Apply, so no failure raised by them can be missed.
		ShowMessageDialogInvoker.setMessageHandler(new MessageHandler() {
			public void handleExceptionGUIThread(Component parent, Throwable throwable, String winTitle) {
				shown.add(throwable);
			}
			public void handleSuccessGUIThread(Component parent, String message) {
			}
		});
		DbNode folder = newFolder(project(), "Deleted meanwhile");
		// the folder security window is open on the folder when another user deletes it
		DestroyCommand destroy = DestroyCommand.create();
		destroy.setRemovePolicy(RemovePolicy.ALWAYS);
		destroy.executeDestroy(new ResponseHandler(), folder);
		// The test needs performApply to report the failure through the handler; if it threw here
		// instead, the test would fail.
		makePrivate(folder);
		assertTrue(StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return !shown.isEmpty();
			}
		}));
	}

	/** An admin ticks private, the other options as the new folder dialog sets them, and applies. */
	private static void makePrivate(DbNode folder) {
		FolderOptionPanel options = new FolderOptionPanel(true);
		options.setIsOwnerOrAdmin(false, true);
		options.setCreateSubfolders(true);
		options.setCreateReservations(true);
		options.setLocationNotFrozen(true);
		options.setContentNotFrozen(true);
		options.setPrivate(true);
		// Every option is applied in one call after all the setters. Apart from the admin flags
		// and private, the options match what the new folder dialog sets.
		options.performApply(new ResponseHandler(), folder);
	}
}
