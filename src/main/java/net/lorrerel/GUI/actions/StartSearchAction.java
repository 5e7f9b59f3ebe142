/*
 * Runs a saved search. A selection of exactly one node goes to startSearch, which starts a
 * SearchStarter worker. The worker's construct loads the SearchModel and picks a root, either the
 * model's own root or the node's project, and finished then fires a node search event.
 * StartSearchComponentAction takes the same path for any component that has a NodeSelectionModel.
 * A saved search in an incompatible format shows a message and ends without a search.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Pair;

/**
 * Searches the contents of saved searches.
 * 
 */
public class StartSearchAction extends AbstractNodeSelectionAction {

  public void actionPerformed(ActionEvent e) {
    startSearch(getParentFrame(e), getSelectedNodes());
  }

  /**
   * Shared by both action classes; any selection that is not exactly one node is ignored silently.
   */
  static void startSearch(Frame source, List<? extends Node> nodes) {

    if (nodes.size() == 1) {
      Node searchNode = (Node)nodes.get(0);
      SearchStarter starter = new SearchStarter(source, searchNode);
      starter.start();
    }
  }

  /**
   * Enabled only for nodes that match the saved-search filter.
   */
  public ActionEnableChecker createEnableChecker() {
    return new NodeFilterEnableChecker(SearchUtilities.SEARCH_NODE_FILTER,
        false);
  }

  /**
   * An action which starts a search for nodes on which it is registered.
   */
  public static class StartSearchComponentAction extends AbstractAction {

    private Component source;

    private NodeSelectionModel model;

    /**
     * Create a StartSearchComponentAction with the given source component and
     * NodeSelectionModel.
     */
    public StartSearchComponentAction(Component source,
        NodeSelectionModel model) {
      this.source = source;
      this.model = model;
      // The display name comes from a fresh StartSearchAction, so both actions show the same text.
      this.putValue(NAME, new StartSearchAction().getValue(NAME));
    }

    public void actionPerformed(ActionEvent e) {
      List<Node> nodes = model.getSelectedNodes();
      // The frame of the source component becomes the parent for any message dialog.
      startSearch(DialogUtilities.getFrame(source), nodes);
    }
  }

  private static class SearchStarter extends
      AvidSwingWorker<Pair<SearchModel, FolderNode>> {

    private final Node searchNode;

    private final Frame source;

    public SearchStarter(Frame source, Node searchNode) {
      this.source = source;
      this.searchNode = searchNode;
    }

    /**
     * Returns null for an incompatible format, and finished then skips the search.
     */
    public Pair<SearchModel, FolderNode> construct() throws Exception {
      try {
        SearchModel model = SearchUtilities.getSearch(searchNode);

        FolderNode modelRoot = model.getSearchRoot();
        // If the model has no root of its own, the search covers the node's whole project.
        FolderNode searchRoot = (modelRoot != null ? modelRoot : JXDKUtilities
            .getProjectNode(searchNode));

        return Pair.valueOf(model, searchRoot);
      } catch (IncompatibleFormatException exception) {
        String name = SearchUtilities.getDisplayName(searchNode);
        String message = GuiLocalization.getInstance().formatMessage(
            "SavedSearch.incompatibleMessage", new Object[] { name });
        String title = GuiLocalization.getInstance().getString(
            "SavedSearch.incompatibleTitle");

        JOptionPane.showMessageDialog(source, message, title,
            JOptionPane.INFORMATION_MESSAGE);

        return null;
      }
    }

    public void finished() {

      Pair<SearchModel, FolderNode> pair = get();
      if (pair != null) {
        SearchModel model = pair.getFirst();
        FolderNode searchRoot = pair.getSecond();
        // The event fires only when both parts are present.
        if (model != null && searchRoot != null) {
          ViewEventModel.fireNodeSearchEvent(source, true, searchRoot, model);
        }
      }
    }
  }
}
