/*
 * Search view for rendered effects whose results can be selected but not dragged or dropped; its
 * selections carry an attribute marking them as emulated rendered effects. Each search installs a
 * producer that builds rendered effect results from the search model and root, and project and
 * workspace nodes are offered as roots. Pane items come from the project's rendered effect item
 * set and are refreshed when a connected project's item identifiers change. The view keeps its
 * name whatever the search context.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.SearchViewContext;
import com.dratetro.extensions.search.SearchViewEvent;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;
import com.dratetro.workgroup.gui.search.RenderedEffectSearchResultProducer;
import com.dratetro.workgroup.gui.search.SearchContext;
import com.dratetro.workgroup.gui.search.SearchResultPanel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.search.ExtendedSearchPane;
import net.lorrerel.GUI.search.RenderedEffectSearchPane;
import net.lorrerel.GUI.search.SearchPaneConfiguration;
import net.lorrerel.GUI.search.SearchPaneItem;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.GUI.switchpane.DragAndDropPolicyProvider;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;

public class RenderedEffectSearchView extends AbstractInnerSearchView {

  private static final Logger LOG = Logger.getLogger(RenderedEffectSearchView.class.getName());

  private final String id;

  RenderedEffectSearchView (SearchViewModel model, String id) {
    // The provider refuses every drag and drop on node data components, so results cannot be moved
    // into or out of this view.
    super(model, new RenderedEffectSearchViewDragAndDropPolicyProvider());

    if (id == null) {
      throw new NullPointerException("id");
    }
    this.id = id;
    // One selection context is shared by the switch pane's model and the table view's component
    // model, so selections made in either carry the emulated attribute.
    RenderedEffectSearchViewNodeSelectionContext nodeSelectionContext = new RenderedEffectSearchViewNodeSelectionContext();
    getResultView().getResultPanel().getNodeSwitchPane().getNodeSelectionModel().setNodeSelectionContext(nodeSelectionContext);
    getResultView().getResultPanel().getNodeSwitchPane().getView(ViewType.TABLE_VIEW).getNodeComponent().getNodeSelectionModel().setNodeSelectionContext(nodeSelectionContext);
  }

  @Override
  public SearchPaneConfiguration loadSearchPaneConfiguration(SearchViewContext context) throws CommandFailedException {
    return new SearchPaneConfiguration(AvSearchUtilities.createRenderedEffectSearchPaneItems(context.getProjectNode()));
  }

  @Override
  public SearchModelProvider createSearchProvider(SearchViewContext context, SearchPaneConfiguration configuration) {
    RenderedEffectSearchPane pane = new RenderedEffectSearchPane(id, configuration);
    pane.setName("rendered.effect.search.pane");
    return pane;
  }

  @Override
  public void startSearch(SearchViewEvent e) {
    // Replaced on every search and installed before handing off to the inherited start; the
    // producer takes the model and root of the search being started, with null as its third
    // argument.
    getResultView().getResultPanel().setProducerFactory(new SearchResultPanel.ProducerFactory() {
      @Override
      public NodeProducer createProducer (SearchContext context) throws CommandFailedException {
        return new RenderedEffectSearchResultProducer(context.getSearchModel(), context.getSearchRoot(), null);
      }
    });

    super.startSearch(e);
  }

  @Override
  public NodeFilter getSearchRootSelectionFilter() {
    // Accepts the project and workspace node classes as search roots.
    return new ClassNodeFilter(ProjectNode.class).accept(WorkspaceNode.class);
  }

  @Override
  protected void updateSearchViewName (SearchContext context) {
    // don't change name of this search view
  }

  @Override
  protected void refreshContent(SearchViewContext context) {
    DebugUtilities.assertIsNotGuiThread();
    super.refreshContent(context);
    try {
      // Skipped for a missing or disconnected project, so the pane keeps its current items.
      if (context.getProjectNode() != null && context.getProjectNode().isConnected()) {
        final SearchPaneConfiguration searchPaneConfiguration = loadSearchPaneConfiguration(context);
        if (updateNeeded(searchPaneConfiguration, getSearchPaneConfiguration())) {
          // Items and the stored configuration change together on the Swing thread, and this
          // worker-thread method waits for that to finish.
          SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
              ((ExtendedSearchPane)getSearchProvider()).setItems(searchPaneConfiguration.getItems());
              setSearchPaneConfiguration(searchPaneConfiguration);
            }
          });
        }
      }
    }
    catch (InterruptedCommandException ex) {
      // ignore
    }
    catch (InterruptedException ex) {
      // ignore
    }
    catch (Exception ex) {
      // Interruptions are ignored; any other failure is logged and shown to the user.
      LOG.log(Level.SEVERE, "", ex);
      ShowMessageDialogInvoker.handleException(ex);
    }
  }

  /**
   * A different count, or any index whose identifiers differ, triggers an update: [a, b] against
   * [a, b, c] returns true at the size check.
   */
  private boolean updateNeeded (SearchPaneConfiguration configuration, SearchPaneConfiguration oldConfiguration) {
    List<SearchPaneItem> items = configuration.getItems();
    List<SearchPaneItem> oldItems = oldConfiguration.getItems();
    if (items.size() != oldItems.size()) {
      return true;
    }
    else if (items.size() == oldItems.size()) {
      for (int index = 0, count = items.size(); index < count; ++index) {
        SearchPaneItem item = items.get(index);
        SearchPaneItem oldItem = oldItems.get(index);
        if (!item.getIdentifier().equals(oldItem.getIdentifier())) {
          return true;
        }
      }
    }

    return false;
  }

  private static class RenderedEffectSearchViewNodeSelectionContext implements NodeSelectionModel.NodeSelectionContext {
    @Override
    public Map<Object, Object> getNodeSelectionAttributes(NodeSelectionModel model) {
      // Always answers with one entry that sets the emulated rendered effects flag to true.
      return Collections.<Object, Object>singletonMap("NodeSelection.renderedEffects.emulated", Boolean.TRUE);
    }
  }

  /**
   * Acts as its own drag and drop policy: for node data components it refuses every drag and drop,
   * and for any other component it supplies no policy.
   */
  private static class RenderedEffectSearchViewDragAndDropPolicyProvider implements DragAndDropPolicyProvider, DragPolicy, DropPolicy {
    @Override
    public boolean acceptDrag(AcceptDragRequest request) {
      return false;
    }

    @Override
    public boolean acceptDrop(AcceptDropRequest request) {
      return false;
    }

    @Override
    public DragPolicy getDragPolicy(Object component) {
      if (component instanceof NodeDataSupport) {
        return this;
      }
      return null;
    }

    @Override
    public DropPolicy getDropPolicy(Object component) {
      if (component instanceof NodeDataSupport) {
        return this;
      }
      return null;
    }
  }

}
