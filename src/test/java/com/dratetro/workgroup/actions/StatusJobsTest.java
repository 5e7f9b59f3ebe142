package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.MediaCoverage;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;

/** Update status of the clips in a folder against the server stand-in. */
public class StatusJobsTest {

	@Test
	public void updateStatusOfFolder() throws Exception {
		DbNode rushes = newFolder(project(), "Rushes");
		// Sets master mob info for "mob-2" under Rushes; the clip is looked up below by that name.
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoSet(rushes, "mob-2",
				AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP))).executeSetMasterMobInfoBulk(new ResponseHandler(), project());
		// as the update clip status action runs it from the database (the stand-in has no media indexer,
		// which UpdateStatusAction asks first): a clip without media files is offline
		UpdateClipStatusCommand update = UpdateClipStatusCommand.create();
		update.setAllowUseMediaIndexer(false);
		update.execute(new ResponseHandler(), rushes);
		DbNode clip = child(rushes, "mob-2");
		// Flushed before the read, so the assert sees the status the update wrote.
		clip.properties().flush(AvPropertyKeys.MEDIA_STATUS);
		assertEquals(MediaCoverage.OFFLINE.getServerValue(), clip.properties().getString(AvPropertyKeys.MEDIA_STATUS));
	}
}
