package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.FileLocator;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Deletes assets and their media. Each run does what its selectors ask: the media files of the
 * clips of the media types (filtered by resolution, workspace, affinity and file format), the
 * metadata of the assets of the metadata types, their local copies, broken links and emptied
 * folders. Every deletion (or, in a preflight, what a deletion would give) is reported to the
 * listeners with the server's status.
 */
public class AvDeleteCommand implements Command<Void>
{
	/** The parts of a delete that a run does. */
	public enum Selector
	{
		/**
		 * BROKEN_LINKS only has effect together with METADATA.
		 */
		MEDIA, METADATA, LOCALCOPY, BROKEN_LINKS, EMPTY_FOLDERS
	}

	/** Where a delete takes its assets from. */
	public interface DataSource
	{
		/** The assets of the given types. */
		List<DbNode> getNodes(Collection<AssetType> types) throws CommandFailedException, OperationVetoException;
	}

	/** The assets of a delete data model. */
	public static class ModelDataSource implements DataSource
	{
		private final DeleteDataModel model;

		public ModelDataSource(DeleteDataModel model)
		{
			this.model = model;
		}

		/**
		 * Nodes come in the order of the given types. The model holds each node under one type
		 * only.
		 */
		public List<DbNode> getNodes(Collection<AssetType> types)
		{
			List<DbNode> nodes = new ArrayList<DbNode>();
			for (AssetType type : types)
				nodes.addAll(model.getNodes(type));
			return nodes;
		}
	}

	/** Given assets; with recursive also the content of given folders. */
	public static class NodeDataSource implements DataSource
	{
		private final List<? extends Node> nodes;
		private final boolean recursive;

		public NodeDataSource(List<? extends Node> nodes, boolean recursive)
		{
			this.nodes = nodes;
			this.recursive = recursive;
		}

		public List<DbNode> getNodes(Collection<AssetType> types) throws CommandFailedException, OperationVetoException
		{
			List<DbNode> result = new ArrayList<DbNode>();
			add(nodes, types, result);
			return result;
		}

		/**
		 * Nodes that are not database items are skipped, inside folders too. A folder is descended
		 * into even when its own type is not asked for, and its content follows it in the result.
		 */
		private void add(Collection<? extends Node> candidates, Collection<AssetType> types, List<DbNode> result) throws CommandFailedException
		{
			for (Node node : candidates)
			{
				if (!(node instanceof DbNode))
					continue;
				if (types.contains(AssetType.of((DbNode) node)))
					result.add((DbNode) node);
				if (recursive && node instanceof FolderNode)
					add(Algorithms.toCollection(((FolderNode) node).children()), types, result);
			}
		}
	}

	/**
	 * deleteMedia reads the locator, format and affinity from these properties. A property read
	 * there must be requested here.
	 */
	private static final List<PropertyKey> FILE_MOB_KEYS = Arrays.asList(AvPropertyKeys.FILE_MOB_LOCATORDIRECT,
		AvPropertyKeys.FILEMOBFORMATDIRECT, AvPropertyKeys.FILEMOBAFFINITYDIRECT, AvPropertyKeys.FILEMOBSIZEDIRECT, AvPropertyKeys.FILEMOBSTATUS);

	private final DataSource dataSource;
	private final List<DeleteResultListener> listeners = new ArrayList<DeleteResultListener>();
	/**
	 * Empty by default, so the MEDIA step deletes nothing until media types are set.
	 */
	private Collection<AssetType> mediaTypes = EnumSet.noneOf(AssetType.class);
	private Collection<AssetType> metaDataTypes;
	/**
	 * All parts run unless setSelector narrows them.
	 */
	private Set<Selector> selector = EnumSet.allOf(Selector.class);
	private boolean mediaOverride;
	private boolean metaDataOverride;
	private boolean forceLockDeletion;
	private boolean useAffinity;
	private boolean includeReferencedAssets;
	private boolean preflight;
	private OmfDeletePolicy omfDeletePolicy = OmfDeletePolicy.MXF_AND_OMF;
	private Collection<String> resolutions;
	private Collection<String> workspaces;

	public static AvDeleteCommand create(DataSource dataSource)
	{
		return new AvDeleteCommand(dataSource);
	}

	protected AvDeleteCommand(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public void addDeleteResultListener(DeleteResultListener listener)
	{
		listeners.add(listener);
	}

	public void setMediaTypes(Collection<AssetType> mediaTypes)
	{
		this.mediaTypes = mediaTypes;
	}

	/** The types whose metadata is deleted; all types if never set. */
	public void setMetaDataTypes(Collection<AssetType> metaDataTypes)
	{
		this.metaDataTypes = metaDataTypes;
	}

	public void setSelector(Collection<Selector> selector)
	{
		// EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the separate
		// empty case.
		this.selector = selector.isEmpty() ? EnumSet.noneOf(Selector.class) : EnumSet.copyOf(selector);
	}

	public void setMediaOverride(boolean mediaOverride)
	{
		this.mediaOverride = mediaOverride;
	}

	public void setMetaDataOverride(boolean metaDataOverride)
	{
		this.metaDataOverride = metaDataOverride;
	}

	public void setForceLockDeletion(boolean forceLockDeletion)
	{
		this.forceLockDeletion = forceLockDeletion;
	}

	/** Whether only media made for the clip itself (its affinity) are deleted. */
	public void setUseAffinity(boolean useAffinity)
	{
		this.useAffinity = useAffinity;
	}

	public void setIncludeReferencedAssets(boolean includeReferencedAssets)
	{
		this.includeReferencedAssets = includeReferencedAssets;
	}

	/** A preflight reports what the delete would do, deleting nothing. */
	public void setPreflight(boolean preflight)
	{
		this.preflight = preflight;
	}

	public void setOmfDeletePolicy(OmfDeletePolicy omfDeletePolicy)
	{
		this.omfDeletePolicy = omfDeletePolicy;
	}

	/** The resolutions whose media are deleted; all if never set. */
	public void setResolutions(Collection<String> resolutions)
	{
		this.resolutions = resolutions;
	}

	/** The workspaces whose media are deleted; all if never set. */
	public void setWorkspaces(Collection<String> workspaces)
	{
		this.workspaces = workspaces;
	}

	/**
	 * Whether the delete takes a media file: its format and workspace are selected, it belongs to
	 * the clip when affinity is asked for, and the OMF policy deletes its file format.
	 */
	boolean selectsMedia(String path, String format, String workspace, boolean ownAffinity)
	{
		// A null resolution or workspace list means no filter, but an empty one selects nothing.
		// Formats are compared with case and workspaces without, matching DeleteDataModel's sets.
		return (resolutions == null || resolutions.contains(format)) && (workspaces == null || containsIgnoreCase(workspaces, workspace))
			&& (!useAffinity || ownAffinity) && omfDeletePolicy.deletes(path);
	}

	private static boolean containsIgnoreCase(Collection<String> values, String value)
	{
		for (String v : values)
			if (v.equalsIgnoreCase(value))
				return true;
		return false;
	}

	public Void execute(ResponseHandler handler, Node context) throws CommandFailedException, OperationVetoException
	{
		// Media go first, while the clips they are found through still exist. Empty folders go
		// last, so folders emptied by the metadata step can go in the same run.
		if (selector.contains(Selector.MEDIA))
			for (DbNode node : dataSource.getNodes(mediaTypes))
				deleteMedia(handler, node);
		Collection<AssetType> types = metaDataTypes != null ? metaDataTypes : EnumSet.allOf(AssetType.class);
		// Fetched once and used by both the local copy and the metadata step.
		List<DbNode> nodes = dataSource.getNodes(types);
		// Local copies are never removed in a preflight. Folders have no local copy to remove.
		if (selector.contains(Selector.LOCALCOPY) && !preflight)
			for (DbNode node : nodes)
				if (!(node instanceof FolderNode))
					DeleteLocalCopyCommand.create().execute(handler, node);
		if (selector.contains(Selector.METADATA))
			for (DbNode node : nodes)
			{
				AssetType type = AssetType.of(node);
				// Folders are handled only by the EMPTY_FOLDERS step. Broken links are handled
				// only when BROKEN_LINKS is selected too.
				if (type == AssetType.FOLDER_ASSET || (type == AssetType.BROKEN_LINK && !selector.contains(Selector.BROKEN_LINKS)))
					continue;
				// Mobs are purged on the server, other assets are deleted here. Either way the
				// result code goes into the event.
				fire(false, new DeleteResultEvent(this, type, node, type.isMob() ? purge(handler, node) : delete(handler, node)));
			}
		if (selector.contains(Selector.EMPTY_FOLDERS))
		{
			// the folders whatever the metadata types: the delete dialog takes the folder type out of them
			List<DbNode> folders = dataSource.getNodes(EnumSet.of(AssetType.FOLDER_ASSET));
			// From last to first: a folder's content follows it in the list, so subfolders are
			// deleted before their parents are checked for being empty.
			for (int i = folders.size() - 1; i >= 0; i--)
				if (folders.get(i) instanceof FolderNode && isEmpty((FolderNode) folders.get(i)))
					fire(false, new DeleteResultEvent(this, AssetType.FOLDER_ASSET, folders.get(i), delete(handler, folders.get(i))));
		}
		return null;
	}

	/** A folder is empty when it holds no database item (its history container does not count). */
	private static boolean isEmpty(FolderNode folder) throws CommandFailedException
	{
		for (Node child : Algorithms.toCollection(folder.children()))
			if (child instanceof DbNode)
				return false;
		return true;
	}

	private void fire(boolean media, DeleteResultEvent event) throws CommandFailedException, OperationVetoException
	{
		// Listeners are called in the order they were added. An exception from one stops the
		// delete.
		for (DeleteResultListener listener : listeners)
		{
			if (media)
				listener.deleteMediaResult(event);
			else
				listener.deleteResult(event);
		}
	}

	private ParamList params()
	{
		ParamList params = new ParamList();
		// Sent with every server command, so a preflight reaches the server as well.
		params.set("Preflight", preflight);
		params.set("ForceLockedDeletion", forceLockDeletion);
		return params;
	}

	/** Deletes the media files that the delete takes of a clip. */
	private void deleteMedia(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException
	{
		AssetType type = AssetType.of(node);
		AbstractAssetFileNode clip = InterplayUtil.resolveNode(node);
		// Types without media, and clips that cannot be resolved, are skipped without any event.
		if (!type.hasMedia() || clip == null)
			return;
		GetMasterMobInfoBulkCommand get = GetMasterMobInfoBulkCommand.create(Arrays.asList(new MasterMobInfoGet(clip.getParent(), clip.getName())));
		// The result is keyed by clip name. A missing entry or no file mobs means nothing to
		// delete.
		MasterMobInfoBulkResultGet.MasterMobInfoResultGet info = get.executeGetMasterMobInfoBulk(handler, clip).getMasterMobInfos().get(clip.getName());
		if (info == null || info.getFileMobs().isEmpty())
			return;
		List<FileMobInfo> fileMobIds = new ArrayList<FileMobInfo>();
		for (String id : info.getFileMobs())
			fileMobIds.add(new FileMobInfo(id));
		Map<String, FileMobInfoBulkResultGet.FileMobInfoResultGet> fileMobs = GetFileMobInfoBulkCommand.create(fileMobIds, FILE_MOB_KEYS)
			.executeGetFileMobInfoBulkCommand(handler, clip).getFileMobInfos();
		// Each file mob node appears once, in a fixed order. The result codes are read back by
		// that order.
		Set<DbNode> selected = new LinkedHashSet<DbNode>();
		for (FileMobInfoBulkResultGet.FileMobInfoResultGet fileMob : fileMobs.values())
		{
			PropertyList properties = fileMob.getProperties();
			String path = properties.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "");
			// A file mob without a locator gets an empty workspace. It then passes the workspace
			// filter only when no workspaces are set.
			String workspace = path.length() > 0 ? DeleteDataModel.extractWorkspaceFromPath(path) : "";
			// The file mob has affinity when its affinity is the clip's own name.
			boolean ownAffinity = clip.getName().equals(properties.getString(AvPropertyKeys.FILEMOBAFFINITYDIRECT, ""));
			// File mobs without a node cannot be sent and are skipped.
			if (fileMob.getNode() != null && selectsMedia(path, properties.getString(AvPropertyKeys.FILEMOBFORMATDIRECT, ""), workspace, ownAffinity))
				selected.add(fileMob.getNode());
		}
		if (selected.isEmpty())
			return;
		ParamList params = params();
		params.set("Override", mediaOverride);
		ParamList list = new ParamList();
		for (DbNode fileMob : selected)
			list.add("FileMob", fileMob.getHandle());
		params.set("FileMobList", list);
		ParamList out = clip.runCommand(handler, "NxNServer_WgsDeleteUnprotectedEssence", params);
		// Result number i belongs to the i-th file mob in the list sent.
		int i = 0;
		for (DbNode fileMob : selected)
			fire(true, new DeleteResultEvent(this, type, fileMob, out.getInt("Result", i++)));
	}

	/** Purges a clip of the editors (its link here and, unless still used, its master mob). */
	private int purge(ResponseHandler handler, DbNode node) throws CommandFailedException
	{
		ParamList params = params();
		params.set("Override", metaDataOverride);
		params.set("IncludeReferencedAssets", includeReferencedAssets);
		// The server identifies the mob by the node's name.
		params.set("MobId", node.getName());
		return node.runCommand(handler, "NxNServer_WgsPurgeMasterMob", params).getInt("Result");
	}

	/** Deletes any other asset, folder or broken link; in a preflight only reports success. */
	private int delete(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException
	{
		if (!preflight)
		{
			// The user confirmed the whole delete in the delete dialog: no second question per node.
			DeleteCommand delete = DeleteCommand.create();
			delete.setRemovePolicy(RemovePolicy.ALWAYS);
			delete.execute(handler, node);
		}
		// Always 0. A real delete that fails throws instead of returning a code.
		return 0;
	}
}
