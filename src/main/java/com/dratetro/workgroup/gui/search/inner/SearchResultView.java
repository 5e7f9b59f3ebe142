/*
 * Shows search results under a header bar and reports to a SearchStateControl whether a search is
 * running. The three shorter constructors pass null for the missing popup builder or drag-and-drop
 * provider to the full constructor. The full constructor creates the result panel, builds the
 * header around the panel's node switch pane, and attaches a SearchOperationListener to the same
 * pane. That listener turns production start and end into calls to the control's setSearching.
 * startSearch and stopSearch hand their work straight to the result panel.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.workgroup.gui.search.SearchContext;
import com.dratetro.workgroup.gui.search.SearchResultPanel;
import com.dratetro.workgroup.gui.switchpane.FilterModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.switchpane.DragAndDropPolicyProvider;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.SwingTask;

@SuppressWarnings("serial")
public final class SearchResultView extends JPanel {
    private final SearchResultSwitchPaneViewHeader searchHeader;
    private final SearchResultPanel resultPanel;
    
    public SearchResultView(SearchStateControl control, FilterModel filterModel) {
        this(control, filterModel, null, null);
    }

    public SearchResultView(SearchStateControl control, FilterModel filterModel,
            DragAndDropPolicyProvider dragAndDropPolicyProvider) {
        this(control, filterModel, null, dragAndDropPolicyProvider);
    }

    public SearchResultView(SearchStateControl control, FilterModel filterModel,
            DynamicPopupBuilder presetPopup) {
        this(control, filterModel, presetPopup, null);
    }

    public SearchResultView(SearchStateControl control, FilterModel filterModel,
            DynamicPopupBuilder presetPopup,
            DragAndDropPolicyProvider dragAndDropPolicyProvider) {
        super(new BorderLayout());

        // The result panel must exist before the header, because the header is built around its
        // node switch pane.
        resultPanel = new SearchResultPanel(dragAndDropPolicyProvider);
        
        searchHeader = new SearchResultSwitchPaneViewHeader(
                resultPanel.getNodeSwitchPane(), filterModel, presetPopup);
        searchHeader.setName("search.view.header.panel");
        searchHeader.setOpaque(false);

        add(BorderLayout.NORTH, searchHeader);
        add(resultPanel);

        // The listener object is not kept in a field; it is handed the pane through its superclass
        // constructor.
        new SearchOperationListener(control, resultPanel.getNodeSwitchPane());
    }

    public SearchResultSwitchPaneViewHeader getSearchHeader() {
        return searchHeader;
    }

    public SearchResultPanel getResultPanel() {
        return resultPanel;
    }
    
    public void startSearch(SearchContext context) {
        resultPanel.startSearch(context);
    }
    
    public void stopSearch() {
        resultPanel.stopSearch();
    }

    static class SearchOperationListener
            extends NodeSwitchPane.NodeSwitchPaneListenerAdapter {

        private final SearchStateControl control;

        public SearchOperationListener(SearchStateControl control,
                NodeSwitchPane sp) {
            super(sp);
            // A null control is rejected here rather than failing later inside a deferred update.
            if (control == null) throw new NullPointerException("control");
            this.control = control;
        }

        @Override
        protected void productionStart() {
            setIsSearching(true);
            // Fires the pane's nodeFilter property with differing old and new values (true to
            // false), so the change is not dropped as a no-op.
            nodeSwitchPane.firePropertyChange("nodeFilter", true, false);
        }

        @Override
        protected void productionEnded() {
            setIsSearching(false);
        }

        private void setIsSearching(final boolean searching) {
            // setSearching runs in a task queued through SwingTask.invokeLater instead of directly
            // inside the pane's callback.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    control.setSearching(searching);
                }
            });
        }
    }
}
