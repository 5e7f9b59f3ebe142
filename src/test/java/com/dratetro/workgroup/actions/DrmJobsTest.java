/*
 * Runs one restriction through its whole life on a master clip. The master clip is made in a new
 * folder by the bulk master-mob command, and a DRM is set on it. The DRM is then read back through
 * both the clip and its link target, and removed again. Each step works on the clip node found
 * after creation, so the steps must run in this order.
 */
package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.GetAllDRMsCommand;
import net.lorrerel.JXDK.commands.drm.RemoveDRMsCommand;
import net.lorrerel.JXDK.commands.drm.SetDRMsCommand;
import net.lorrerel.common.Instant;

/** Restrictions (DRM) of a clip: set, listed as the import action and the DRM pane list them, removed. */
public class DrmJobsTest {

	@Test
	public void setListRemoveRestriction() throws Exception {
		DbNode rushes = newFolder(project(), "Rushes");
		// The bulk command runs against the project, not the folder, and the folder it should land
		// in is passed inside the MasterMobInfoSet.
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(new MasterMobInfoSet(rushes, "mob-3",
				AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP))).executeSetMasterMobInfoBulk(new ResponseHandler(), project());
		// The clip is looked up by the mob name given above and is cast to LinkNode later, so it
		// must come back as a link node.
		DbNode clip = child(rushes, "mob-3");
		SetDRMsCommand.create(Collections.singleton(new DRM.Builder(null, 10, 25, "Administrator").comment("no air").create()))
				.execute(new ResponseHandler(), clip);
		Map<UMID, DRM> drms = GetAllDRMsCommand.create(false).execute(new ResponseHandler(), clip);
		// A single set gives exactly one entry, keyed by UMID.
		assertEquals(1, drms.size());
		// the restriction lies on the master clip, whether asked through the folder's link (as the DRM pane asks) or not
		assertEquals(drms.keySet(), ((Map<?, ?>) GetAllDRMsCommand.create(false).execute(new ResponseHandler(), ((LinkNode) clip).getTarget())).keySet());
		DRM drm = drms.values().iterator().next();
		assertEquals("no air", drm.getComment());
		// The duration is the third builder argument, 25, unchanged by the round trip.
		assertEquals(25, drm.getDuration());
		// Removal is keyed by the uid read back from the server, not by the built DRM, together
		// with the current time.
		RemoveDRMsCommand.create(Collections.singletonMap(drm.getUid(), Instant.now())).execute(new ResponseHandler(), clip);
		// The map is read fresh, so an empty result shows the server dropped the restriction.
		assertEquals(0, ((Map<?, ?>) GetAllDRMsCommand.create(false).execute(new ResponseHandler(), clip)).size());
	}
}
