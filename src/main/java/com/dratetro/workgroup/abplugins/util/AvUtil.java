package com.dratetro.workgroup.abplugins.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dratetro.workgroup.abplugins.commands.GetUserPropertiesCommand;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;

/**
 * Helpers of the asset plug-ins: the default project, archive and online projects, the kind of a
 * clip, links and their targets, look-ups of mobs by id and the user properties of a project.
 */
public final class AvUtil
{
	/** The configuration entry that holds the default project. */
	static final String DEFAULT_PROJECT = "com.dratetro.workgroup.default.project";

	private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/** Follows the mob chain through clips that are made of other clips. */
	public static final NodeFilter ASSOCIATION_FILTER = new NodeFilter()
	{
		public boolean accept(Node node) throws CommandFailedException
		{
			// the caller passes the asset a source resolves to: none for a plain file
			return node != null && InterplayUtil.isComplexMob(mimeType(node));
		}

		public Collection<PropertyKey> getKeys()
		{
			return Collections.singletonList(PropertyKey.MIMETYPE_FORWARD);
		}
	};

	private static final class Accessor extends NodeAccessor
	{
		static final Accessor INSTANCE = new Accessor();
	}

	private AvUtil()
	{
	}

	public static ProjectNode getDefaultProject()
	{
		// The entry must hold a ProjectNode, or the cast throws.
		return (ProjectNode) Configuration.getInstance().get(DEFAULT_PROJECT);
	}

	private static String mimeType(Node node) throws CommandFailedException
	{
		return node.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
	}

	public static boolean isArchiveNode(Node node) throws CommandFailedException
	{
		ProjectNode project = JXDKUtilities.getProjectNode(node);
		// asked for icons too, before logon: reading a property of a project not connected would log on
		return project != null && project.isConnected()
			&& Boolean.parseBoolean(project.properties().getString(AvPropertyKeys.IS_ARCHIVE_MANAGER_DIRECT, "false"));
	}

	public static boolean isOnlineNode(ProjectNode project) throws CommandFailedException
	{
		// A project that is not connected counts as online, since isArchiveNode answers false for
		// it.
		return !isArchiveNode(project);
	}

	public static boolean isMasterMob(Node node) throws CommandFailedException
	{
		return AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP.equalsIgnoreCase(mimeType(node));
	}

	public static boolean isSubClip(Node node) throws CommandFailedException
	{
		return AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP.equalsIgnoreCase(mimeType(node));
	}

	public static boolean isSequence(Node node) throws CommandFailedException
	{
		return AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE.equalsIgnoreCase(mimeType(node));
	}

	private static boolean isBelowFolderOfType(DbNode node, String folderMimeType) throws CommandFailedException
	{
		// The node itself is not checked. The walk stops at the project or at the first parent
		// that is not a DbNode. Folders are tested by their own mime type, not a forwarded one.
		for (Node parent = node.getParent(); parent instanceof DbNode && !(parent instanceof ProjectNode); parent = parent.getParent())
			if (folderMimeType.equalsIgnoreCase(parent.properties().getString(PropertyKey.MIMETYPE_DIRECT, "")))
				return true;
		return false;
	}

	public static boolean IsInLocalBin(DbNode node) throws CommandFailedException
	{
		return isBelowFolderOfType(node, AvConstants.AB_PROPERTY_MIME_TYPE_LOCAL_BIN);
	}

	public static boolean IsInSentToPlayback(DbNode node) throws CommandFailedException
	{
		return isBelowFolderOfType(node, AvConstants.AB_PROPERTY_MIME_TYPE_PBDEVICE);
	}

	/** The asset a link points to, the asset itself, or null for other nodes. */
	public static AbstractAssetFileNode resolveNode(Node node) throws CommandFailedException
	{
		return InterplayUtil.resolveNode(node);
	}

	/** The handles of the links to the asset ("|"-separated in the link targeted property). */
	public static List<Handle> getLinkHandleList(DbNode node, boolean flush) throws CommandFailedException
	{
		if (flush)
			node.properties().flush(PropertyKey.LINKTARGETEDBY_FORWARD);
		String linkHandles = node.properties().getString(PropertyKey.LINKTARGETEDBY_FORWARD, null);
		// A missing and an empty property both give an empty list.
		if (linkHandles == null || linkHandles.length() == 0)
			return Collections.emptyList();
		List<Handle> handles = new ArrayList<Handle>();
		// Empty pieces are skipped: "12||34|" gives two handles. A piece that parseHandle rejects
		// ends the call with its exception.
		for (String handle : linkHandles.split("\\|"))
			if (handle.length() > 0)
				handles.add(TypeConverters.abConverter().parseHandle(handle));
		return handles;
	}

	public static NodeCollection findLinkNodes(AbstractAssetFileNode node, boolean flush) throws CommandFailedException
	{
		return new HandleNodeCollection(node, getLinkHandleList(node, flush));
	}

	public static NodeCollection findLinkNodes(AbstractAssetFileNode node) throws CommandFailedException
	{
		return findLinkNodes(node, false);
	}

	public static Node findFirstLinkNode(AbstractAssetFileNode node) throws CommandFailedException
	{
		return Algorithms.firstNode(findLinkNodes(node));
	}

	/** The master clip of a clip: the clip itself, or the first master clip up its mob chain. */
	public static DbNode findMasterClip(DbNode node) throws CommandFailedException
	{
		final AbstractAssetFileNode asset = resolveNode(node);
		// Nodes that are not assets give null, and a master clip answers itself.
		if (asset == null || isMasterMob(asset))
			return asset;
		final List<DbNode> found = new ArrayList<DbNode>();
		InterplayUtil.walkMobChain(asset, new NodeFilter()
		{
			public boolean accept(Node n) throws CommandFailedException
			{
				// Stops descending once a master clip is found, and never goes below one.
				return found.isEmpty() && !isMasterMob(n);
			}

			public Collection<PropertyKey> getKeys()
			{
				return Collections.singletonList(PropertyKey.MIMETYPE_FORWARD);
			}
		}, new net.lorrerel.JXDK.commands.Command<Void>()
		{
			public Void execute(net.lorrerel.JXDK.ResponseHandler handler, Node n) throws CommandFailedException
			{
				// The first master clip met wins. Later ones are ignored.
				if (found.isEmpty() && isMasterMob(n))
					found.add((DbNode) n);
				return null;
			}
		}, false);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The assets with the given mob id in the project. */
	public static List<AbstractAssetFileNode> fastMobIDLookup(ProjectNode project, String mobId) throws CommandFailedException
	{
		List<AbstractAssetFileNode> result = new ArrayList<AbstractAssetFileNode>();
		NodeCollection nodes = findByNames(project, Collections.singletonList(mobId)).nodes(mobId);
		if (nodes != null)
			for (Node node : Algorithms.toCollection(nodes))
			{
				AbstractAssetFileNode asset = resolveNode(node);
				// A link and its asset resolve to the same asset, which is kept once, in the order
				// found.
				if (asset != null && !result.contains(asset))
					result.add(asset);
			}
		return result;
	}

	/** The first node with each of the given mob ids that the project holds. */
	public static Map<String, Node> bulkFastMobIDLookup(ProjectNode project, List<String> mobIds) throws CommandFailedException
	{
		// Keeps the order of mobIds. Ids without a node are left out, and an id given twice
		// appears once.
		Map<String, Node> result = new LinkedHashMap<String, Node>();
		FindObjectsByNameResponse response = findByNames(project, mobIds);
		for (String mobId : mobIds)
		{
			NodeCollection nodes = response.nodes(mobId);
			Node node = nodes == null ? null : Algorithms.firstNode(nodes);
			if (node != null)
				result.put(mobId, node);
		}
		return result;
	}

	private static FindObjectsByNameResponse findByNames(ProjectNode project, List<String> names) throws CommandFailedException
	{
		return Accessor.INSTANCE.requests(project).findObjectsByName().names(names).execute();
	}

	public static Node findFirstAbstractAssetFileNode(FolderNode folder, String mobId) throws CommandFailedException
	{
		// The folder only supplies its project. The search covers the whole project.
		List<AbstractAssetFileNode> assets = fastMobIDLookup(JXDKUtilities.getProjectNode(folder), mobId);
		return assets.isEmpty() ? null : assets.get(0);
	}

	/** The child of the folder with the given name, or null. */
	public static Node findFirstChild(FolderNode folder, String name) throws CommandFailedException
	{
		for (Node child : Algorithms.toCollection(folder.children()))
			if (name.equals(child.getName()))
				return child;
		return null;
	}

	/** The node with the given handle number in the project, or null if the text is no handle or names no item. */
	public static Node findFirstNodeByHandler(ProjectNode project, String handle) throws CommandFailedException
	{
		Handle parsed;
		try
		{
			parsed = TypeConverters.abConverter().parseHandle(handle);
		}
		catch (IllegalArgumentException e)
		{
			// Text that is not a handle gives null instead of an exception.
			return null;
		}
		return DbNode.createFromHandle(project, parsed);
	}

	public static String getMonikerFromNode(Node node) throws CommandFailedException
	{
		return new ObjectMoniker(node).toString();
	}

	public static Node getNodeFromMoniker(ProjectNode project, String moniker) throws CommandFailedException
	{
		net.lorrerel.JXDK.params.ResolveParam param = new net.lorrerel.JXDK.params.ResolveParam();
		param.setBaseNode(project);
		return new ObjectMoniker(moniker).resolve(param);
	}

	public static String getArchiveHostname(ProjectNode project) throws CommandFailedException
	{
		return project.properties().getString(AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT, null);
	}

	public static void setArchiveHostname(ProjectNode project, String hostName) throws CommandFailedException
	{
		project.properties().set(AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT, hostName);
	}

	/** The key of the property layout (market) configured for the project of the node, or null. */
	public static String getConfiguredPropertyLayout(Node node) throws CommandFailedException
	{
		return JXDKUtilities.getProjectNode(node).properties().getString(AvPropertyKeys.PROPERTY_LAYOUT_DIRECT, null);
	}

	/** The resolutions registered in the project of the node. */
	public static List<Resolution> getAvailableResolutions(Node node) throws CommandFailedException
	{
		// The list is "|"-separated. A resolution is included only if its display name matches an
		// entry exactly.
		final List<String> names = Arrays.asList(JXDKUtilities.getProjectNode(node).properties().getString(AvPropertyKeys.RESOLUTIONLIST, "").split("\\|"));
		return Resolutions.filter(Resolutions.all(), new java.util.function.Predicate<Resolution>()
		{
			public boolean test(Resolution resolution)
			{
				return names.contains(resolution.getDisplayName());
			}
		});
	}

	/** The property nodes of the user properties of the project, all or only the enabled ones. */
	public static NodeGenerator getUserPropertyNodes(DbNode node, boolean all) throws CommandFailedException
	{
		GetUserPropertiesResponse response = Accessor.INSTANCE.requests(JXDKUtilities.getProjectNode(node))
			.getUserPropertyInfo().setPropertyNamePrefix(GetUserPropertiesCommand.USER_PROPERTY_PREFIX).setRetrieveEnabledAndDisabled(all).execute();
		return response.nodes();
	}

	public static List<String> getUserPropertyNames(ProjectNode project) throws CommandFailedException
	{
		try
		{
			return GetUserPropertiesCommand.create().execute(net.lorrerel.JXDK.ResponseHandler.NULL_RESPONSE_HANDLER, project);
		}
		catch (net.lorrerel.JXDK.OperationVetoException e)
		{
			// A veto is turned into a failure, so callers handle a single exception type.
			throw new CommandFailedException(e);
		}
	}

	/** Reads a date of the mob metadata ("MM/dd/yyyy HH:mm:ss"). */
	public static Date parseDateString(String text) throws CommandFailedException
	{
		try
		{
			// A new format per call, as SimpleDateFormat is not thread-safe. It uses the default
			// time zone and is lenient: month 13 rolls into the next year. Text after the seconds
			// is ignored.
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		}
		catch (ParseException e)
		{
			throw new CommandFailedException(e);
		}
	}

	/** The workspaces that hold media files of the mob (the share of each file path "\\server\workspace\..."). */
	public static Set<String> toWorkspaceSet(mob m)
	{
		Set<String> workspaces = new LinkedHashSet<String>();
		for (Iterator<locator> it = m.locatorIterator(); it.hasNext();)
		{
			// Backslashes become slashes, and the empty parts a leading "\\" leaves are removed.
			// "\\srv\ws1\media\a.mxf" gives parts srv, ws1, media, a.mxf, so the workspace is
			// "ws1".
			List<String> parts = new ArrayList<String>(Arrays.asList(it.next().getLocator().replace('\\', '/').split("/")));
			parts.removeAll(Collections.singleton(""));
			// A path that has only a server part adds nothing. Workspaces keep first-seen order,
			// each once.
			if (parts.size() > 1)
				workspaces.add(parts.get(1));
		}
		return workspaces;
	}

	/**
	 * Stores in the project the name of the shared storage server that its media files lie on,
	 * taken from the workspaces the media indexer knows, if not set yet.
	 */
	public static void populateSharedStorageServerName(ProjectNode project) throws CommandFailedException
	{
		// An existing non-empty name is never replaced.
		if (project.properties().getString(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, "").length() > 0)
			return;
		for (String path : DefaultMediaIndexerConnection.getConnection(project).getWorkspaces())
		{
			List<String> parts = new ArrayList<String>(Arrays.asList(path.replace('\\', '/').split("/")));
			parts.removeAll(Collections.singleton(""));
			if (!parts.isEmpty())
			{
				// The first path with any part decides. Its first part is the server: "\\srv\ws1"
				// stores "srv". If no path has parts, nothing is stored.
				project.properties().set(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, parts.get(0));
				return;
			}
		}
	}
}
