/*
 * Shows, in an admin screen, the groups a chosen user or group belongs to, with the first
 * inherited role of each group and that group's folder path. setUserGroups runs a keyed background
 * worker that fetches the entries for that name with groups included, climbs from each entry
 * through its parent groups, and builds one GroupInfoRow per distinct group; the rows reach the
 * table model only if that worker is still the current one. Selecting a row drives a popup builder
 * that enables the menu actions. Those actions, and a double-click, notify the registered
 * GroupSelectionListeners on the Swing thread. The selection check searches
 * allDirectGroupsForUser, which the loading worker fills.
 */
package com.dratetro.workgroup.gui.admin.ccs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.NodeEnabledTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand.RoleInfo;
import net.lorrerel.JXDK.commands.GetUsersCommand;
import net.lorrerel.common.Log;
import net.lorrerel.common.l10n.Localizations;

public class PartOfGroupsPanel extends AbstractAdminScreen
{
	/**
	 * Shows groupsTableModel through a GroupableTableModel, so the row indices it reports are rows
	 * of the sorted, grouped view.
	 */
	private NodeGroupableTable groupsTable;

	final PartOfGroupsTableModel groupsTableModel;

	/**
	 * Holds GroupSelectionListener objects in a raw list, cast on each iteration; cleared in
	 * removeNotify.
	 */
	private final ArrayList groupSelectionListeners = new ArrayList();

	/**
	 * Result of GetUsersCommand in setUserGroups: entries for the current user whose parents are
	 * the groups it sits in directly; the popup builder searches it for an entry under the
	 * selected group.
	 */
	NodeCollection allDirectGroupsForUser;

	/**
	 * Set before the loading worker starts; the popup builder uses its type to decide whether
	 * "show in this group" can apply.
	 */
	UserBaseNode currentlySelectedUserOrGroup;

	public PartOfGroupsPanel()
	{
		groupsTableModel = new PartOfGroupsTableModel();
		initialize();
	}

	private void initialize()
	{
		TitledBorder title = BorderFactory.createTitledBorder(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.title.name"));
		setBorder(title);
		// The three comparators map to columns 0 to 2: group and role proxies compare by name
		// ignoring case, the path by toString; sorting starts on column 0, the group name.
		GroupableTableModel groupingModel = new GroupableTableModel(groupsTableModel);
		groupsTable = new NodeGroupableTable(groupingModel);
		groupsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupingModel.setComparators(new NodeAndRoleProxyComparator(), new NodeAndRoleProxyComparator(),
				Comparators.toStringComparator());
		groupingModel.setSortedColumns(new int[] { 0 });

		// AbstractTableModel reports Object.class for every column, so this renderer draws all
		// cells.
		groupsTable.setDefaultRenderer(Object.class, new GroupNodeRenderer());
		groupsTable.setColumnSelectionAllowed(false);

		GroupSelectionPopupBuilder groupSelectionPopupBuilder = new GroupSelectionPopupBuilder();
		groupsTable.setPopupBuilder(groupSelectionPopupBuilder);
		groupsTable.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// A double-click on a selected row runs the same go-to action as the menu entry,
				// with the panel as event source.
				if (event.getClickCount() >= 2)
				{
					if (groupsTable.getSelectedRow() != -1)
						new GoToGroupAction().actionPerformed(new ActionEvent(PartOfGroupsPanel.this, 0, null));
				}
			}

			@Override
			public void mouseEntered(MouseEvent event)
			{}

			@Override
			public void mouseExited(MouseEvent event)
			{}

			@Override
			public void mousePressed(MouseEvent event)
			{}

			@Override
			public void mouseReleased(MouseEvent event)
			{}
		});

		// One builder object is both popup source and selection listener, so the menu's enabled
		// state follows the selection.
		groupsTable.getSelectionModel().addListSelectionListener(groupSelectionPopupBuilder);

		JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.setViewportView(groupsTable);
		// A zero preferred size keeps the table's row count out of the panel's preferred size; the
		// center region still fills the space it is given.
		tableScrollPane.setPreferredSize(new Dimension(0, 0));

		// Fixes the minimum height at 100 pixels and makes the preferred size equal to it.
		setMinimumSize(new Dimension(getPreferredSize().width, 100));
		setPreferredSize(getMinimumSize());
		setLayout(new BorderLayout());

		add(tableScrollPane, BorderLayout.CENTER);

	}

	@Override
	public void removeNotify()
	{
		// Cancels any loading worker and drops listeners when the panel leaves the hierarchy, so
		// pending work does not reach them afterwards.
		cancelAllWorkers();
		groupSelectionListeners.clear();
		super.removeNotify();
	}

	private class GroupSelectionPopupBuilder extends DynamicPopupBuilder implements ListSelectionListener
	{
		/**
		 * Stays null until the first createMenu call builds the menu.
		 */
		protected MenuCreator root = null;

		private final SectionId GOTO = SectionId.valueOf("com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.ContextMenu");

		private AbstractGUIAction showInThisGroupAction;

		private AbstractGUIAction gotoAction;

		private AbstractGUIAction currentLocationDummyAction;

		/**
		 * All three actions start disabled; valueChanged enables only showInThisGroupAction and
		 * gotoAction, so currentLocationDummyAction stays disabled here.
		 */
		public GroupSelectionPopupBuilder()
		{
			showInThisGroupAction = new ShowInThisGroupAction();
			showInThisGroupAction.setEnabled(false);
			currentLocationDummyAction = new GoToGroupAction();
			currentLocationDummyAction.setEnabled(false);
			gotoAction = new GoToGroupAction();
			gotoAction.setEnabled(false);
		}

		@Override
		public DynamicPopupBuilder createMenu() throws CommandFailedException
		{
			// Names and the menu are set up once; later calls return the same builder and menu.
			if (root == null)
			{
				showInThisGroupAction
						.setName(AdminLocalization
								.getInstance()
								.getString(
										"com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.GoToUserMenuEntry"));
				gotoAction
						.setName(AdminLocalization
								.getInstance()
								.getString(
										"com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.GoToMenuEntry"));
				currentLocationDummyAction
						.setName(AdminLocalization
								.getInstance()
								.getString(
										"com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.CurrentLocationMenuEntry"));
				root = new MenuCreator();
				root.append(GOTO, showInThisGroupAction, gotoAction, currentLocationDummyAction);
			}
			return this;
		}

		@Override
		public MenuCreator getPopupMenu(InputEvent event)
		{
			// If building fails, the exception is logged and null is returned as the menu.
			if (root == null)
			{
				try
				{
					createMenu();
				}
				catch (CommandFailedException e)
				{
					Log.write(e);
				}
			}
			return root;
		}

		/**
		 * Fewer or more than one selected node disables both actions; a group as the current
		 * subject enables only go-to; for a user, go-to is enabled and a background check decides
		 * "show in this group".
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			List selectedNodes = groupsTable.getSelectedNodes();
			if (selectedNodes.size() != 1)
			{
				showInThisGroupAction.setEnabled(false);
				gotoAction.setEnabled(false);
				return;
			}

			if (currentlySelectedUserOrGroup instanceof UserGroupNode)
			{
				showInThisGroupAction.setEnabled(false);
				gotoAction.setEnabled(true);
				return;
			}

			gotoAction.setEnabled(true);
			// The group is read on the event thread before the worker starts; the worker only
			// compares it by identity with each entry's parent.
			final Node group = groupsTableModel.getNodeForRow(groupsTable.getSelectedRow());
			new AvidSwingWorker<Boolean>()
			{
				@Override
				public Boolean construct() throws Exception
				{
					boolean enable = false;
					try
					{
						// For example, if the user has entries under groups A and B and row B is
						// selected, the entry whose parent is B is found and the action is
						// enabled; with no match the result is null.
						Node userInGroup = Algorithms.firstResult(allDirectGroupsForUser,
								new Command<Node>()
								{
									@Override
									public Node execute(ResponseHandler handler, Node node)
											throws CommandFailedException,
											OperationVetoException
									{
										if (group == node.getParent())
										{
											return node;
										}
										return null;
									}
								});
						enable = (userInGroup != null);
					}
					catch (CommandFailedException ex)
					{
						Log.write(ex);
						// On failure the action stays disabled because enable keeps its false
						// value.
						ShowMessageDialogInvoker.handleException(PartOfGroupsPanel.this, ex);
					}
					return enable;
				}

				@Override
				public void finished()
				{
					// get() returns the Boolean from construct.
					showInThisGroupAction.setEnabled(get());
				}
			}.start();

		}
	}

	private class ShowInThisGroupAction extends AbstractNodeAction
	{
		@Override
		protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
		{
			return new ShowInThisGroupActionExecutor(event);
		}

		private class ShowInThisGroupActionExecutor extends AsynchronousExecutor
		{
			public ShowInThisGroupActionExecutor(ActionEvent event)
			{
				super(event);
			}

			@Override
			protected boolean showDialog(Component parent, Object preparedValue) throws Exception
			{
				return true;
			}

			/**
			 * Forwards the given node together with the group selected in the table at the moment
			 * the Swing task runs.
			 */
			@Override
			protected void performAction(final Node node, ResponseHandler responseHandler)
					throws CommandFailedException, OperationVetoException
			{
				// Deferred to the Swing thread, where the table selection and the listener list
				// are read.
				SwingTask.invokeLater(new Runnable()
				{
					public void run()
					{
						final Node group = groupsTableModel.getNodeForRow(groupsTable.getSelectedRow());

						for (Iterator iter = groupSelectionListeners.iterator(); iter.hasNext();)
						{
							final GroupSelectionListener listener = (GroupSelectionListener) iter.next();
							listener.showUserinGroup(node, group);
						}
					}
				});

			}
		}

	}

	private class GoToGroupAction extends AbstractNodeAction
	{
		@Override
		protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
		{
			return new GoToGroupActionExecutor(event);
		}

		private class GoToGroupActionExecutor extends AsynchronousExecutor
		{
			public GoToGroupActionExecutor(ActionEvent event)
			{
				super(event);
			}

			@Override
			protected boolean showDialog(Component parent, Object preparedValue) throws Exception
			{
				return true;
			}

			@Override
			protected void performAction(Node node, ResponseHandler responseHandler)
					throws CommandFailedException, OperationVetoException
			{
				SwingTask.invokeLater(new Runnable()
				{
					public void run()
					{
						int selectedRow = groupsTable.getSelectedRow();
						// The selection may have been cleared before this task runs; then nothing
						// is sent.
						if (selectedRow == -1)
						{
							return;
						}
						// Only a non-null group is passed to each listener's setGroupSelection.
						final Node group = groupsTableModel.getNodeForRow(selectedRow);
						if (group != null)
						{
							for (Iterator iter = groupSelectionListeners.iterator(); iter.hasNext();)
							{
								final GroupSelectionListener listener = (GroupSelectionListener) iter
										.next();
								listener.setGroupSelection(group);
							}
						}
					}
				});
			}
		}
	}

	public void setUserGroups(final UserGroupNode usersRoot, final UserBaseNode user)
	{
		this.currentlySelectedUserOrGroup = user;
		final String key = "setUserGroupsWorker";
		// Work is keyed; a newer call under the same key supersedes this one, and finished checks
		// that before touching the model.
		startWorker(key, new AdminSwingWorker("", getParent(), null)
		{
			// Filled on the worker thread and handed to the model in finished.
			List rows = new ArrayList();

			@Override
			protected Object construct(ResponseHandler responseHandler) throws Exception
			{
				// A missing user or root yields an empty list, which clears the table.
				if ((currentlySelectedUserOrGroup == null) || (usersRoot == null))
                {
					rows = Collections.EMPTY_LIST;
					return null;
				}
				GetUsersCommand cmd = GetUsersCommand.create();

				cmd.setUserName(currentlySelectedUserOrGroup.getName());
				// Asks the command to return group membership, so each returned entry has a group
				// as its parent.
				cmd.setReturnGroupsEnabled(true);

				allDirectGroupsForUser = cmd.executeGetUsers(responseHandler, usersRoot);

				allDirectGroupsForUser.foreach(responseHandler, new AbstractVisitorCommand<Void>()
				{
					@Override
					public void visitUserBase(UserBaseNode node) throws CommandFailedException,
							OperationVetoException
					{
						// Entries whose parent is not a group add no row.
						if (node.getParent() instanceof UserGroupNode)
						{
							UserGroupNode usersGroup = (UserGroupNode) node.getParent();

							GetRolesCommand getRoleCommand = AvGetRolesCommand
									.createGetInheritedRolesFor(usersGroup);
							List<RoleInfo> roles = getRoleCommand.execute(getResponseHandler(), usersGroup);
							
							// Groups without any inherited role get no row; otherwise the first
							// role is shown.
							if (!roles.isEmpty())
                            {
								GroupInfoRow groupInfoRow = new GroupInfoRow(usersGroup, roles.get(0),usersGroup.getDbPath());
								// GroupInfoRow equality is by group node identity, so a group
								// reached twice, say directly and through a nested group, appears
								// once.
								if (rows.indexOf(groupInfoRow) == -1)
                                {
									rows.add(groupInfoRow);
								}
							}
							// Applies the same visitor to the group node, so its enclosing groups
							// are examined the same way when it is dispatched here.
							usersGroup.accept(this);
						}
					}
				});
				return null;
			}

			@Override
			public void finished()
			{
				if (!isCurrentWorker(key, this))
				{
					return;
				}
				// Publishes only when this is still the current worker for the key; results of a
				// superseded call are dropped.
				groupsTableModel.setValues(rows);
			}
		});
	}

	public void addGroupSelectionListener(GroupSelectionListener gsl)
	{
		groupSelectionListeners.add(gsl);
	}

	class PartOfGroupsTableModel extends AbstractTableModel implements NodeEnabledTableModel
	{
		/**
		 * Localized header array; its length sets the column count, while GroupInfoRow supplies
		 * values for columns 0 to 2 and "" beyond.
		 */
		private String[] tableHeaders = Localizations.getStrings(AdminLocalization.getInstance(),
				"com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.TableHeaders");

		private List groups;

		private int toDelete = 0;

		public PartOfGroupsTableModel()
		{
			groups = new ArrayList();
		}

		/**
		 * Clears the old list and fires deletion, then keeps the passed list itself as row storage
		 * and fires a structure change.
		 */
		public void setValues(List rows)
		{
			removeAll();
			groups = rows;
			fireTableStructureChanged();
		}

		public void removeAll()
		{
			if (groups != null)
			{
				toDelete = groups.size();
				groups.clear();
				fireTableRowsDeleted(0, toDelete - 1);
			}
		}

		public int getColumnCount()
		{
			return tableHeaders.length;
		}

		public int getRowCount()
		{
			return groups.size();
		}

		public Object getRow(int row)
		{
			return groups.get(row);
		}

		public Object getValueAt(int row, int col)
		{
			GroupInfoRow group = (GroupInfoRow) groups.get(row);
			return group.getValue(col);
		}

		public String getColumnName(int columnIndex)
		{
			return tableHeaders[columnIndex];
		}

		/**
		 * Reads through the grouped table, so row is a view index, and casts its column 0 value to
		 * NodeAndRoleProxy.
		 */
		public Node getNodeForRow(int row)
		{
			return ((NodeAndRoleProxy) groupsTable.getValueAt(row, 0)).getNode();
		}

		public NodeProducer getNodeProducer()
		{
			return null;
		}
	}

	class GroupInfoRow
	{
		private NodeAndRoleProxy groupNodeProxy;

		private NodeAndRoleProxy roleInfoProxy;

		private String groupPath;

		/**
		 * group is the group's database path; the stored path drops the leading system folder
		 * segment and the group's own name.
		 */
		protected GroupInfoRow(UserGroupNode groupNode, RoleInfo roleInfo, String group)
				throws CommandFailedException
		{
			groupNodeProxy = new NodeAndRoleProxy(groupNode);
			this.roleInfoProxy = new NodeAndRoleProxy(roleInfo);

			String systemPathName = "/"
					+ JXDKUtilities.getProjectNode(groupNode).getSpecialFolder(ProjectNode.FolderType.FOLDER_SYSTEM).getName()
					+ "/";

			String groupNameItself = groupNode.getName();
			// Example: system folder "Sys", path "/Sys/Teams/Ops/Alpha" (20 chars), name "Alpha":
			// end is 20-5-1=14, giving "Teams/Ops"; for "/Sys/Alpha" the end 4 is raised to 5 by
			// Math.max, giving "".
			this.groupPath = group.substring(systemPathName.length(), Math.max(systemPathName.length(),
					group.length() - groupNameItself.length() - 1));
			// Strips a single trailing slash if one is left.
			if (groupPath.endsWith("/"))
            {
				groupPath = groupPath.substring(0, groupPath.length() - 1);
			}

		}

		public NodeAndRoleProxy getGroupNodeProxy()
		{
			return groupNodeProxy;
		}

		/**
		 * Column 0 is the group proxy, 1 the role proxy, 2 the path string; any other index gives
		 * "".
		 */
		public Object getValue(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:
					return groupNodeProxy;
				case 1:
					return roleInfoProxy;
				case 2:
					return groupPath;
				default:
					return "";
			}
		}

		@Override
		public boolean equals(Object other)
		{
			if (!(other instanceof GroupInfoRow))
            {
				return false;
			}

			// Rows are equal when they refer to the same group node object; the role and path are
			// not compared.
			return getGroupNodeProxy().getNode() == ((GroupInfoRow) other).getGroupNodeProxy().getNode();
		}
	}

	private class GroupNodeRenderer extends DefaultGroupableTableCellRenderer
	{
		protected GroupNodeRenderer()
		{}

		@Override
		protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
				GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus,
				int row, int column, boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup)
		{
			Component component = super.getGroupableTableCellRendererComponent(groupableTable, rowObject,
					value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);

			JLabel label = (JLabel) component;
			// Starts empty so that cells matching no case below show blank instead of the default
			// text.
			String labelText = "";
			// A row object that is its own column group is a group header: the group text, a
			// space, then the proxy name or the value's toString.
			if (columnGroup == rowObject)
			{
				labelText = getGroupText("", columnGroup).concat(" ");

				if (value instanceof NodeAndRoleProxy)
				{
					labelText = labelText.concat(((NodeAndRoleProxy) value).getName());
				}
				else
				{
					labelText = labelText.concat(value.toString());
				}
			}
			else if (value instanceof NodeAndRoleProxy)
			{
				// Leaf cells holding a proxy show its name and icon.
				if (isLeaf)
				{
					NodeAndRoleProxy proxy = (NodeAndRoleProxy) value;
					labelText = proxy.getName();
					label.setIcon(proxy.getIcon());
				}
			}
			else if (isLeaf && (value != null))
			{
				labelText = value.toString();
			}
			label.setText(labelText);
			return component;
		}

	}

	/*
	 * Private inner class to avoid using nodes as table cell content and being able to sort by name.
	 */
	private class NodeAndRoleProxy
	{
		/**
		 * Each constructor sets either node or role, so the other one stays null.
		 */
		private Node node;

		private RoleInfo role;

		private Icon icon = null;

		private String name = "";

		public NodeAndRoleProxy(Node node) throws CommandFailedException
		{
			this.node = node; // can be null
			if (node != null)
			{
				icon = IconFactory.getInstance().getIcon(node);
				this.name = getNodeName(node);
			}
		}

		public NodeAndRoleProxy(RoleInfo roleInfo) throws CommandFailedException
		{
			this.role = roleInfo; // can be null
			if (role != null)
			{
				this.name = role.getRole().getDisplayName();
			}
		}

		/**
		 * Users, groups and roles show their display name; any other node is cast to DbNode and
		 * shows its database path.
		 */
		private String getNodeName(Node node) throws CommandFailedException
		{
			if (node instanceof UserBaseNode || node instanceof RoleNode)
			{
				return node.getDisplayName();
			}
			else
			{
				return ((DbNode) node).getDbPath();
			}
		}

		public Icon getIcon()
		{
			return icon;
		}

		public String getName()
		{
			return name;
		}

		public Node getNode()
		{
			return node;
		}

		public String toString()
		{
			if ((node != null) && (role != null))
			{
				return node.toString() + " | " + role.toString();
			}
			else
			{
				return super.toString();
			}
		}
	}

	/**
	 * Orders proxies by name ignoring case, with nulls after every non-null value.
	 */
	private class NodeAndRoleProxyComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 == null && o2 == null)
			{
				return 0;
			}
			if (o1 == null)
			{
				// Returning 1 for a null first argument is what sorts nulls last; for example
				// compare(null, p) is 1 and compare(p, null) is -1.
				return 1;
			}
			if (o2 == null)
			{
				return -1;
			}
			String n1 = ((NodeAndRoleProxy) o1).getName();
			String n2 = ((NodeAndRoleProxy) o2).getName();
			return n1.compareToIgnoreCase(n2);
		}
	}

}
