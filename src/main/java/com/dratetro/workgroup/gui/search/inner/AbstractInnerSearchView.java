/*
 * Builds a Swing search view whose search form and result table are set up once a project context
 * arrives, and then runs searches through a search control. contextChanged runs off the GUI thread
 * and loads the pane configuration. It then creates the provider, the control and the header on
 * the event thread, and only after that sets the initialized flag that checkState requires. The
 * view listens to its own search events to start, stop, clear and save searches. A nested handler
 * shows a phonetic-result column only while the current search holds a phonetic condition, and
 * keeps the table's sort order in step with that column.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.InnerSearchView;
import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewEvent;
import com.dratetro.extensions.search.SearchViewListener;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.actions.UpdateMediaStatusAction;
import com.dratetro.workgroup.gui.model.attributes.PhoneticSearchResultAttribute;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResult;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResultContext;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchService;
import com.dratetro.workgroup.gui.search.SearchContext;
import com.dratetro.workgroup.gui.search.SearchResultPanel;
import com.dratetro.workgroup.gui.switchpane.FilterElement;
import com.dratetro.workgroup.gui.switchpane.FilterModel;
import com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.TextComponent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableProfile;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.search.SearchPaneConfiguration;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.model.PhoneticSearchCondition;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.GUI.search.model.SearchResultNodePropertiesContext;
import net.lorrerel.GUI.search.model.ToConditionElementVisitor;
import net.lorrerel.GUI.switchpane.DragAndDropPolicyProvider;
import net.lorrerel.GUI.switchpane.GroupedTableView;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.search.PhoneticCondition;
import net.lorrerel.common.DebugUtilities;

public abstract class AbstractInnerSearchView<SPC extends SearchPaneConfiguration> extends InnerSearchView implements SearchViewListener, SavedSearchSupport {

  private static final Logger LOG = Logger.getLogger(AbstractInnerSearchView.class.getName());

  /**
   * Becomes true only as the last step of the event-thread setup in contextChanged. Until then
   * checkState throws, so search events that arrive earlier fail at once.
   */
  private boolean initialized = false;

  private SearchResultView resultView;

  /**
   * Created together with searchProvider on the event thread when the project changes, and null
   * before the first project context. Because initialized is set after both exist, any method that
   * passes checkState can use them.
   */
  private SearchControl searchControl;

  private SearchModelProvider searchProvider;

  private FilterModel filterModel;

  /**
   * When non-null, this name replaces the search model's display name in updateSearchViewName.
   * fromSearchModel sets it and clearSearch resets it to null.
   */
  private String preferredSearchName = null;

  /**
   * Written by contextChanged on the non-GUI thread and read inside the Runnable that runs on the
   * event thread.
   */
  private volatile SPC searchPaneConfiguration;

  /**
   * Uses a default filter model built with a null argument and no drag-and-drop policy.
   */
  AbstractInnerSearchView(SearchViewModel model) {
    this(model, FilterMenuBuilder.createDefaultFilterModel(null));
  }

  AbstractInnerSearchView(SearchViewModel model, DragAndDropPolicyProvider dragAndDropPolicyProvider) {
    this(model, FilterMenuBuilder.createDefaultFilterModel(null), dragAndDropPolicyProvider);
  }

  AbstractInnerSearchView(SearchViewModel model, FilterModel filterModel) {
    this(model, filterModel, null);
  }

  /**
   * Creates the result view straight away but keeps the view disabled. Only contextChanged enables
   * it, after the search form exists.
   */
  AbstractInnerSearchView(SearchViewModel model, FilterModel filterModel, DragAndDropPolicyProvider dragAndDropPolicyProvider) {
    super(model);
    this.filterModel = filterModel;
    setEnabled(false);
    resultView = new SearchResultView(model, filterModel, dragAndDropPolicyProvider);
    // The status-update button is bound to this view and its switch pane, then placed in the
    // result header's button bar.
    AbstractButton updateButton = UpdateMediaStatusAction.createUpdateStatusButton(this, resultView.getResultPanel().getNodeSwitchPane());
    resultView.getSearchHeader().getButtonHeader().addButton(updateButton);
    getContentPane().add(resultView);
    // Registers the view as its own listener, so startSearch, stopSearch, clearSearch and
    // saveSearch receive the events this view fires.
    addSearchViewListener(this);
    setDefaultFocusComponent(resultView.getResultPanel().getNodeSwitchPane());
    SwitchPaneMonitor.register(this,
        resultView.getResultPanel().getNodeSwitchPane(), true);
    // Undoes the monitor registration and disposes the switch pane when the view is destroyed,
    // pairing with the register call just above.
    addViewStateListener(new ViewStateAdapter() {
      public void viewDestroyed(ViewStateEvent event) {
        resultView.getResultPanel().getNodeSwitchPane().dispose();
        SwitchPaneMonitor.deRegister(AbstractInnerSearchView.this);
      }
    });
  }

  /**
   * @return the preferredSearchName
   */
  String getPreferredSearchName() {
    return preferredSearchName;
  }

  /**
   * @param preferredSearchName
   *          the preferredSearchName to set
   */
  void setPreferredSearchName(String preferredSearchName) {
    this.preferredSearchName = preferredSearchName;
  }

  /**
   * Requires a fully initialized view with a provider. The model's display name is stored first,
   * so the search that then starts is labelled with it.
   */
  @Override
  public void fromSearchModel(SearchModel model) throws SearchModelException {
    checkState();
    if (searchProvider == null) {
      throw new IllegalStateException("SearchProvide must be init.");
    }

    // A SearchModelException thrown by the provider is swallowed here, so the model's contents are
    // not searched. The preferred name set just before stays in place.
    try {
      setPreferredSearchName(model.getDisplayName());
      searchProvider.fromSearchModel(model);
      startSearch();
    } catch (SearchModelException e) {
      // Search was not applied
    }
  }

  protected SearchResultView getResultView() {
    return resultView;
  }

  public FilterModel getFilterModel() {
    return filterModel;
  }

  protected FolderNode getSearchRoot() {
    return getContext().getSearchRoot();
  }

  /**
   * Asserts that it runs off the GUI thread, because it loads the configuration and then blocks on
   * the event thread. A context whose project node is the same object as before only refreshes the
   * content. A different project rebuilds the provider, the control and the header.
   */
  @Override
  protected void contextChanged(SearchViewContext oldContext, final SearchViewContext context) throws Exception {
    DebugUtilities.assertIsNotGuiThread();
    // This is called on ContextChange!
    if ((oldContext != null) && (oldContext.getProjectNode() == context.getProjectNode())) {
      refreshContent(context);
    } else {
      resultView.getResultPanel().setProject(context.getProjectNode());
      // Loading happens on the calling thread, and a CommandFailedException here leaves the view
      // uninitialized and propagates out.
      SPC configuration = loadSearchPaneConfiguration(context);
      setSearchPaneConfiguration(configuration);
      // invokeAndWait blocks until the Runnable finishes, so contextChanged returns only after the
      // header is installed and initialized is true.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          searchProvider = createSearchProvider(context, getSearchPaneConfiguration());
          searchControl = new SearchControl(AbstractInnerSearchView.this, searchProvider);

          // The provider must also be a JComponent, because it is placed directly into the scroll
          // pane. Any other provider type fails here with a ClassCastException.
          JComponent searchProviderComponent = (JComponent) searchProvider;

          // Panel
          JPanel panel = new JPanel();
          panel.setLayout(new BorderLayout());
          panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
          
          // Scroll
          NXNScrollPane scrollPane = new NXNScrollPane(searchProviderComponent);
          scrollPane.setViewportBorder(null);
          // Fixes the preferred size of the form's scroll area at 200 by 115 pixels, so larger
          // forms scroll inside the header.
          scrollPane.setPreferredSize(new Dimension(200, 115));
          scrollPane.setBorder(BorderFactory.createEmptyBorder());
          panel.add(scrollPane, BorderLayout.NORTH);
          
          //IMPORTANT set search header only if the search is fully initialized 
          setViewHeader(panel);
          // Enabling the view and setting the flag come last, so checkState can never pass while
          // searchProvider or searchControl is still null.
          setEnabled(true);
          initialized = true;
        }
      });
    }
  }

  /**
   * Refresh the view
   * 
   * @param context
   */
  protected void refreshContent(SearchViewContext context) {
    checkState();
  }

  /**
   * @return the searchProvider
   */
  protected final SearchModelProvider getSearchProvider() {
    return searchProvider;
  }

  /**
   * @param searchPaneConfiguration
   *          the searchPaneConfiguration to set
   */
  protected final void setSearchPaneConfiguration(SPC searchPaneConfiguration) {
    this.searchPaneConfiguration = searchPaneConfiguration;
  }

  protected SPC getSearchPaneConfiguration() {
    return searchPaneConfiguration;
  }

  /**
   * Stops any running search, updates the view name and starts a search for the given context.
   * 
   * @param context
   */
  protected final void searchFor(SearchContext context) {
    checkState();
    DebugUtilities.assertIsGuiThread();
    resultView.stopSearch();
    updateSearchViewName(context);
    resultView.startSearch(context);
  }

  /**
   * A null context changes nothing, and an empty display name leaves the current view name alone.
   * For example, a model named "Images" with a preferred name "My search" gives the view the name
   * "My search".
   */
  protected void updateSearchViewName(SearchContext context) {
    if (context != null) {
      String displayName = context.getSearchModel().getDisplayName();
      if (getPreferredSearchName() != null) {
        displayName = getPreferredSearchName();
      }
      if (displayName.length() > 0) {
        getSearchViewModel().setViewName(displayName);
      }
    }
  }

  /**
   * Reopens the search details and clears the searching state. It then moves focus to the first
   * text field of the component that failed validation, and logs and shows the error.
   */
  final void handleSearchValidateException(SearchValidateException ex) {
    getSearchViewModel().showSearchDetails();
    getSearchViewModel().setSearching(false);
    focusFirstTextInput(ex.getComponent());
    LOG.log(Level.SEVERE, "", ex);
    ShowMessageDialogInvoker.handleException(ex);
  }

  /**
   * Only components that are Containers are searched, so a component that is not a Container gets
   * no focus change.
   */
  private void focusFirstTextInput(SearchComponent component) {
    if (component instanceof Container) {
      VCFUtilities.walkDown((Container) component, new FindTextComponent());
    }
  }

  private void checkState() {
    if (!initialized) {
      throw new IllegalStateException("View is not fully initialized");
    }
  }

  @Override
  public void startSearch(SearchViewEvent e) {
    // Federated hosts stay empty unless the context's federated model is enabled, in which case
    // its current selection is used.
    checkState();
    // Do search
    if (searchControl != null) {
      // Retrieve the hosts for a federated search (if needed)
      Collection<RemoteHost> hosts = Collections.emptyList();
      if (getContext().getFederatedSearchModel().isEnabled()) {
        hosts = getContext().getFederatedSearchModel().getSelection();
      }
      // Moves focus to the default component set in the constructor, which is the result switch
      // pane.
      focusDefaultComponent();
      // Passes the search root, the scoped node filter, the optional view filter (which may be
      // null) and the hosts to the control.
      searchControl.startSearch(getSearchRoot(), createFilter(), createViewFilter(), hosts);
    }
  }

  /**
   * 
   * @return applied {@link NodeFilter}
   */
  protected NodeFilter createFilter() {
    // Combines the search root with the default view node filter to form the node filter used for
    // every search.
    return ViewFilterFactory.createSearchNodeFilter(getSearchRoot(), DefaultViewNodeFilter.getDefaultInstance());
  }

  /**
   * 
   * @return applied view filter, or <code>null</code> if none is selected
   */
  protected NodeFilter createViewFilter() {
    // The filter model's items must be FilterElement instances. With no selection, null is
    // returned and no view filter is applied.
    FilterElement element = (FilterElement) getFilterModel().getSelectedItem();
    if (element != null) {
      return element.getFilter();
    } else {
      return null;
    }
  }

  @Override
  public void stopSearch(SearchViewEvent e) {
    // Because of checkState, searchControl is never null here: initialized becomes true only after
    // the control is created.
    checkState();
    searchControl.stopSearch();
    resultView.stopSearch();
  }

  @Override
  public void clearSearch(SearchViewEvent e) {
    checkState();
    setPreferredSearchName(null);
    resultView.getResultPanel().clearView();
    if (searchProvider != null) {
      searchProvider.clearSearchModel();
      getSearchViewModel().showSearchDetails();
      if (searchProvider instanceof Container) {
        VCFUtilities.walkDown((Container) searchProvider, new FindTextComponent());
      }
    }
  }

  @Override
  public void saveSearch(SearchViewEvent e) {
    // Saves only when a provider exists, using the current search root.
    checkState();
    if (searchProvider != null) {
      searchControl.saveSearch(getSearchRoot());
    }
  }

  /**
   * Load the search pane configuration for the given context.
   * 
   * @param context
   *          search view context, never <code>null</code>
   * @return the search pane configuration
   * @throws CommandFailedException
   *           when it fails to load the configuration
   * @see #getSearchPaneConfiguration()
   */
  public abstract SPC loadSearchPaneConfiguration(SearchViewContext context) throws CommandFailedException;

  /**
   * Create the search provider, the {@link SearchModelProvider}.
   * 
   * @param context
   *          search view context, never <code>null</code>
   * @param configuration
   *          the configuration file
   * @return the search provider, should never be <code>null</code>
   * @see #getFilterModel()
   * @see #getSearchRoot()
   */
  public abstract SearchModelProvider createSearchProvider(SearchViewContext context, SPC configuration);

  /**
   * Requests focus on the first AWT or Swing text component it meets. It then throws the interrupt
   * exception to stop the walk, so later text fields keep their focus state.
   */
  private static class FindTextComponent implements VCFUtilities.ComponentVisitor {
    public void visitComponent(Component comp) throws VCFUtilities.WalkHierarchyInterruptException {
      if (comp instanceof TextComponent || comp instanceof JTextComponent) {
        comp.requestFocus();
        throw new VCFUtilities.WalkHierarchyInterruptException();
      }
    }
  }

  @Override
  public void dispose() {
    // The view is disposed first and the provider afterwards. A provider that was never created,
    // because no project context arrived, is skipped.
    super.dispose();
    // Dispose of search provider
    if (searchProvider != null) {
      searchProvider.dispose();
    }
  }

  /**
   * Takes care of phonetic search view extension.
   */
  protected static class PhoneticSearchHandler implements NodeSwitchPane.NodeViewHandler, SearchResultPanel.SearchHandler, NodeSelectionModel.NodeSelectionContext {

    /**
     * The handler works only on this result view's panel and table, which install hooks up.
     */
    private SearchResultView searchResultView;

    private PhoneticSearchService phoneticSearchService;

    private AttributeInfo<PhoneticSearchResult> phoneticSearchResultAttributeInfo;

    private PhoneticSearchResultAttribute phoneticSearchResultAttribute;

    private Object phoneticSearchResultColumnIdentifier;

    /**
     * Both context fields are non-null only while the current search contains a phonetic
     * condition. Each searchStarting resets them.
     */
    private SearchResultNodePropertiesContext searchResultNodePropertiesContext;

    private PhoneticSearchResultContext phoneticSearchResultContext;

    /**
     * The attribute and the column identifier both come from one attribute info, so the column
     * found in the table and the attribute found in the model refer to the same data. The
     * attribute must be a PhoneticSearchResultAttribute.
     */
    protected PhoneticSearchHandler(SearchResultView searchResultView, PhoneticSearchService phoneticSearchService) {
      this.searchResultView = searchResultView;

      this.phoneticSearchService = phoneticSearchService;
      phoneticSearchResultAttributeInfo = AttributeInfoFactory.createPhoneticSearchResult();
      phoneticSearchResultAttribute = (PhoneticSearchResultAttribute) phoneticSearchResultAttributeInfo.getNodeAttribute();
      phoneticSearchResultColumnIdentifier = phoneticSearchResultAttributeInfo.getColumnInfo().getIdentifier();
    }

    /**
     * Registers the handler with the result panel and the switch pane at once. The selection
     * contexts of the pane and of its table view are set through SwingTask, so they are applied on
     * the event thread.
     */
    protected void install() {
      searchResultView.getResultPanel().setSearchHandler(this);
      searchResultView.getResultPanel().getNodeSwitchPane().setNodeViewHandler(this);

      SwingTask.invokeLaterIfNeeded(new Runnable() {
        public void run() {
          searchResultView.getResultPanel().getNodeSwitchPane().getNodeSelectionModel().setNodeSelectionContext(
              PhoneticSearchHandler.this);
          searchResultView.getResultPanel().getNodeSwitchPane().getView(ViewType.TABLE_VIEW).getNodeComponent().getNodeSelectionModel()
          .setNodeSelectionContext(PhoneticSearchHandler.this);
        }
      });
    }

    @Override
    public void searchStarting(SearchResultPanel panel, SearchContext context) {
      // Discards the previous search's contexts before looking at the new model, so a non-phonetic
      // search leaves both fields null.
      phoneticSearchResultContext = null;
      if (searchResultNodePropertiesContext != null) {
        searchResultNodePropertiesContext.dispose();
        searchResultNodePropertiesContext = null;
      }
      SearchModel model = context.getSearchModel();
      PhoneticSearchCondition phoneticSearchCondition = (PhoneticSearchCondition) model.findSearchModelElement(
          "Phonetic", true);
      if (phoneticSearchCondition != null) {
        searchResultNodePropertiesContext = new SearchResultNodePropertiesContext();
        PhoneticCondition phoneticCondition;
        // In dev mode the flag is cleared only while the condition is converted and then restored,
        // so the conversion runs with the flag off. Both branches build the same result context
        // afterwards.
        if (PhoneticSearchCondition.devModeEnabled) {
          PhoneticSearchCondition.devModeEnabled = false;
          phoneticCondition = (PhoneticCondition) phoneticSearchCondition.accept(new ToConditionElementVisitor());
          PhoneticSearchCondition.devModeEnabled = true;
          phoneticSearchResultContext = new PhoneticSearchResultContext(phoneticSearchService, phoneticCondition,
              phoneticSearchResultAttribute, searchResultNodePropertiesContext);
        } else {
          phoneticCondition = (PhoneticCondition) phoneticSearchCondition.accept(new ToConditionElementVisitor());
          phoneticSearchResultContext = new PhoneticSearchResultContext(phoneticSearchService, phoneticCondition,
              phoneticSearchResultAttribute, searchResultNodePropertiesContext);
        }
        // Attaches the properties context to the search context only for phonetic searches.
        context.setNodePropertiesContext(searchResultNodePropertiesContext);
      }
      // Passes null when the search has no phonetic condition, so the attribute holds no context
      // from an earlier search.
      phoneticSearchResultAttribute.setContext(searchResultNodePropertiesContext);
      updatePhoneticSearchResultColumn(searchResultNodePropertiesContext != null);
    }

    @Override
    public void searchStarted(SearchResultPanel panel) {
    }

    @Override
    public void searchStopping(SearchResultPanel panel) {
    }

    @Override
    public void searchStopped(SearchResultPanel panel) {
    }

    @Override
    public List<AttributeInfo<?>> getContextSpecificAttributeInfos() {
      // The phonetic-result attribute is the only context-specific attribute, and the methods
      // below compare against it or its column identifier.
      return Arrays.<AttributeInfo<?>> asList(this.phoneticSearchResultAttributeInfo);
    }

    @Override
    public boolean isContextSpecificAttributeInfo(AttributeInfo<?> info) {
      if (info.equals(phoneticSearchResultAttributeInfo)) {
        return true;
      }
      return false;
    }

    @Override
    public boolean isContextSpecificColumnIdentifier(Object columnIdentifier) {
      return phoneticSearchResultColumnIdentifier.equals(columnIdentifier);
    }

    @Override
    public Collection<Object> getContextSpecificColumnIdentifiers() {
      return Arrays.<Object> asList(phoneticSearchResultColumnIdentifier);
    }

    /**
     * Reapplies the column whenever a table profile is applied, so the column is present only
     * while the current search is phonetic.
     */
    @Override
    public void profileApplied(GroupableTableProfile profile) {
      updatePhoneticSearchResultColumn(searchResultNodePropertiesContext != null);
    }

    @Override
    public Map<Object, Object> getNodeSelectionAttributes(NodeSelectionModel model) {
      if (searchResultNodePropertiesContext != null) {
        Map<Object, Object> attributes = new HashMap<Object, Object>(2);
        attributes.put(PhoneticSearchResultContext.class, phoneticSearchResultContext);
        return attributes;
      }
      return null;
    }

    /**
     * Drops the result context and disposes the properties context but keeps its reference.
     */
    public void dispose() {
      phoneticSearchResultContext = null;
      if (searchResultNodePropertiesContext != null) {
        searchResultNodePropertiesContext.dispose();
      }
    }

    private void updatePhoneticSearchResultColumn(boolean add) {
      if (add) {
        addPhoneticSearchResultColumn();
      } else {
        removePhoneticSearchResultColumn();
      }
    }

    /**
     * Scans the view columns in order and stops at the first identifier match. It returns -1 when
     * the column is not shown.
     */
    private int getPhoneticSearchResultColumnIndex(TableColumnModel columnModel) {
      int phoneticSearchResultColumnIndex = -1;
      for (int i = 0; i < columnModel.getColumnCount() && phoneticSearchResultColumnIndex == -1; i++) {
        TableColumn column = columnModel.getColumn(i);
        if (column.getIdentifier().equals(phoneticSearchResultColumnIdentifier)) {
          phoneticSearchResultColumnIndex = i;
        }
      }
      return phoneticSearchResultColumnIndex;
    }

    /**
     * Works in two steps. It finds the column name of the phonetic attribute in the wrapped
     * NodeAttributeTableModel, then finds the index of that name in the groupable model. For
     * example, if the attribute is named "P" and the groupable model lists "P" at position 5, the
     * result is 5. It returns -1 if either lookup fails.
     */
    private int getPhoneticSearchResultModelIndex(GroupableTableModel tableModel) {
      NodeAttributeTableModel nodeAttributeTableModel = (NodeAttributeTableModel) tableModel.getModel();
      int phoneticSearchResultModelIndex = -1;
      Object phoneticSearchResultModelColumnIdentifier = null;
      List<NodeAttribute<?>> nodeAttributes = nodeAttributeTableModel.getNodeAttributes();
      for (int i = 0; i < nodeAttributes.size() && phoneticSearchResultModelColumnIdentifier == null; i++) {
        NodeAttribute<?> attribute = nodeAttributes.get(i);
        if (attribute.equals(phoneticSearchResultAttribute)) {
          phoneticSearchResultModelColumnIdentifier = nodeAttributeTableModel.getColumnName(i);
        }
      }
      if (phoneticSearchResultModelColumnIdentifier != null) {
        for (int i = 0; i < tableModel.getColumnCount() && phoneticSearchResultModelIndex == -1; i++) {
          Object columnIdentifier = tableModel.getColumnName(i);
          if (columnIdentifier.equals(phoneticSearchResultModelColumnIdentifier)) {
            phoneticSearchResultModelIndex = i;
          }
        }
      }
      return phoneticSearchResultModelIndex;
    }

    private void addPhoneticSearchResultColumn() {
      // table model
      GroupableTableModel tableModel = searchResultView.getResultPanel().getNodeSwitchPane().getView(
          ViewType.TABLE_VIEW).getModel();
      // table columns
      TableColumnModel columnModel = ((GroupedTableView) searchResultView.getResultPanel().getNodeSwitchPane().getView(
          ViewType.TABLE_VIEW)).getTable().getColumnModel();
      // Adds the column only when it is not already shown, so repeated calls do not duplicate it.
      int phoneticSearchResultColumnIndex = getPhoneticSearchResultColumnIndex(columnModel);
      if (phoneticSearchResultColumnIndex == -1) {
        // table model index for column
        int phoneticSearchResultModelIndex = getPhoneticSearchResultModelIndex(tableModel);
        // add the column
        TableColumn column = AttributeInfoModel.createTableViewColumn(phoneticSearchResultAttributeInfo);
        column.setModelIndex(phoneticSearchResultModelIndex);
        columnModel.addColumn(column);
        // find a good place for it
        int nameColumnIndex = findBestPlaceForPhoneticSearchResultColumn(columnModel);
        if (nameColumnIndex != -1 && nameColumnIndex != (columnModel.getColumnCount() - 1)) {
          columnModel.moveColumn(columnModel.getColumnIndex(column.getIdentifier()), nameColumnIndex + 1);
        } else if (columnModel.getColumnCount() != 1) {
          // otherwise place it as the first column
          columnModel.moveColumn(columnModel.getColumnIndex(column.getIdentifier()), 0);
        }
        // force its sortedness
        int[] sortedColumns = tableModel.getSortedColumns();
        int[] newSortedColumns = new int[sortedColumns.length + 1];
        System.arraycopy(sortedColumns, 0, newSortedColumns, 1, sortedColumns.length);
        newSortedColumns[0] = phoneticSearchResultModelIndex;
        tableModel.setSortedColumns(newSortedColumns);
        tableModel.setSortOrder(phoneticSearchResultModelIndex, true);
      }
    }

    /**
     * Removes the view column first and then drops its model index from the sort list. For
     * example, [4, 2, 0] with model index 4 becomes [2, 0]. The sort order is reset to false only
     * if the index was in the list.
     */
    private void removePhoneticSearchResultColumn() {
      // table model
      GroupableTableModel tableModel = searchResultView.getResultPanel().getNodeSwitchPane().getView(
          ViewType.TABLE_VIEW).getModel();
      // table columns
      TableColumnModel columnModel = ((GroupedTableView) searchResultView.getResultPanel().getNodeSwitchPane().getView(
          ViewType.TABLE_VIEW)).getTable().getColumnModel();
      int phoneticSearchResultColumnIndex = getPhoneticSearchResultColumnIndex(columnModel);
      if (phoneticSearchResultColumnIndex != -1) {
        // remove the column
        TableColumn column = columnModel.getColumn(phoneticSearchResultColumnIndex);
        int phoneticSearchResultModelIndex = column.getModelIndex();
        columnModel.removeColumn(column);
        // remove from sort order
        int[] sortedColumns = tableModel.getSortedColumns();
        int phoneticSearchColumnSortIndex = -1;
        for (int i = 0; i < sortedColumns.length && phoneticSearchColumnSortIndex == -1; i++) {
          if (phoneticSearchResultModelIndex == sortedColumns[i]) {
            phoneticSearchColumnSortIndex = i;
          }
        }
        if (phoneticSearchColumnSortIndex != -1) {
          int[] newSortedColumns = new int[sortedColumns.length - 1];
          int index = 0;
          for (int i = 0; i < sortedColumns.length; i++) {
            if (!(i == phoneticSearchColumnSortIndex)) {
              newSortedColumns[index++] = sortedColumns[i];
            }
          }
          tableModel.setSortOrder(phoneticSearchResultModelIndex, false);
          tableModel.setSortedColumns(newSortedColumns);
        }
      }
    }

    /**
     * Returns the view index of the first column identified as the name column, or -1 if the table
     * does not show it.
     */
    private int findBestPlaceForPhoneticSearchResultColumn(TableColumnModel columnModel) {
      // we place it right after the name column, if it exists
      int nameColumnIndex = -1;
      for (int i = 0; i < columnModel.getColumnCount() && nameColumnIndex == -1; i++) {
        TableColumn column = columnModel.getColumn(i);
        if (column.getIdentifier().equals(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME)) {
          nameColumnIndex = i;
        }
      }
      return nameColumnIndex;
    }
  }
}
