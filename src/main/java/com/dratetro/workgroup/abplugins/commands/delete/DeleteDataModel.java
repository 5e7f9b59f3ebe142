/*
 * Built once from a selection, it walks every selected node and, for folders, their database
 * children recursively, filing each node under its AssetType. For clip types with media, it
 * resolves the clip, looks up its media files, and adds their counts, sizes, formats and share
 * names to per-type totals and sorted sets. A second set of totals holds the files whose affinity
 * id equals the clip name. The getters expose these results as the live internal collections.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.dratetro.workgroup.abplugins.util.FileLocator;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;

/**
 * What a delete would remove: the selected assets (folders with their content) by asset type, and
 * the media files of the clips with their resolutions and workspaces. Media whose affinity is the
 * clip itself (they were made for it) are counted apart.
 */
public class DeleteDataModel
{
	private final ProjectNode projectNode;
	/**
	 * The constructor fills this map with an empty list for each type, and the media map with a
	 * count for each type, so getNodes and getAssociatedMedia never return null for a type.
	 */
	private final Map<AssetType, List<DbNode>> nodes = new EnumMap<AssetType, List<DbNode>>(AssetType.class);
	private final Map<AssetType, MediaCount> media = new EnumMap<AssetType, MediaCount>(AssetType.class);
	private final Set<String> resolutions = new TreeSet<String>();
	/**
	 * Workspaces compare case-insensitively, so MyShare and myshare are kept once; resolutions
	 * compare exactly.
	 */
	private final Set<String> workspaces = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	private final Set<String> affinityResolutions = new TreeSet<String>();
	private final Set<String> affinityWorkspaces = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	/** Numbers and sizes (bytes) of the media files of the clips of one type. */
	public static class MediaCount
	{
		private int count;
		private int affinityCount;
		private long mediaSize;
		private long affinityMediaSize;

		/**
		 * A file with affinity counts in both totals: adding a 100 byte file and a 50 byte file,
		 * the second with affinity, gives count 2, size 150, affinity count 1 and affinity size
		 * 50.
		 */
		void add(MediaNode file, boolean affinity)
		{
			count++;
			mediaSize += file.getFileSize();
			if (affinity)
			{
				affinityCount++;
				affinityMediaSize += file.getFileSize();
			}
		}

		public int getCount()
		{
			return count;
		}

		public int getAffinityCount()
		{
			return affinityCount;
		}

		public long getMediaSize()
		{
			return mediaSize;
		}

		public long getAffinityMediaSize()
		{
			return affinityMediaSize;
		}
	}

	public DeleteDataModel(ResponseHandler handler, List<DbNode> selection) throws CommandFailedException, OperationVetoException
	{
		for (AssetType type : AssetType.values())
		{
			nodes.put(type, new ArrayList<DbNode>());
			media.put(type, new MediaCount());
		}
		// The project is taken from the first selected node only; an empty selection leaves it
		// null.
		projectNode = selection.isEmpty() ? null : JXDKUtilities.getProjectNode(selection.get(0));
		// Because the seen set is shared, a node selected directly and also inside a selected
		// folder is filed and counted only once, at its first visit.
		Set<DbNode> seen = new LinkedHashSet<DbNode>();
		for (DbNode node : selection)
			collect(node, seen);
	}

	private void collect(DbNode node, Set<DbNode> seen) throws CommandFailedException
	{
		// Set.add returns false for a node already visited, which also stops a second descent into
		// the same folder.
		if (!seen.add(node))
			return;
		AssetType type = AssetType.of(node);
		nodes.get(type).add(node);
		if (node instanceof FolderNode)
		{
			// Children that are not database items are ignored, and each folder is filed under
			// FOLDER_ASSET before its content.
			for (Node child : Algorithms.toCollection(((FolderNode) node).children()))
				if (child instanceof DbNode)
					collect((DbNode) child, seen);
		}
		else if (type.hasMedia())
		{
			AbstractAssetFileNode clip = InterplayUtil.resolveNode(node);
			if (clip != null)
				for (MediaNode file : InterplayUtil.findMediaNodes(clip))
				{
					// A file has affinity only when its affinity id is exactly the clip's name.
					boolean affinity = clip.getName().equals(file.getAffinityId());
					media.get(type).add(file, affinity);
					// Passing null as the affinity set records the value only in the overall set.
					add(file.getFormat(), resolutions, affinity ? affinityResolutions : null);
					add(file.getShareName(), workspaces, affinity ? affinityWorkspaces : null);
				}
		}
	}

	private static void add(String value, Set<String> all, Set<String> affinity)
	{
		// Null or empty formats and share names are left out of the sets, though the file still
		// counts in MediaCount.
		if (value == null || value.length() == 0)
			return;
		all.add(value);
		if (affinity != null)
			affinity.add(value);
	}

	public ProjectNode getProjectNode()
	{
		return projectNode;
	}

	/** The selected assets of the type (folder content included). */
	public List<DbNode> getNodes(AssetType type)
	{
		return nodes.get(type);
	}

	public MediaCount getAssociatedMedia(AssetType type)
	{
		return media.get(type);
	}

	public Collection<String> getResolutions()
	{
		return resolutions;
	}

	public Collection<String> getWorkspaces()
	{
		return workspaces;
	}

	public Collection<String> getAffinityResolutions()
	{
		return affinityResolutions;
	}

	public Collection<String> getAffinityWorkspaces()
	{
		return affinityWorkspaces;
	}

	/** The workspace of a media file path <code>\\server\workspace\...</code>. */
	public static String extractWorkspaceFromPath(String path)
	{
		// The parsing is FileLocator's; AvDeleteCommand uses this to match file mob paths against
		// the selected workspaces.
		return FileLocator.valueOf(path).getWorkspace();
	}
}
