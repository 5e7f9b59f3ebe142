package com.dratetro.workgroup.abplugins.archivemgr;

import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Collects the resolutions in which selected clips are archived: each clip is looked up in the
 * archive project by its mob id and its file mobs are passed to the node filter, which gathers
 * what it needs; clips the archive does not hold are counted.
 */
public class GetArchiveClipsResolutionCommand
{
	private NodeFilter nodeFilter;
	private ProjectNode archiveProject;
	/** The number of selected clips the archive does not hold. */
	public int notfound;

	public GetArchiveClipsResolutionCommand() throws CommandFailedException
	{
	}

	public void setNodeFilter(NodeFilter nodeFilter)
	{
		this.nodeFilter = nodeFilter;
	}

	public void setArchiveProject(ProjectNode archiveProject)
	{
		this.archiveProject = archiveProject;
	}

	/** The clip of a selected node to look up in the archive, or null to skip it. */
	protected DbNode checkNode(Node node) throws CommandFailedException
	{
		return AvUtil.resolveNode(node);
	}

	/** Passes the file mobs of the clip to the node filter. */
	protected void visitFileMob(ResponseHandler handler, Node clip) throws CommandFailedException
	{
		// Nodes that are not DbNodes are skipped without notice.
		if (!(clip instanceof DbNode))
			return;
		// A null handler is replaced so the commands below always get one.
		ResponseHandler responseHandler = handler != null ? handler : ResponseHandler.NULL_RESPONSE_HANDLER;
		try
		{
			// The result map is keyed by the clip name. When there is no info, nothing reaches the
			// filter.
			MasterMobInfoBulkResultGet.MasterMobInfoResultGet info = GetMasterMobInfoBulkCommand
				.create(java.util.Collections.singletonList(new MasterMobInfoGet(clip.getParent(), clip.getName())))
				.executeGetMasterMobInfoBulk(responseHandler, clip).getMasterMobInfos().get(clip.getName());
			if (info == null)
				return;
			List<FileMobInfo> fileMobs = new ArrayList<FileMobInfo>();
			for (String id : info.getFileMobs())
				fileMobs.add(new FileMobInfo(id));
			// The keys are copied because the filter may return a collection that cannot be
			// changed, such as an empty list. The format key is added so it is always fetched.
			List<PropertyKey> keys = new ArrayList<PropertyKey>(nodeFilter.getKeys());
			keys.add(AvPropertyKeys.FILEMOBFORMATDIRECT);
			for (FileMobInfoBulkResultGet.FileMobInfoResultGet fileMob : GetFileMobInfoBulkCommand.create(fileMobs, keys)
				.executeGetFileMobInfoBulkCommand(responseHandler, clip).getFileMobInfos().values())
				if (fileMob.getNode() != null)
					nodeFilter.accept(fileMob.getNode());
		}
		catch (OperationVetoException e)
		{
			// The veto is wrapped so the method keeps its signature.
			throw new CommandFailedException(e);
		}
	}

	public void executeGetResolutions(ResponseHandler handler, List<? extends Node> selectedNodes) throws CommandFailedException, OperationVetoException
	{
		for (Node node : selectedNodes)
		{
			DbNode clip = checkNode(node);
			// Skipped nodes are not counted as not found.
			if (clip == null)
				continue;
			// The archive project must be set before this call. Only the first match is visited.
			List<AbstractAssetFileNode> archived = AvUtil.fastMobIDLookup(archiveProject, clip.getName());
			if (archived.isEmpty())
				notfound++;
			else
				visitFileMob(handler, archived.get(0));
		}
	}
}
