/*
 * Lists the items in a project's deleted-items folder that the current user deleted, in a
 * switch-pane result table below a header row with the project name and a refresh button. setNode
 * resolves the project of any DbNode and calls refreshView only when that project differs from the
 * current one. refreshView pushes the project to the label and the table, and the table installs a
 * fresh DeletedItemsNodeProducer each time. The producer queries the recycle bin with a
 * FindCommand that matches the user's name against the direct-deleter property. The table's own
 * refresh routes back to the panel, so both refresh paths rebuild the producer.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.components.NodeLabel;
import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformManager;

public class DeletedItemsPanel extends JPanel
{
    private NodeLabel nodeLabel;
    private ResultTable resultTable;
    /**
     * Project currently shown; null until setNode succeeds, and compared by reference to skip
     * redundant refreshes.
     */
    private ProjectNode project;

    /**
     * Returns a localized string (with given id) from the GuiLocalization instance
     *
     * @param id identifier
     * @return localized string
     */
    private static String localize(String id)
    {
        return GuiLocalization.getInstance().getString(id);
    }

    public DeletedItemsPanel()
    {
        initContent();
    }

    public void dispsoe()
    {
    }

    public void setNode(DbNode node)
    {
        if (node == null)
            throw new NullPointerException("node");

        try
        {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            // A DbNode without a project is treated as a programming error rather than a failure
            // reported to the user.
            if (project == null)
                throw new AssertionError("No project found for DbNode: " + node);

            // Identity comparison: a second node from the same project object leaves the view
            // untouched, so reloading is left to the refresh button.
            if (this.project != project)
            {
                this.project = project;
                refreshView();
            }
        }
        catch (CommandFailedException e)
        {
            // Lookup failures are logged and shown to the user, and the previous project and view
            // stay in place.
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
        }
    }

    /**
     * Relies on initContent having built nodeLabel and resultTable; before setNode succeeds,
     * project is still null.
     */
    public void refreshView()
    {
        nodeLabel.setNode(project);
        resultTable.setProjectNode(project);
    }

    private void initContent()
    {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Table first, because initTopPanel builds the view header from resultTable, so
        // resultTable must already exist.
        initResultTable();
        initTopPanel();
    }

    private void initTopPanel()
    {
        nodeLabel = new NodeLabel();

        // add a refresh button
        final JButton button = new JButton(localize("net.lorrerel.GUI.UIManager.RefreshButtonText"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshView();
            }
        });

        DefaultSwitchPaneViewHeader viewHeader = new DefaultSwitchPaneViewHeader(resultTable);
        final int icon_size = 48;
        RenderedImage trashImage = PlatformManager.getSpecialIcon(PlatformManager.IconType.TRASH_FULL_ICON, icon_size);
        // Only the width is checked: when the platform icon is not 48 wide, it is scaled to 48 by
        // 48.
        if (trashImage.getWidth() != icon_size)
            trashImage = ImageUtilities.getScaledRenderedImage(trashImage, icon_size, icon_size);

        Icon trashIcon = RendererUtilities.createRenderedImageIcon(trashImage);
        // The same trash icon serves as default and loading icon, so the header keeps one icon
        // while loading.
        viewHeader.getStatusPaneInfoPanel().setDefaultIcon(trashIcon);
        viewHeader.getStatusPaneInfoPanel().setLoadingIcon(trashIcon);

        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.setOpaque(false);
        GridBagConstraints constrains = new GridBagConstraints();
        // REMAINDER puts the header alone on the first row, spanning the full width; the label,
        // stretching node label and refresh button follow on the second row.
        constrains.gridwidth = GridBagConstraints.REMAINDER;
        constrains.anchor = GridBagConstraints.WEST;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.weightx = 1;
        constrains.insets = new Insets(4, 0, 4, 4);
        topPanel.add(viewHeader, constrains);

        constrains = new GridBagConstraints();
        constrains.anchor = GridBagConstraints.WEST;
        constrains.insets = new Insets(4, 4, 4, 4);
        String projectLabel = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.DeletedItemsPanel.ProjectLabel.Text");
        topPanel.add(new JLabel(projectLabel), constrains);

        constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.anchor = GridBagConstraints.WEST;
        constrains.insets = new Insets(4, 4, 4, 4);
        constrains.weightx = 1;
        topPanel.add(nodeLabel, constrains);

        constrains = new GridBagConstraints();
        constrains.anchor = GridBagConstraints.WEST;
        constrains.insets = new Insets(4, 4, 4, 4);
        topPanel.add(button, constrains);
        add(topPanel, BorderLayout.NORTH);
    }

    private void initResultTable()
    {
        resultTable = new ResultTable();
        add(resultTable, BorderLayout.CENTER);
        // Registering the table's selection model lets the shared SelectionManager see what is
        // selected in this table.
        SelectionManager.getInstance().register(resultTable, resultTable.getNodeSelectionModel());
    }

    private class ResultTable extends AvNodeSwitchPane implements Refreshable
    {
        public ResultTable()
        {
            // Starts with an empty attribute model; the real model is applied once a project is
            // set.
            super(new AttributeInfoModel(Collections.EMPTY_LIST), "DeletedItemsResultTable");
            registerOnSelectionManager();
        }

        public void setProjectNode(ProjectNode project)
        {
            // Every call also replaces the producer, so calling it again with the same project
            // still reruns the query.
            super.applyDefaultModel(project);
            setProducer(new DeletedItemsNodeProducer(project));
        }

        public void refreshView()
        {
            // Delegates to the panel so a refresh through Refreshable also updates the project
            // label.
            DeletedItemsPanel.this.refreshView();
        }
    }

    private static class DeletedItemsNodeProducer extends NodeCollectionNodeProducer
    {
        private ProjectNode node;

        public DeletedItemsNodeProducer(ProjectNode node)
        {
            // The base class gets an empty collection; the real results come from
            // getNodeCollection.
            super(NodeCollection.EMPTY_COLLECTION, node);
            this.node = node;
        }

        public NodeProducer newInstance() throws CommandFailedException
        {
            // A copy carries only the project, so each instance runs its own query.
            return new DeletedItemsNodeProducer(node);
        }

        protected NodeCollection getNodeCollection() throws CommandFailedException
        {
            FolderNode recycleBin = node.getSpecialFolder(ProjectNode.FolderType.FOLDER_DELETED_ITEMS);
            // A project without a deleted-items folder yields an empty result rather than an
            // error.
            if (recycleBin == null)
                return NodeCollection.EMPTY_COLLECTION;

            // Only items whose direct deleter equals the current user's name are returned, so
            // items deleted by other users stay hidden.
            Condition cond = Conditions.eq(PropertyKey.DELETEBY_DIRECT, node.getCurrentUser().getName());
            FindCommand cmd = FindCommand.create(cond);
            return cmd.executeFind(recycleBin);
        }
    }
}
