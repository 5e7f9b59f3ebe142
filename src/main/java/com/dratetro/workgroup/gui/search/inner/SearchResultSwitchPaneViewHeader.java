package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.workgroup.gui.components.StatusPaneInfoPanel;
import com.dratetro.workgroup.gui.search.SearchResultProducer;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;
import com.dratetro.workgroup.gui.switchpane.FilterModel;
import com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.switchpane.NodeSwitchPaneStatusPaneInfo;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.collections.SearchResultDescriptor;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Settings;
import net.lorrerel.common.StringUtilities;

/**
 * This class implements presentational information about the node pane.
 * 
 */
public class SearchResultSwitchPaneViewHeader extends DefaultSwitchPaneViewHeader<SearchStatusPaneInfo> {


    /**
     * Creates a new SearchResultSwitchPaneViewHeader.
     * 
     * @param switchPane the switch pane presented.
     * @param baseNodeFilter A filter to always apply
     */
    public SearchResultSwitchPaneViewHeader(final AvNodeSwitchPane switchPane, final NodeFilter baseNodeFilter) {
        // The default filter model is built around the base filter, so that filter is always
        // applied.
        this(switchPane, FilterMenuBuilder.createDefaultFilterModel(baseNodeFilter), null);
    }
    
    /**
     * Creates a new SearchResultSwitchPaneViewHeader with a given FilterModel.
     * 
     * @param switchPane the switch pane to be represented
     * @param filterModel the filter model which holds Items of the filter combo box
     */
    public SearchResultSwitchPaneViewHeader(final AvNodeSwitchPane switchPane,
            final FilterModel filterModel) {
        this(switchPane, filterModel, null);
    }
    /**
     * Creates a new SearchResultSwitchPaneViewHeader with a given PopupBuilder.
     * @param switchPane the switch pane to be presented
     * @param filterModel the filter model which holds Items of the filter combo box
     * @param presetPopupBuilder PopupBuilder which should be used to create the popupMenu in the presentational object
     */
    public SearchResultSwitchPaneViewHeader(final AvNodeSwitchPane switchPane,
            final FilterModel filterModel, final DynamicPopupBuilder presetPopupBuilder) {
        super(switchPane, filterModel, presetPopupBuilder);
        // The status is refreshed on every change of the pane's node filter, since the descriptor
        // and icons depend on the current producer.
        switchPane.addPropertyChangeListener("nodeFilter", new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                updateSearchStatus();
            }
        });
        infoLabel.setMessageLocalizationKey("com.dratetro.workgroup.gui.switchpane.StatusPaneInfo.SearchInstance.InfoText");
        
        // The first update runs here, so the status panel must already exist once the super
        // constructor returns.
        updateSearchStatus();
    }
    
    @Override
    protected SearchStatusInfoPanel createStatusPaneInfoPanel() {
        return new SearchStatusInfoPanel(new SearchNodeSwitchPaneStatusPaneInfo( (AvNodeSwitchPane) switchPane));
    }
    
    /**
     *  Updates the search status information, loading the search result
     *  descriptor if the node producer of the switch pane is a search result producer.
     */
    public void updateSearchStatus() { 
        final NodeProducer nodeProducer = switchPane.getProducer();
        if (nodeProducer != null && nodeProducer instanceof SearchResultProducer) {
            final SearchResultProducer searchResultNodeProducer = (SearchResultProducer) nodeProducer;
            // The descriptor may need a remote call, so it is loaded in the background, and the
            // panel is updated in finished() on the GUI thread.
            new AvidSwingWorker<SearchResultDescriptor>() {
                @Override
                public SearchResultDescriptor construct() throws Exception {
                    return searchResultNodeProducer.getSearchResultDescriptor();
                }
                 
                @Override
                protected void displayException(final Throwable ex) {
                    // Failures while loading the descriptor, which are wrapped as
                    // ExecutionException, are dropped silently; the panel then keeps its previous
                    // descriptor.
                    if (ex instanceof ExecutionException) {
                        return;
                    }
                    super.displayException(ex);
                }
                
                @Override
                public void finished() {
                    updateSearchStatus(get());
                }
            }.start();
        } else {
            // A producer that is not for search results clears the descriptor, so old search
            // information is not shown.
            updateSearchStatus(null);           
        }
    }
    
    /**
     * Updates the searchStatusPaneInfo with the searchResultDescriptor when using
     * a SearchResultProducer.
     * 
     * @param searchResultDescriptor the descriptor of the search result, or <tt>null</tt>.
     */
    private void updateSearchStatus(final SearchResultDescriptor searchResultDescriptor) {
        final SearchNodeSwitchPaneStatusPaneInfo info = (SearchNodeSwitchPaneStatusPaneInfo) getStatusPaneInfoPanel().getInfo();
        info.setSearchResultDescriptor(searchResultDescriptor);
        
        final Icon busy = UIManager.getIcon("SearchLabel.busy.icon");
        final Icon still = UIManager.getIcon("SearchLabel.still.icon");
        final Icon stillFiltered = UIManager.getIcon("SearchLabel.still.filtered.icon");
        getStatusPaneInfoPanel().setLoadingIcon(busy);
        
        // Disabled multiple occurrences also count as a filtered result.
        final boolean isOneLink = searchResultDescriptor != null && searchResultDescriptor.isOneLink() 
            || Settings.getInstance().getBoolean("com.dratetro.workgroup.abplugins.filter.MultipleOccurences.disabled", true); 
        
        if (isOneLink) {  
            getStatusPaneInfoPanel().setDefaultIcon(stillFiltered);
        } else {
            getStatusPaneInfoPanel().setDefaultIcon(still);
        }
        if (isOneLink || searchResultDescriptor != null) {
            final boolean oneLinkArg = isOneLink;
            final boolean indexedArg = searchResultDescriptor != null && searchResultDescriptor.isIndexed();
            getStatusPaneInfoPanel().setToolTipText(
                GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.view.SearchView.filterActive.toolTip", oneLinkArg ? 1 : 0, indexedArg ? 1 : 0));
        } else {
            getStatusPaneInfoPanel().setToolTipText(null);
        }
    }
    
    /**
     * Protected class to show SearchStatusinforation in the SearchStatusInfoPane.
     * 
     * Adds the indexed state of the search result to the message.
     */
    protected static class SearchStatusInfoPanel extends StatusPaneInfoPanel<SearchStatusPaneInfo> {
        
        /**
         * Creates a new SearchStatusInfoPanel with a given info.
         * @param info the info
         */
        public SearchStatusInfoPanel(final SearchStatusPaneInfo info) {
            super(info);
        }

        /**
         * Formats the message info.
         * @return the formatted String
         */
        @Override
        protected String formatMessage() {
            final SearchStatusPaneInfo info =  getInfo();
            final String count = Integer.toString(info.getDataCount());
            final String selected = Integer.toString(info.getSelectionCount());
            final long bytes = info.getFileSize();
            // create label to be put on the UI
            String fileSize = "0";
            // Negative sizes show as "0", except Integer.MIN_VALUE, which is checked afterwards
            // and shows " ... ".
            if (bytes > -1) {
                fileSize = StringUtilities.convertToOptimalFileSize(bytes);
            }
            if (bytes == Integer.MIN_VALUE) {
                fileSize = " ... ";
            }
            final SearchResultDescriptor searchResultDescriptor = info.getSearchResultDescriptor();
            final boolean indexedArg = searchResultDescriptor != null && searchResultDescriptor.isIndexed();
            // The arguments are count, selection, size and the indexed flag, in that order,
            // matching the localized pattern.
            return GuiLocalization.getInstance().formatMessage(getMessageLocalizationKey(), count, selected, fileSize, indexedArg ? 1 : 0);
        }
    }
    
    
    /**
     * Holds the last descriptor set by the header; it is null when the producer is not a search
     * result producer.
     */
    protected static class SearchNodeSwitchPaneStatusPaneInfo extends NodeSwitchPaneStatusPaneInfo implements SearchStatusPaneInfo {
        private SearchResultDescriptor searchResultDescriptor;
        public SearchNodeSwitchPaneStatusPaneInfo(final AvNodeSwitchPane switchPane) {
            super(switchPane);
        }
        public SearchResultDescriptor getSearchResultDescriptor() {
            return searchResultDescriptor;
        }
        public void setSearchResultDescriptor(final SearchResultDescriptor searchResultDescriptor) {
            this.searchResultDescriptor = searchResultDescriptor;
        }
    }
}
