/*
 * Collects node construction and a set of node operations behind one object. Most create methods
 * build a node from a RequestFactory and its parent Node. The others pass extra flags or
 * properties, or delegate to a static factory or to the parent. The remaining methods each forward
 * one call to the node, group or server passed in and add no logic of their own. The one exception
 * is requests, which first registers the node in its connection's node cache. The class holds no
 * state, so an instance behaves the same for every caller.
 */
package net.lorrerel.JXDK;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.RequestFactory;

import org.jetbrains.annotations.NonNls;

public class NodeAccessor {

	/**
	 * Protected, so instances come only from subclasses or from code in this package.
	 */
	protected NodeAccessor() {
		super();
	}

	public AbstractAssetFileNode createAbstractAssetFileNode(RequestFactory requests, Node parent) {
		return new AbstractAssetFileNode(requests, parent);
	}

	public AbstractAssetFolderNode createAbstractAssetFolderNode(RequestFactory requests, Node parent) {
		return new AbstractAssetFolderNode(requests, parent);
	}

	public DeletedFileNode createDeletedFileNode(RequestFactory requests, Node parent, boolean isRestorable) {
		return new DeletedFileNode(requests, parent, isRestorable);
	}

	public DeletedFolderNode createDeletedFolderNode(RequestFactory requests, Node parent, boolean isRestorable) {
		return new DeletedFolderNode(requests, parent, isRestorable);
	}

	public DeletedItemsFolderNode createDeletedItemsFolderNode(RequestFactory requests, Node parent) {
		return new DeletedItemsFolderNode(requests, parent);
	}

	public DeletedItemsSubLevelFolderNode createDeletedItemsSubLevelFolderNode(RequestFactory requests, Node parent) {
		return new DeletedItemsSubLevelFolderNode(requests, parent);
	}

	public DeletedItemsTopLevelFolderNode createDeletedItemsTopLevelFolderNode(RequestFactory requests, Node parent) {
		return new DeletedItemsTopLevelFolderNode(requests, parent);
	}

	/**
	 * Unlike its neighbours, this goes through HistoryContainerNode.getInstance rather than a
	 * constructor, and it needs no RequestFactory.
	 */
	public HistoryContainerNode createHistoryContainerNode(Node parent) {
		return HistoryContainerNode.getInstance(parent);
	}

	public LinkNode createLinkNode(RequestFactory requests, Node parent) {
		return new LinkNode(requests, parent);
	}

	public MessageNode createMessageNode(RequestFactory requests, Node parent) {
		return new MessageNode(requests, parent);
	}

	/**
	 * The only create method that takes a ProjectNode parent and declares CommandFailedException;
	 * inbox is passed to the MessengerNode constructor unchanged.
	 */
	public MessengerNode createMessengerNode(ProjectNode parent, boolean inbox) throws CommandFailedException {
		return new MessengerNode(parent, inbox);
	}

	public LabelNode createLabelNode(RequestFactory requests, Node parent) {
		return new LabelNode(requests, parent);
	}

	public RoleNode createRoleNode(RequestFactory requests, Node parent) {
		return new RoleNode(requests, parent);
	}

	public SystemFileNode createSystemFileNode(RequestFactory requests, Node parent) {
		return new SystemFileNode(requests, parent);
	}

	public SystemFolderNode createSystemFolderNode(RequestFactory requests, Node parent) {
		return new SystemFolderNode(requests, parent);
	}

	public UserGroupNode createUserGroupNode(RequestFactory requests, Node parent) {
		return new UserGroupNode(requests, parent);
	}

	public UserNode createUserNode(RequestFactory requests, Node parent) {
		return new UserNode(requests, parent);
	}

	public VersionControlFileNode createVersionControlFileNode(RequestFactory requests, Node parent) {
		return new VersionControlFileNode(requests, parent);
	}

	public VersionControlFolderNode createVersionControlFolderNode(RequestFactory requests, Node parent) {
		return new VersionControlFolderNode(requests, parent);
	}

	public VersionNode createVersionNode(RequestFactory requests, Node parent) {
		return new VersionNode(requests, parent);
	}

	public ReferencedAssetNode createReferencedAssetNode(RequestFactory requests, Node parent, PropertyMap properties) {
		return new ReferencedAssetNode(requests, parent, properties);
	}
	
	/**
	 * Builds a VersionControlFolderNode exactly as createVersionControlFolderNode does, but
	 * returns it as the wider FolderNode type.
	 */
	public FolderNode createSyncedProjectNode(RequestFactory requests, Node parent) {
		return new VersionControlFolderNode(requests, parent);
	}

	/**
	 * The server name handed to ServerNodeFactory is address.getHostName(), which may trigger a
	 * reverse lookup for an address created without a name. A null address throws
	 * NullPointerException. The display name and authentication go through as passed.
	 */
	public ServerNode createServerNode(String displayName, InetAddress address, UserAuthentification authentication, String acceptedProtocols) {
		return ServerNodeFactory.createServer(address.getHostName(), displayName, authentication);
	}

	public ProjectNode createProject(ServerNode parent, net.lorrerel.JXDK.Project project) {
		return parent.createProject(project);
	}

	public void removeProjectFromProjectGroup(ProjectGroup group, ProjectNode project) {
		group.remove(project);
	}

	public void setParent(DbNode node, Node parent) throws CommandFailedException {
		node.setParent(parent);
	}

	public void invalidate(DbNode node) throws CommandFailedException {
		node.invalidate();
	}

	/**
	 * This form passes the response handler, parent and tombstone handle through, and unlike the
	 * one-argument form it can also fail with OperationVetoException.
	 */
	public void invalidate(DbNode node, ResponseHandler responseHandler, Node parent, Handle tombstoneTarget) throws CommandFailedException, OperationVetoException {
		node.invalidate(responseHandler, parent, tombstoneTarget);
	}

	public void checkWorkingDirectory(ProjectNode node) throws CommandFailedException {
		node.checkWorkingDirectory();
	}

	public void setAuthentication(ProjectNode node, UserAuthentification authentication) {
		node.setAuthenticationInternal(authentication);
	}

	public ParamList runCommand(ServerNode node, @NonNls String opCode, ParamList inParams) throws CommandFailedException {
		return node.runCommand(opCode, inParams);
	}

	/**
	 * Writes into the properties object from the node's plain getDbNodeProperties(); the overload
	 * below uses the one bound to a given NodePropertiesContext instead.
	 */
	public void addPropertiesToCache(DbNode node, Collection<PropertyKey> requestProps, Map<PropertyKey, ?> props) throws CommandFailedException {
		node.getDbNodeProperties().addToCache(requestProps, props);
	}

	public void addPropertiesToCache(DbNode node, Collection<PropertyKey> requestProps, Map<PropertyKey, ?> props, NodePropertiesContext context) throws CommandFailedException {
		node.getDbNodeProperties(context).addToCache(requestProps, props);
	}

	public void initializeLinkNode(LinkNode linkNode, boolean broken, Node cachedTarget) {
		linkNode.initialize(broken, cachedTarget);
	}

	public void validateFileTransferPath(ServerNode node, String path) throws CommandFailedException {
		node.validateFileTransferPath(path);
	}

	public void internalMove(ResponseHandler responseHandler, DbNode node, Node oldParent, DbNode newParent) throws CommandFailedException, OperationVetoException {
		node.internalMove(responseHandler, oldParent, newParent);
	}

	/**
	 * Same as the four-argument overload with PropertyMap.EMPTY_MAP as the properties, so the
	 * child receives no initial properties.
	 */
	public DbNode getNewDbChild(ResponseHandler responseHandler, DbNode child, Handle tombHandle) throws CommandFailedException, OperationVetoException {
		return child.getNewDbChild(responseHandler, tombHandle, PropertyMap.EMPTY_MAP);
	}

	public DbNode getNewDbChild(ResponseHandler responseHandler, DbNode child, Handle tombHandle, PropertyMap props) throws CommandFailedException, OperationVetoException {
		return child.getNewDbChild(responseHandler, tombHandle, props);
	}

	public void initFromDbNodes(DbNode node, List<? extends DbNode> nodes) throws CommandFailedException {
		node.initFromDbNodes(nodes);
	}

	/**
	 * The node is put into the cache before its factory is returned, so the connection's cache
	 * already holds this node under its handle when the factory is used.
	 */
	public RequestFactory requests(DbNode node) throws CommandFailedException {
		ensureNodeIsCached(node);
		return node.requests();
	}

	/**
	 * Does nothing when the node has no connection or the connection has no cache. Otherwise it
	 * adds the node under its handle on every call, so repeated calls for the same node add the
	 * same key again.
	 */
	private static void ensureNodeIsCached(DbNode node) {
		final ProjectConnection conn = node.getConnection();
		final NodeCache nodeCache = conn == null ? null : conn.getNodeCache();
		if (nodeCache != null) {
			nodeCache.add(node.getHandle(), node);
		}
	}
	
	public UserNode getCachedCurrentUser(ProjectNode project) {
		return project.getCachedCurrentUser();
	}
}
