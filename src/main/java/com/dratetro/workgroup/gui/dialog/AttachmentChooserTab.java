/*
 * Lets the user pick attachment nodes from favorites and saved searches in a dialog tab.
 * getSourceComponent builds the two tables and lays them out left of the base class's source view,
 * and each table is tied into the tab's shared source selection model so that only the most
 * recently used table keeps a selection. setRootNode then passes the root's project to both
 * tables, so it relies on getSourceComponent having created them first. Nodes added to the target
 * view are first reduced to unbroken targets.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.gui.search.SavedSearchNodeTable;
import com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.NodeSelectionSupport;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.dialogs.NodeChooserTab;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.favorites.FavoriteNodeTable;
import net.lorrerel.GUI.favorites.SendFavoriteToAction;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * The tab for choosing attachments from favorites and saved searches
 */
public class AttachmentChooserTab extends NodeChooserTab
{

    /**
     * Assigned only in getSourceComponent; setProjectNode dereferences both fields, so it must not
     * run before then.
     */
    private SavedSearchNodeTable savedSearches;
    private FavoriteNodeTable favList;

    public AttachmentChooserTab(NodeFilter filter, String name)
    {
        super(filter, name);
    }

    protected Component getSourceComponent()
    {
        
        favList = new FavoriteNodeTable();
        favList.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        favList.setPopupBuilder(getPopupBuilder());
        // A double click runs the same add-nodes action as the dialog's add command.
        favList.addDoubleClickHandler(getAddNodesAction(), false);
        // The table serves as both the component and the provider of its own node selection model.
        addSourceListener(favList, favList);
        
        savedSearches = new SavedSearchNodeTable();
        savedSearches.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        savedSearches.setPopupBuilder(getPopupBuilder());
        savedSearches.addDoubleClickHandler(getAddNodesAction(), false);
        addSourceListener(savedSearches, savedSearches);

        // The left pane wraps both tables in one view built by the factory; the right pane holds
        // the inherited source view.
        JComponent left = new NXNScrollPane(
              new SearchFavoritesViewFactory().createAttachmentsView(favList, savedSearches));
        JComponent right = new NXNScrollPane(getSourceView());
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        // Gives the left side 200 pixels at first.
        splitPane.setDividerLocation(200);

        return splitPane;
    }
    
    /*
     * @see net.lorrerel.GUI.dialogs.NodeChooserTab#addSelectionToTargetView(java.util.List)
     * Overwritten to remove broken nodes
     */
    protected void addSelectionToTargetView(List nodes)
    {
        // Passes the list through SendFavoriteToAction.getUnbrokenTargets first, so entries that
        // getUnbrokenTargets rejects never reach the target view.
        super.addSelectionToTargetView(SendFavoriteToAction.getUnbrokenTargets(nodes));
    }
    
    /*
     * @see net.lorrerel.GUI.dialogs.NodeChooserTab#setRootNode(net.lorrerel.JXDK.Node)
     * Overwritten to inject project into the table models
     */
    public void setRootNode(Node node)
    {
        super.setRootNode(node);
        try
        {
            // If the project lookup fails, both tables get a null project rather than the
            // exception spreading to the caller.
            setProjectNode(JXDKUtilities.getProjectNode(node));
        }
        catch(CommandFailedException e)
        {
            setProjectNode(null);
        }
    }
    
    private void setProjectNode(ProjectNode project)
    {
        savedSearches.setProjectNode(project);
        favList.setProjectNode(project);
    }
    
    /**
     * Registers a table as source component with the <code>NodeSelectionModel</code> of the given support. <br>
     * <br>
     * The selection of the table is cleared whenever another source component gets the selection.
     * @param table The table to register as source component.
     * @param modelSrc The provider of the node selection model.
     */
    private void addSourceListener(GroupableTable table, NodeSelectionSupport modelSrc)
    {
        // Combines the table's node selection model and its Swing list selection model so the
        // overload below can clear the table's visible selection.
        addSourceListener(table, modelSrc.getNodeSelectionModel(), table.getSelectionModel());
    }
    
    private void addSourceListener(final Component c, NodeSelectionModel nodeModelSrc, 
        final ListSelectionModel listModelSrc)
    {
        addSourceListener(c, nodeModelSrc);
        
        // The listener is on the shared source selection model, so it sees selection changes from
        // every source component, not just this one.
        getSourceSelectionModel().addNodeSelectionListener( new NodeSelectionListener() {
            public void valueChanged(NodeSelectionEvent e)
            {
                // When another component holds the source selection, this table's rows are
                // deselected.
                if (!isSourceSelectionComponent(c))
                    listModelSrc.clearSelection();
            }
            public void nodeUpdated(NodeSelectionEvent e) {}});
    }

}
