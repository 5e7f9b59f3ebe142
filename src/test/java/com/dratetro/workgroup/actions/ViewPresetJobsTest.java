package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.gui.viewpresets.ViewPresetParam;
import com.dratetro.workgroup.gui.viewpresets.ViewPresetUtilities;

import net.lorrerel.GUI.persist.PersistUtilities;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.command.appdata.presets.SetPresetCommand;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;

/** Create, list (as apply view preset reads them) and delete a view preset against the server stand-in. */
public class ViewPresetJobsTest {

	@Test
	public void createListDeleteViewPreset() throws Exception {
		ProjectNode project = project();
		// as CreateViewPresetAction's executor stores the current view
		SetPresetCommand create = SetPresetCommand.create();
		create.setForceCreate(false);
		create.setDisplayName("Editing");
		create.setContent(PersistUtilities.toXml(ViewPreset.asMap(new ViewPreset("Editing", null))));
		create.setPublic(false);
		create.execute(new ResponseHandler(), project);
		List<ViewPresetParam> presets = ViewPresetUtilities.getViewPresetParams(project);
		assertEquals(1, presets.size());
		assertEquals("Editing", presets.get(0).getDisplayName());
		// as ManageViewPresetsAction's executor deletes an entry
		DestroyCommand delete = DestroyCommand.create();
		delete.setRemovePolicy(RemovePolicy.ALWAYS);
		delete.setRecursionEnabled(true);
		delete.execute(new ResponseHandler(), ViewPresetUtilities.getViewPresetNode(project, presets.get(0)));
		assertEquals(0, ViewPresetUtilities.getViewPresetParams(project).size());
	}
}
