/*
 * Opens a dialog for reading and writing properties of the currently selected nodes. Which nodes
 * enable it depends on configuration. In debug mode every node is accepted. Otherwise only DbNode
 * instances that are neither MessageNode nor MediaNode and do not match the search-node filter are
 * accepted.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import net.lorrerel.GUI.dialogs.GetSetPropertyDialog;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;

/**
 * Provides read/write access to some node properties in a generic way without
 * requiring the properties to be attributes.
 */
public class GetSetPropertyAction extends AbstractNodeSelectionAction {
   
    protected static final String LARGE_ICON_RESOURCE = "images/icon_get_set_properties.gif";
    
    public GetSetPropertyAction() {
        super((String)null, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    /**
     * Return enable checker depending on runtime configuration.
     */
    protected ActionEnableChecker createEnableChecker() {
        NodeFilter filter;
        // The debug flag is read when the enable checker is created, so switching it later does
        // not change an existing checker.
        if (Configuration.getInstance().isDebug()) {
            filter = Filters.ACCEPT_ALL;
        }
        else {
            // The reject calls chain on the class filter, which is then combined with the negated
            // search filter. A search result that is a DbNode is therefore still rejected.
            filter = new ClassNodeFilter(DbNode.class)
                .reject(MessageNode.class)
                .reject(MediaNode.class);
            filter = Filters.and(filter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
        }
        return new NodeFilterEnableChecker(filter, true);
    }
    
    /**
     * Opens dialog showing node properties.
     */
    public void actionPerformed(ActionEvent e) {
        // A new dialog is built on each call from the selection at that moment, then centred on
        // the parent frame before it is shown.
        JDialog dialog = new GetSetPropertyDialog(
            getParentFrame(e),
            getSelectedNodes());
        DialogUtilities.setLocationRelativeTo(dialog,getParentFrame(e));
        dialog.show();
    }
}
