package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.search.SaveSearchAction;
import com.dratetro.workgroup.gui.search.SearchContext;
import com.dratetro.workgroup.gui.search.SearchNotApplicable;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.model.ListPropertySearchCondition;
import net.lorrerel.GUI.search.model.MediaUserCondition;
import net.lorrerel.GUI.search.model.MediaWorkspaceCondition;
import net.lorrerel.GUI.search.model.MultiSearchModelCondition;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelElementContainer;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Lists;

/**
 * A helper class for the search views.
 * 
 * It's responsibilities are:
 * <ul>
 * <li> Start and stop the search. </li>
 * <li> Save the search. </li>
 * <li> Resolve the search model. </li> 
 * </ul>
 */
final class SearchControl {

  /**
   * The class logger.
   */
  private static final Logger LOG = Logger.getLogger(SearchControl.class.getName());
  
  /**
   * The provider of the search model.
   */
  private final SearchModelProvider searchProvider;
  
  /**
   * The current search job.
   */
  private AvidSwingWorker searchJob;
  
  /**
   * The view that owns this control.
   */
  private final AbstractInnerSearchView view;
  
  /**
   * Creates the control.
   * @param view the view that owns this control.
   * @param searchProvider the provider of the search model.
   */
  SearchControl(final AbstractInnerSearchView view, final SearchModelProvider searchProvider) {
    this.searchProvider = searchProvider;
    this.view = view;
  }
  
  /**
   * Invoked to start the search for a search root.
   * 
   * @param searchRoot the search root for the search model.
   * @param filter the filter to apply to the displayed view (scoped), or <tt>null</tt>. 
   * @param viewModifierFilter the additional filter for the view.
   * @param hosts list of remote host which should be searched (filtered)
   */
  public void startSearch(final FolderNode searchRoot, final NodeFilter filter, NodeFilter viewModifierFilter, final Collection<RemoteHost> hosts) {
    // Every entry point of this class must run on the GUI thread, because searchJob is read and
    // replaced without synchronization and the model is resolved there.
    DebugUtilities.assertIsGuiThread();

    if (searchRoot == null) {
      throw new NullPointerException("searchRoot");
    }
    
    // Interrupt the search job if it is running.
    if (searchJob != null) {
      searchJob.interrupt();
    }
    
    // The hosts collection must not be null here, because SearchJob rejects it; an empty
    // collection is accepted.
    searchJob = new SearchJob(searchRoot, filter, viewModifierFilter, hosts);
    searchJob.start();
  }
  
  /**
   * Stops any search running.
   */
  public void stopSearch() {
    DebugUtilities.assertIsGuiThread();
    
    // Interrupt the search job if it is running.
    if (searchJob != null) {
      searchJob.interrupt();
    }    
  }
  
  /**
   * Save the provided search for the given search root.
   * @param searchRoot the search root.
   */
  public void saveSearch(final FolderNode searchRoot) {
    DebugUtilities.assertIsGuiThread();
    
    // Save jobs are not tracked or interrupted, so starting several saves in a row runs them all.
    final AvidSwingWorker saveJob = new SaveSearchJob(searchProvider, searchRoot);
    saveJob.start();
  }
  
  /**
   * Returns <tt>true</tt> if the user is asked if wants to search the whole
   * data base and later on the user decide, that a search over the whole data base
   * is not performed.
   * @param model the model for the search.
   * @return <tt>true</tt> if the user canceled that search over the whole data
   * base.
   */
  private boolean userCanceledSearch(final SearchModel model) {
    // Search the model contain at least one search condition.
    // Yes: return indicating that we should not cancel.
    // No: ask the user if he wants a search over the whole data base.
    final boolean containsConditions = containsAtLeastOneCondition(model);
    if (containsConditions) {
      return false;
    }

    final String msg = GuiLocalization.getInstance().getString(
        "com.dratetro.workgroup.gui.search.SearchView.WholeDbSearch.Msg");
    final String title = GuiLocalization.getInstance().getString(
        "com.dratetro.workgroup.gui.search.SearchView.WholeDbSearch.Title");
    final Object[] options = getYesNoOptions();
    
    // No is passed as the initial value, so pressing Enter or closing the dialog does not start a
    // search of the whole data base.
    final int selection = JOptionPane.showOptionDialog(view,  msg, title, JOptionPane.YES_NO_OPTION, 
        JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
    
    // Any result other than Yes counts as a cancel, including CLOSED_OPTION when the dialog is
    // dismissed.
    return selection != JOptionPane.YES_OPTION;
  }

  /**
   * Returns <tt>true</tt> if the provided container contains at least one
   * search condition.
   * @param container the container to search for a search conditions.
   * @return <tt>true</tt> if the provided container contains at least one
   * search condition.
   */
  private boolean containsAtLeastOneCondition(final SearchModelElementContainer container) {
    final List<SearchModelElement> elements = container.getElements();
    for (final SearchModelElement element : elements) {
      // Containers are checked recursively, so a model whose only conditions sit inside nested
      // groups still counts as having conditions.
      if (element instanceof SearchModelElementContainer) {
        // This element is a container, look into it.
        final SearchModelElementContainer elementContainer = 
          (SearchModelElementContainer) element;
        
        final boolean result = containsAtLeastOneCondition(elementContainer);
        if (result) {
          return true;
        }
      } else if (!element.isDisplayOnlyCondition()) {
        // This is a standard single search condition.
        // We are done.
        return true;
      }
    }

    // An empty container, or one holding only empty containers, yields false.
    return false;
  }
  
  /**
   * The options for the question message.
   * @return Yes and No Options.
   */
  private String[] getYesNoOptions() {
    return new String[] {
        GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.YesButtonText"), 
        GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.NoButtonText")};
  }
  
  /**
   * Gets the search model from the {@link SearchModelProvider}.
   * @return the search model.
   * @throws SearchValidateException thrown if the search model is not valid.
   */
  private SearchModel resolveSearchModel() throws SearchValidateException {
    DebugUtilities.assertIsGuiThread();
    // toSearchModel is only called here on the GUI thread, after prepareSearchModel has run in the
    // background job.
    SearchModel model = searchProvider.toSearchModel();
    
    // The display name is always set; when no condition has a usable value it becomes the empty
    // string, not null.
    final String name = getPreferedArgument(model);
    model.setDisplayName(name);
    return model;
  }
  
  /**
   * The actual search job.
   */
  private class SearchJob extends AvidSwingWorker {
    /** The search root. */
    private final FolderNode searchRoot;
    /** The remote host for the search. */
    private List<RemoteHost> remoteHosts;
    /** The filter for the node producer. */
    private final NodeFilter filter;
    /** The additional filter for the view.*/
    private final NodeFilter viewModifierFilter;
    /**If the search it is not applicable these flag is set to {@code true}. */
    private boolean isNA;

    /**
     * Prepares a new search job.
     * @param searchRoot the search root.
     */
    public SearchJob(final FolderNode searchRoot, final NodeFilter filter, final NodeFilter viewModifierFilter,
        final Collection<RemoteHost> hosts) {
      if (searchRoot == null) {
        throw new NullPointerException("searchRoot");
      } if (hosts == null) {
          throw new NullPointerException("hosts");
      }
      
      // The hosts are copied so that later changes to the caller's collection do not affect a
      // running search.
      this.remoteHosts = Lists.copyList(hosts);
      this.searchRoot = searchRoot;
      this.filter = filter;
      this.viewModifierFilter = viewModifierFilter;
      this.isNA = false;
    }
    
    /**
     * Prepares the providers.
     */
    @Override
    public Object construct() throws Exception {
      try {
        // This runs off the GUI thread; only the searching flag is reset from here, and it is
        // passed back through invokeLater.
        searchProvider.prepareSearchModel();
      } catch (SearchNotApplicable e) {
        endSearch();
        // Not-applicable is recorded rather than thrown, so finished() still runs and hands the
        // view a null context.
        isNA = true;
      } catch (Exception e) {
        endSearch();
        // On any other failure the searching state is cleared first, then the exception is
        // rethrown so the worker can report it.
        throw e;
      }
          
      return null;

    }

    /**
     * Sets the end state of this search task.
     */
    private void endSearch() {
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          view.getSearchViewModel().setSearching(false);
        }
      });
    }
    
    /**
     * This method is called after the query model provider prepared the model.
     * It resolves the model, asks the user before a search without conditions
     * and passes the search context to the view.
     */
    @Override
    public void finished() {
      try {
        if (isNA) {
          // A null context tells the view that this search is not applicable.
          view.searchFor(null);
        } else {
          final SearchModel model = resolveSearchModel();

          // The whole-database question is asked only after the model is resolved, because an
          // empty model is what triggers it.
          final boolean canceled = userCanceledSearch(model);
          if (canceled) {
            endSearch();
          } else {
            final String modelName = model.getDisplayName();

            final SearchContext context = new SearchContext(searchRoot, model);
            context.setRemoteHostList(remoteHosts);
            context.setFilter(filter);
            context.setViewModifierFilter(viewModifierFilter);

            // The context name is set only for a non-empty display name, so the empty fallback
            // from resolveSearchModel leaves the context default in place.
            if (modelName != null && modelName.length() > 0) {
              context.setName(modelName);
            }
            view.searchFor(context);
          }
        }
      } catch (SearchValidateException ex) {
        // Validation errors go to the view; other runtime exceptions from this method are not
        // caught here.
        view.handleSearchValidateException(ex);
      }
    }
  }

  /**
   * The actual job for saving a search.
   */
  private class SaveSearchJob extends AvidSwingWorker {
    /** The findSearch provider.*/
    private final SearchModelProvider searchProvider;
    /** The search root. */
    private final FolderNode searchRoot;
    /** The {@code true} if the current user is an administrator. */
    private volatile boolean isAdmin = false;

    /**
     * Prepares a new save search job.
     * @param searchProvider the provider of the search model.
     * @param searchRoot the root of the search.
     */
    public SaveSearchJob(final SearchModelProvider searchProvider, final FolderNode searchRoot) {
      if (searchProvider == null) {
        throw new NullPointerException("searchProvider");
      }
      
      this.searchProvider = searchProvider;
      this.searchRoot = searchRoot;
    }
    
    /**
     * Prepares the search model and determines the admin state and the project.
     * @return the project node.
     */
    @Override
    public Object construct() throws Exception {
      searchProvider.prepareSearchModel();
      // no call to the searchModelProvider.toSearchModel() is done here,
      // that happens on the GUI thread in finished().
      isAdmin = JXDKUtilities.isCurrentUserAdmin(searchRoot);
      return JXDKUtilities.getProjectNode(searchRoot);
    }

    /**
     * After a successful evaluation of the search abilities the action to save
     * the search is executed.
     */
    @Override
    public void finished() {
      try {
        final SearchModel model = resolveSearchModel();
        // get() returns the value from construct(), which is the project node.
        ProjectNode project = (ProjectNode) get();
        final SaveSearchAction action = new SaveSearchAction(model, 
            searchRoot, project, isAdmin);
        action.actionPerformed(new ActionEvent(this, 
            0, "SaveSearch"));
      } catch (SearchValidateException ex) {
        LOG.log(Level.SEVERE,"", ex);
        ShowMessageDialogInvoker.handleException(ex);
      }
    }
  }

  /**
   * Get the preferred argument if any of the elements contains a search of the
   * all user field The order of exploration is for elements not container.
   * 
   * @param model
   *          container.
   * @return final string representation of an arguments of search conditions.
   */
  private String getPreferedArgument(final SearchModelElementContainer model) {
    for (SearchModelElement element : model.getElements()) {
      // Only elements whose identifier is exactly "AllUserProperties" are looked at first; a
      // non-empty argument among them wins over every other condition.
      if (element.getIdentifier().equals("AllUserProperties")) {
        Object res = null;
        if (element instanceof SearchModelCondition
            && ((SearchModelCondition) element).getSearchType() == PropertySearchType.STRING) {
          SearchModelCondition c = (SearchModelCondition) element;
          res = ((SearchModelCondition) element).getArgument();
        } else if (element instanceof MultiSearchModelCondition
            && ((MultiSearchModelCondition) element).getSearchType() == PropertySearchType.STRING) {
          res = ((MultiSearchModelCondition) element).getArgument();
        } else if (element instanceof SearchModelElementContainer) {
          // A nested container is searched with the same preference, and it falls back to its own
          // first argument if nothing preferred is found.
          res = getPreferedArgument((SearchModelElementContainer) element);
        }
        if (res != null && res.toString().length() > 0) {
          return res.toString();
        }
      }
    }
    // Without a usable all-user argument, the name comes from the first condition with a non-empty
    // value.
    return getFirstArgument(model);
  }

  /**
   * Returns the string representation of the first search condition of the
   * container that has a non-empty value. A non-empty display name is
   * preferred, then the argument of a String condition, then the content of
   * nested containers.
   * 
   * @param model
   *          the container to explore.
   * @return the first non-empty string representation, or an empty string.
   */
  private String getFirstArgument(final SearchModelElementContainer model) {
    for (SearchModelElement element : model.getElements()) {
      Object value = null;
      if (element instanceof SearchModelCondition) {
        SearchModelCondition c = (SearchModelCondition) element;
        // prefer the display name if there is one
        if (c.getDisplayName() != null && c.getDisplayName().length() > 0) {
          value = c.getDisplayName();
        } else if (c.getSearchType() == PropertySearchType.STRING) {
          value = c.getArgument();
        }
      } else if (element instanceof MultiSearchModelCondition) {
        if (((MultiSearchModelCondition) element).getSearchType() == PropertySearchType.STRING) {
          value = ((MultiSearchModelCondition) element).getArgument();
        }
      } else if (element instanceof SearchModelElementContainer) {
        // drill one level down
        value = getFirstArgument((SearchModelElementContainer) element);
      } else if (element instanceof ListPropertySearchCondition) {
        value = ((ListPropertySearchCondition) element).getArgument();
      } else if (element instanceof MediaUserCondition) {
        value = ((MediaUserCondition) element).getDisplayName();
      } else if (element instanceof MediaWorkspaceCondition) {
        value = ((MediaWorkspaceCondition) element).getDisplayName();
      }
      // return the first non-empty value
      if (value != null && value.toString().length() > 0) {
        return value.toString();
      }
    }
    return "";
  }
}
