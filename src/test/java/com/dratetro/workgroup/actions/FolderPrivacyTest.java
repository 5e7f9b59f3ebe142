package com.dratetro.workgroup.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.dratetro.workgroup.gui.components.FolderOptionPanel;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;

/** The folder options of the editor's folder dialogs (folder security, New folder... > Advanced) against the server stand-in. */
public class FolderPrivacyTest {

	@Test
	public void folderMadePrivateReadsPrivate() throws Exception {
		DbNode folder = newFolder(project(), "Made private");
		makePrivate(folder);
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
		assertTrue(StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return options.isPrivate() && !options.getComponent(0).isEnabled() && options.canCreateSubfolder()
						&& options.isContentNotFrozen();
			}
		}));
		options.performApply(new ResponseHandler(), folder);
		assertFalse(options.isFolderPrivate(false, new ResponseHandler(), folder));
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
		options.performApply(new ResponseHandler(), folder);
	}
}
