/*
 * Tests for how the delete command chooses media files. OmfDeletePolicy decides by file extension.
 * selectsMedia takes a path, a resolution, a workspace and an affinity flag, and checks them
 * against the resolution and workspace lists, the affinity setting and the policy the command
 * holds. Each test starts from a command built over an empty node list.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AvDeleteCommandTest
{
	private static AvDeleteCommand command()
	{
		// The node source is empty, so each result depends only on the settings a test makes.
		return AvDeleteCommand.create(new AvDeleteCommand.NodeDataSource(Collections.<net.lorrerel.JXDK.Node>emptyList(), false));
	}

	@Test
	public void omfPolicyChoosesFilesByFormat()
	{
		assertTrue(OmfDeletePolicy.MXF_ONLY.deletes("\\\\isis\\ws\\clip.V1.mxf"));
		assertFalse(OmfDeletePolicy.MXF_ONLY.deletes("\\\\isis\\ws\\clip.omf"));
		assertTrue(OmfDeletePolicy.OMF_ONLY.deletes("\\\\isis\\ws\\clip.omf"));
		// OMF_ONLY refuses an .MXF file even when the extension is in upper case.
		assertFalse(OmfDeletePolicy.OMF_ONLY.deletes("\\\\isis\\ws\\CLIP.MXF"));
		assertTrue(OmfDeletePolicy.MXF_AND_OMF.deletes("\\\\isis\\ws\\clip.omf"));
		assertTrue(OmfDeletePolicy.MXF_AND_OMF.deletes("\\\\isis\\ws\\clip.mxf"));
	}

	@Test
	public void withoutSelectionEveryMediaFileIsTaken()
	{
		AvDeleteCommand cmd = command();
		// With no resolutions or workspaces set and affinity off, a file passes even when its
		// affinity argument is false.
		assertTrue(cmd.selectsMedia("\\\\isis\\ws\\a.mxf", "DV 25", "ws", false));
	}

	@Test
	public void resolutionsAndWorkspacesRestrictTheMedia()
	{
		AvDeleteCommand cmd = command();
		cmd.setResolutions(Arrays.asList("DV 25"));
		cmd.setWorkspaces(Arrays.asList("News"));
		// The workspace "News" matches the lower-case "news", and the resolution must be listed.
		assertTrue(cmd.selectsMedia("\\\\isis\\news\\a.mxf", "DV 25", "news", false));
		assertFalse(cmd.selectsMedia("\\\\isis\\news\\a.mxf", "DV 50", "news", false));
		assertFalse(cmd.selectsMedia("\\\\isis\\sport\\a.mxf", "DV 25", "sport", false));
	}

	@Test
	public void affinityAndOmfPolicyLimitTheMedia()
	{
		AvDeleteCommand cmd = command();
		// With affinity on, only files whose fourth argument is true are selected.
		cmd.setUseAffinity(true);
		assertFalse(cmd.selectsMedia("\\\\isis\\ws\\a.mxf", "DV 25", "ws", false));
		assertTrue(cmd.selectsMedia("\\\\isis\\ws\\a.mxf", "DV 25", "ws", true));
		// The policy applies on top of affinity: an .mxf file with affinity is dropped under
		// OMF_ONLY.
		cmd.setOmfDeletePolicy(OmfDeletePolicy.OMF_ONLY);
		assertFalse(cmd.selectsMedia("\\\\isis\\ws\\a.mxf", "DV 25", "ws", true));
		assertTrue(cmd.selectsMedia("\\\\isis\\ws\\a.omf", "DV 25", "ws", true));
	}
}
