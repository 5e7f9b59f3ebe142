package net.lorrerel.GUI.util.icons;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.MigrateProjectCommand;
import net.lorrerel.JXDK.commands.ProjectMigrationState;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ResourceUtilities;

/**
 * This is an icon mutator that decorates DBItems with their connection status.
 */
public class ConnectionStatusIconMutator implements IconMutator
{

	/**
	 * Key for the flag to determine if a node is a project node.
	 */
	private static final String ISPROJECTNODE = "ConnectionStatusIconMutator.isProjectNode"; //$NON-NLS-1$

	/**
	 * Key for the flag to determine the connection status.
	 */
	private static final String CONNECTIONSTATUS = "ConnectionStatusIconMutator.connectionStatus"; //$NON-NLS-1$

	/**
	 * Key for the flag to determine if the connection to the project node is secure.
	 */
	private static final String ISSECURE = "ConnectionStatusIconMutator.isSecure"; //$NON-NLS-1$

	/**
	 * Key for the flag if it's a related CCS, i.e. the project does not require migration.
	 */
	private static final String ISMIGRATED = "ConnectionStatusIconMutator.isRelatedCCS"; //$NON-NLS-1$

	/**
	 * Project is deleted upon connect.
	 */
	private static final String PROJECT_NOT_EXISTS = "ConnectionStatusIconMutator.projectNotExists"; //$NON-NLS-1$


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.IconMutator#getKeys()
	 */
	public Collection<PropertyKey> getKeys()
	{
		// Needs no properties; all flags come from the node's type and connection.
		return Collections.emptyList();
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.IconMutator#getMutatorFlags(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap, java.util.Map)
	 */
	public Map<String, Object> getMutatorFlags(Node node, PropertyMap map, Map<String, Object> previous) throws CommandFailedException
	{
		// The visitor resets the defaults into previous, which is then returned with the flags
		// filled in.
		final ConnectionStatusIconVisitor visitor = new ConnectionStatusIconVisitor(previous);

		try
		{
			node.accept(visitor);
		} catch (OperationVetoException e)
		{
			// should never happen
			throw new AssertionError(e);
		}

		return previous;
	}


	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.GUI.util.icons.IconMutator#getIcon(javax.swing.Icon, java.util.Map)
	 */
	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags)
	{
		// Unboxing assumes getMutatorFlags ran first; otherwise these keys are missing and this
		// throws.
		final boolean isProjectNode = ((Boolean)mutatorFlags.get(ISPROJECTNODE)).booleanValue();
		final boolean isMigrated = ((Boolean)mutatorFlags.get(ISMIGRATED)).booleanValue();

		final Connection.Status connectionStatus = (Connection.Status)mutatorFlags.get(CONNECTIONSTATUS);
		final boolean projectNotExists = ((Boolean)mutatorFlags.get(PROJECT_NOT_EXISTS)).booleanValue();

		Icon newIcon = icon;
		Icon overlay = null;

		if (isProjectNode)
		{
			if (projectNotExists)
			{
				overlay = ResourceUtilities.loadIconResource("images/basic/overlays/project_deleted.png"); //$NON-NLS-1$
			}
			else if (connectionStatus == Connection.Status.CONNECTED)
			{
				overlay = ResourceUtilities.loadIconResource("images/basic/overlays/connected_overlay.png"); //$NON-NLS-1$

				// ISSECURE is set only for connected DB items, so it may be absent.
				final Boolean isSecure = (Boolean)mutatorFlags.get(ISSECURE);
				if (isSecure != null && isSecure.booleanValue())
				{
					overlay = new SpaceIcon(
							Configuration.getInstance().getInt("net.lorrerel.GUI.util.icons.mutator.left.space", 8), // space as left
							UIManager.getIcon("Tree.secureOverlayIcon") // that is the secure connection icon
							);
				}
			}
			else if (connectionStatus == Connection.Status.RECONNECTING)
			{
				overlay = ResourceUtilities.loadIconResource("images/basic/overlays/reconnecting_overlay.png"); //$NON-NLS-1$
			}
			else // disconnected or connecting
			{
				overlay = ResourceUtilities.loadIconResource("images/basic/overlays/not_connected_overlay.png"); //$NON-NLS-1$
			}
		}
		else
		{
			if (connectionStatus == Connection.Status.RECONNECTING)
			{
				overlay = ResourceUtilities.loadIconResource("images/basic/overlays/reconnecting_overlay.png"); //$NON-NLS-1$
			}
			else if (icon != null && (connectionStatus != null) && (connectionStatus != Connection.Status.CONNECTED))
			{
				// Non-project nodes show a lost connection by graying rather than an overlay; null
				// status means not a DB item and is left alone.
				icon = new GrayedImageIcon(icon);
			}
		}

		// only decorate if an overlay is set
		if (overlay != null)
		{
			newIcon = new OverlayIcon(icon, overlay);
			// When the overlay widens the icon, a negative space is used to restore the original
			// width.
			if (newIcon != null && newIcon.getIconWidth() != icon.getIconWidth())
			{
				newIcon = new SpaceIcon(icon.getIconWidth() - newIcon.getIconWidth(), newIcon);
			}
			icon = newIcon;
		}

		// Projects needing migration get an arrow overlay aligned to the right edge.
		if (!isMigrated)
		{
			Icon ico = ResourceUtilities.loadIconResource("images/admin/arrow_into_overlay.png");
			ico = new SpaceIcon(icon.getIconWidth() - ico.getIconWidth(), ico);
			icon = new OverlayIcon(icon, ico);
		}

		return icon;
	}



	/**
	 * The visitor that sets the properties that influence the icon.
	 */
	private static class ConnectionStatusIconVisitor extends DefaultNodeVisitor
	{

		/**
		 * The map in which the mutator flags are stored.
		 */
		private final Map map;


		/**
		 * Create a visitor for changing the icon for the given items.
		 */
		public ConnectionStatusIconVisitor(Map mutatorFlags)
		{
			map = mutatorFlags;
			// Defaults for nodes that are not projects; visitProject overrides them.
			map.put(ISPROJECTNODE, Boolean.FALSE);
			map.put(ISMIGRATED, Boolean.TRUE);
			map.put(PROJECT_NOT_EXISTS, Boolean.FALSE);
		}


		@Override
		public void visitProject(ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
			map.put(ISPROJECTNODE, Boolean.TRUE);
			map.put(ISMIGRATED, Boolean.TRUE);
			map.put(PROJECT_NOT_EXISTS, Boolean.FALSE);

			// Migration state can only be determined when the project hangs directly under a
			// server; otherwise it counts as migrated and existing.
			if (projectNode.getParent() instanceof ServerNode) {
				ServerNode serverNode = (ServerNode) projectNode.getParent();
				final ProjectMigrationState migrationState = MigrateProjectCommand.determineMigrationState(serverNode, projectNode);
				map.put(ISMIGRATED, migrationState != ProjectMigrationState.MIGRATION_STATE_REQUIRES_MIGRATION);
				map.put(PROJECT_NOT_EXISTS, migrationState == ProjectMigrationState.MIGRATION_STATE_PROJECT_DELETED);
			}

			super.visitProject(projectNode);
		}

		/*
		 * (non-Javadoc)
		 * @see net.lorrerel.JXDK.visitors.DefaultNodeVisitor#visitDbItem(net.lorrerel.JXDK.DbNode)
		 */
		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
		{
			final Connection connection = node.getConnection();
			if (connection != null)
			{
				map.put(CONNECTIONSTATUS, connection.getStatus());
				if (connection.getStatus() == Connection.Status.CONNECTED)
				{
					map.put(ISSECURE, connection.isSecure());
				}
			}
			else
			{
				// No connection is treated as disconnected, which grays non-project icons.
				map.put(CONNECTIONSTATUS, Connection.Status.DISCONNECTED);
			}

			super.visitDbItem(node);
		}

	}

}
