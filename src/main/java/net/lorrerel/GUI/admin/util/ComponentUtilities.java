/*
 * Static helpers for admin screens: setting a default button once a component has a root pane,
 * building a two-column name and comment table for project nodes, and logging into and selecting
 * the project in the background when the server holds exactly one. The table helper feeds the
 * attribute descriptions into a node table model wrapped in a sortable model, and it takes the
 * column model from the same descriptions.
 */
package net.lorrerel.GUI.admin.util;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.SortableTableModel;
import net.lorrerel.GUI.model.TableRow;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.NameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class ComponentUtilities
{
    public static void setDefaultButton(final JComponent containerComponent, final JButton button)
    {
        // A component not yet added to a window has no root pane, so the default button can only
        // be set once it has one.
        if (containerComponent.getRootPane() != null)
        {
            containerComponent.getRootPane().setDefaultButton(button);
        }
        else
        {
            // The listener runs on every hierarchy change until a root pane appears, then sets the
            // button and removes itself, so it takes effect once.
            containerComponent.addHierarchyListener(new HierarchyListener()
            {
                public void hierarchyChanged(HierarchyEvent e)
                {
                    if (containerComponent.getRootPane() != null)
                    {
                        containerComponent.getRootPane().setDefaultButton(button);
                        containerComponent.removeHierarchyListener(this);
                    }
                }
            });
        }
    }

    public static JTable createDefaultProjectTable()
    {
        // Column 0 is the name, with a string comparator and the name column identifier; column 1
        // is the comment with default settings.
        AttributeInfo<?>[] infos = new AttributeInfo<?>[]
        {
            AttributeInfo.create(
                (NodeAttribute) NameAttribute.getInstance(),
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Name"),
                Comparators.stringComparator(),
                AttributeInfoFactory.COLUMN_IDENTIFIER_NAME),

            AttributeInfo.create(
                (NodeAttribute) CommentAttribute.getInstance(),
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.UserProjectRoleSelection.availableTableDescriptionColumn"))
        };

        AttributeInfoModel attributeInfoModel = new AttributeInfoModel(Arrays.asList(infos));
        // Starts from an empty node producer, so the table has no rows at first; the empty array
        // below means no column is prefetched.
        NodeAttributeTableModel nodeAttributeTableModel = new NodeAttributeTableModel(new EmptyNodeProducer(),
                attributeInfoModel.getNodeAttributes());
        nodeAttributeTableModel.setPrefetchColumns(new int[0]);
        SortableTableModel sortableTableModel = new SortableTableModel(nodeAttributeTableModel);
        // Rows sort by the string in column 0; if either name is null the two rows compare as
        // equal.
        sortableTableModel.setComparator(new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                String s1 = (String) ((TableRow) o1).getValueAt(0);
                String s2 = (String) ((TableRow) o2).getValueAt(0);
                if (s1 != null && s2 != null)
                {
                    return s1.compareTo(s2);
                }
                return 0;
            }
        });
        JTable table = new JTable(sortableTableModel);
        table.setShowHorizontalLines(false);
        // The column model comes from the attribute descriptions, and auto-creation is turned off
        // after it so that a later change to the model's structure doesn't rebuild the columns and
        // drop it.
        table.setColumnModel(attributeInfoModel.createColumnModel());
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Object.class, new LedgerLookTableCellRenderer());
        return table;
    }

    public static void handleSingleDatabaseTreeEntry(final NodeTree projectTree)
    {
        new AvidSwingWorker<ProjectNode>()
        {
            // Read when the worker object is created, on the calling thread, before start() leads
            // to construct.
            final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();

            public ProjectNode construct() throws Exception
            {
                Children children = serverNode.children();

                GeneratorResult<ProjectNode> result = null;
                // With zero or several children nothing is logged in and the result stays null, so
                // no node is selected.
                if (children.size() == 1)
                {
                    // visitProject logs in the visited node and records it as the command's
                    // result.
                    result = children.foreach(new ResponseHandler(), new AbstractVisitorCommand<ProjectNode>()
                    {
                        public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
                        {
                            node.login();
                            setResult(node);
                        }
                    });
                }

                // Takes the first value from the result map, or null when there was no single
                // child or nothing was recorded.
                return result != null && !result.results().isEmpty() ?
                       result.results().values().iterator().next() :
                       null;
            }

            public void finished()
            {
                // Selects the logged-in project in the tree only when construct found one.
                if (get() != null)
                {
                    projectTree.setSelectedNodes(Collections.singletonList(get()));
                }
            }
        }.start();
    }
}
