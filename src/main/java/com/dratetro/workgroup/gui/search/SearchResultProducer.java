package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.commands.ResolveRemoteHostsCmd;
import com.dratetro.workgroup.abplugins.filter.MimeTypeFilterController;
import com.dratetro.workgroup.abplugins.interfaces.AvMultiFindCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.dialog.LogonRemoteHostDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.filters.ViewModifierFilter;
import net.lorrerel.GUI.search.model.PhoneticSearchCondition;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.ToConditionElementVisitor;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.SearchResultDescriptor;
import net.lorrerel.JXDK.collections.SearchResultNodeCollection;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.common.Settings;

/** Node producer for resolving search results.
 *
 * This node producer extends {@link NodeCollectionNodeProducer} by adding the
 * feature that receiving a new {@link NodeFilter} the complete collection is
 * parsed only when filter changes from a real filter to a
 * {@link ViewModifierFilter}. In any other case (filter in = null,
 * viewmodfilter in -> null, etc.) only the filter is set.
 */
public class SearchResultProducer extends NodeCollectionNodeProducer {
    private static final Logger LOG = Logger.getLogger(SearchResultProducer.class.getName());
    /**List of hosts to use for a search.
     *
     */
    private List hostList = null;
    /**The folder to search in.
     *
     */
    private final FolderNode searchRootNode;
    /**Model containing the expression for the search.
     *
     */
    private final SearchModel model;
    /**Whether the current collection is already resolved.
     *
     */
    private volatile boolean collectionResolved = false;
    /**Whether the current active filter is the base filter from {@link ViewModifierFilter}.
     *
     */
    private volatile boolean baseFilterApplied = false;
    /**Holds resolved nodes prefetches from node collection.
     *
     */
    private List resolvedNodes;
    /**
     * Descriptor for searched collection
     */
    private Future<SearchResultDescriptor> searchResultDescriptorFuture;

    /**
     * Property context
     */
    private NodePropertiesContext nodePropertiesContext;

    /** Create a new SearchResultProducer.
     * 
     * @param model the searchmodel
     * @param searchRootNode the searchroot to be used 
     * @param hostList The hosts to use for searching.
     * @param searchResultFilter The search result filter to apply to search
     * results.
     */
    public SearchResultProducer(SearchModel model, 
            FolderNode searchRootNode,
            List hostList,
            NodeFilter searchResultFilter) {
        super(NodeCollection.EMPTY_COLLECTION, searchRootNode/*initialize with empty collection*/);
        setNodeFilter(searchResultFilter);
	// state consistency
        if (null == model) {
            throw new NullPointerException("model");
        }
	// save search root of the search
	this.searchRootNode = searchRootNode;
        // check for null
        if (null!=hostList && hostList.contains(null)) {
            throw new NullPointerException("host list contains null");
        }
	// save hosts and search model
	this.hostList = hostList;
	this.model = model;
    }

    /** Creates a new producer configured like the receiver.
     *
     * @return a new instance configured like the receiver
     * @throws CommandFailedException if the producer couldn't resolve
     * the children.  The CommandFailedException is useful in case
     * the correct error handling must be delegated to a masternode.
     */
    
    @Override
    public NodeProducer newInstance() throws CommandFailedException {
	// Passes the current, already extended filter, so the new instance's setNodeFilter adds the
	// uniqueness filter around it once more.
	return new SearchResultProducer(model, searchRootNode, hostList, getNodeFilter());
    }
    
    /** 
     * Create another filter to validate the search results to not contain duplicates.
     * The filter is only added when retrieving one link only is enabled.
     */
    private NodeFilter applyMultipleOccurrenceFilter(NodeFilter filter) {
        // The setting defaults to true, so the uniqueness filter is added unless the setting
        // disables it.
        if (getRetrieveOneLinkOnly()) {
            NodeFilter oneLinkNodeFilter = new SearchOneLinkNodeFilter();
            
            filter = Filters.and(filter, oneLinkNodeFilter);
        }
        return filter;
    }    

    @Override
    public synchronized void setNodeFilter(NodeFilter nodeFilter) {
        NodeFilter filter = nodeFilter;
        // A null filter is passed through unchanged and gets no uniqueness filter.
        if (nodeFilter != null) {
            filter = applyMultipleOccurrenceFilter(nodeFilter);
        }
        super.setNodeFilter(filter);
    }
    
    /*
     * This filter validates the result nodes to be unique, unless the
     * search itself already retrieved one link only.
     */
    private class SearchOneLinkNodeFilter extends MultipleOccurenceFilter {
        private Boolean searchRetrievingOneLinkOnly;

        /** 
         * Checks search result descriptor for one link
         */
        private boolean isSearchRetrievingOneLinkOnly() {
            // Evaluated once per filter instance and cached; it blocks until the descriptor future
            // completes. On interruption or failure it stays FALSE, so nodes are still checked for
            // duplicates.
            if (null == searchRetrievingOneLinkOnly) {
                searchRetrievingOneLinkOnly = Boolean.FALSE;
                try {
                    SearchResultDescriptor searchResultDescriptor = getSearchResultDescriptor();
                    searchRetrievingOneLinkOnly = (null != searchResultDescriptor
                            && searchResultDescriptor.isOneLink()) ? Boolean.TRUE : Boolean.FALSE;
                } catch (InterruptedException ex) {
                    LOG.log(Level.SEVERE, "Couldn't get search result descriptor: "+ex, ex);
                } catch (ExecutionException ex) {
                    LOG.log(Level.SEVERE, "Couldn't get search result descriptor: "+ex.getCause(), ex);
                }
            }
            return searchRetrievingOneLinkOnly.booleanValue();
        }

        // overridden
        @Override
        public boolean accept(Node node) throws CommandFailedException {
            // When the search already returned one link per asset, every node is accepted without
            // a duplicate check.
            if (isSearchRetrievingOneLinkOnly()) {
                return true;
            }
            return super.accept(node);
        }
    }

    /** Whether the search retrieves one link only.
     *
     * @return the value of the multiple occurrences setting, true by default
     */
    public boolean getRetrieveOneLinkOnly() {
        // Returns true when the setting is absent.
        return Settings.getInstance().getBoolean("com.dratetro.workgroup.abplugins.filter.MultipleOccurences.disabled", true);
    }
    
    /**Decide if Asset shall filter referenced assets.
     * 
     * @return true if property is filtered
     */
    public boolean getFilterReferencedAssets(){
	return (MimeTypeFilterController.getInstance().getViewFilterModel().isPropertyFiltered("com.dratetro.workgroup.Property.System.ReferencedAsset"));
    }

    public NodePropertiesContext getNodePropertiesContext() {
        return nodePropertiesContext;
    }

    public void setNodePropertiesContext(NodePropertiesContext nodePropertiesContext) {
        this.nodePropertiesContext = nodePropertiesContext;
    }

    protected synchronized void setSearchResultDescriptorFuture(Future<SearchResultDescriptor> searchResultDescriptorFuture) {
        this.searchResultDescriptorFuture = searchResultDescriptorFuture;
    }

    /**
     * Return null, only if search result is not active.
     */
    public synchronized Future<SearchResultDescriptor> getSearchResultDescriptorFuture() {
        return searchResultDescriptorFuture;
    }

    public SearchResultDescriptor getSearchResultDescriptor() throws InterruptedException, ExecutionException {
        Future<SearchResultDescriptor> future = getSearchResultDescriptorFuture();
        // Blocks until the search delivers its descriptor; returns null when no search result
        // collection is active.
        return null!=future
                ?future.get()
                :null;
    }

    public SearchResultDescriptor getSearchResultDescriptor(long timeout, TimeUnit timeUnit) throws InterruptedException, TimeoutException, ExecutionException {
        Future<SearchResultDescriptor> future = getSearchResultDescriptorFuture();
        return null!=future
                ?future.get(timeout, timeUnit)
                :null;
    }

    @Override
    protected final Object construct(AvidSwingWorker worker) throws Exception {
        // When the collection is already resolved and only the filter
        // changed, the cached nodes are filtered again instead of
        // executing the search once more.
        try {
            // Reuse of cached nodes needs both flags: the collection was fully resolved by a
            // previous run and prepareSetNodeFilter saw the switch from the base filter to a
            // ViewModifierFilter. Any other filter change resets both flags and forces a new
            // search.
            if(collectionResolved && baseFilterApplied) {
                if(this.resolvedNodes==null) {
                    // The first refilter copies all nodes once; later filter changes reuse this
                    // snapshot until clearResolvedNodes drops it.
                    this.resolvedNodes = new ArrayList(getAllNodes());
                }

                // notify (remove) before filtering
                super.getNodeList().clear();

                // apply the filter
                this.addNodesFiltered(resolvedNodes, true, worker);
                return null;
            } else {
                // A new search makes any cached snapshot stale, so it is dropped before the
                // collection is rebuilt.
                clearResolvedNodes();
                // do a initial construct here
                Object returnValue = initialConstruct(worker);

                // everything was fine (no exception) so we may say
                // the view was resolved
                this.collectionResolved = true;
                return returnValue;
            }
        } catch (Exception e) {
            // Any failure, in either branch, marks the collection unresolved, so the next run
            // executes the search again instead of refiltering a partial result.
            this.collectionResolved = false;
            // trigger exception
            throw e;
        }
    }
    
    private synchronized void clearResolvedNodes() {
        if (null!=resolvedNodes) {
            resolvedNodes.clear();
            resolvedNodes = null;
        }
    }

    @Override
    protected synchronized void prepareSetNodeFilter(NodeFilter nodeFilter) {
        // Only a ViewModifierFilter whose base is the filter currently set keeps the resolved
        // collection; every other case empties the node list and invalidates the cache.
        if(nodeFilter instanceof ViewModifierFilter) {
            final ViewModifierFilter viewModifierFilter = (ViewModifierFilter) nodeFilter;
            // make sure when the base filter IS applied or not
            if(!this.baseFilterApplied) {
                // Identity comparison: the base filter must be the same instance that is set now,
                // not just an equal one.
                if(super.getNodeFilter() == viewModifierFilter.getBaseNodeFilter()) {
                    this.baseFilterApplied = true;
                } else {
                    super.getNodeList().clear();
                    this.collectionResolved = false;
                    this.baseFilterApplied = false;
                    clearResolvedNodes();
                }
            }
            // This reassigns only the local parameter; the caller's argument is unchanged.
            nodeFilter = viewModifierFilter.getFilter();
        } else {
            super.getNodeList().clear();
            this.collectionResolved = false;
            this.baseFilterApplied = false;
            clearResolvedNodes();
        }
    }                                            
    
    /**
     * Creates an array of folders which are used as the search roots.
     * @param rootProject project of the search root node.
     * @return array of <code>FolderNode</code> or <code>null</code> if no additional hosts are chosen.
     * @throws net.lorrerel.JXDK.CommandFailedException if logon failed or some exception occured while resolve hosts.
     */
    private FolderNode[] createSearchRootList(ProjectNode rootProject) throws CommandFailedException, OperationVetoException {
        FolderNode[] retval;
        // Null means local search only; otherwise the first root is the local search root and the
        // remote roots follow it.
        if (hostList==null || hostList.isEmpty()) {
            retval = null;
        } else {
            // the workspace is needed for the remote command execution
            final WorkspaceNode workspace = WorkspaceNode.getInstance();
            if (workspace==null) {
                throw new AssertionError("workspace is null");
            }
            // The extra slot holds the local search root in front of the hosts.
            List<FolderNode> searchRoots  = new ArrayList<FolderNode>(hostList.size() +1);
            // the selected host is always the first search root
            searchRoots.add(searchRootNode);
            try {
                final ResponseHandler responseHandler = NXNDialogUtilities.createDefaultResponseHandler(Application.getInstance().getMainWindow(),
                        GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.commands.ResolveRemoteHostsCmd.Name"), null);
                // create and execute command
                ResolveRemoteHostsCmd cmd = new ResolveRemoteHostsCmd(hostList);
                cmd.setUserAuthentificationHandler(LogonRemoteHostDialog.createUserAuthentificationHandler());
                cmd.setUserAuthentification(rootProject.getAuthentification());
                ResolveRemoteHostsCmd.Result result = cmd.execute(responseHandler, searchRootNode);
                // Hosts that could not be connected are left out; their errors are reported one by
                // one below.
                searchRoots.addAll(result.getSuccessfulConnected().values());
                // handle the exceptions
                List<CommandFailedException> exceptions = new ArrayList(result.getException().values());
                handleResolveHostExceptions(exceptions);
            } catch (InterruptedCommandException ex) {
                // the user canceled the resolving
                throw new OperationVetoException();
            } catch (CommandFailedException ex) {
                // a general error while resolving the hosts;
                // as a CommandFailedException is handled by a special exception dialog we only display the message.
                ShowMessageDialogInvoker.handleException(ex);
            } 
            // If resolving fails as a whole, the array still holds the local root, so the search
            // runs locally.
            retval = searchRoots.toArray( new FolderNode[searchRoots.size()]);
        }
        return retval;
    }
    
    /** Handle all exceptions while resolving hosts.
     * 
     * @param exceptions a list of {@link CommandFailedException} which are been resolved
     * from the {@link ResolveRemoteHostsCmd.Result} result map.   
     */
    private void handleResolveHostExceptions(Collection<CommandFailedException> exceptions) {
        if (!exceptions.isEmpty()) {
            for (CommandFailedException ex : exceptions) {
                // each single host connect exception is logged and shown on its own
                LOG.log(Level.SEVERE, "Some RemoteHosts cannot be resolved.", ex);
                ShowMessageDialogInvoker.handleException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see net.lorrerel.GUI.model.NodeCollectionNodeProducer#initialConstruct(net.lorrerel.GUI.util.AvidSwingWorker)
     */
    @Override
    protected Object initialConstruct(AvidSwingWorker worker) throws Exception {
        final NodeCollection nodeCollection = getNodeCollection();
        // Only a SearchResultNodeCollection supplies a descriptor future; any other collection
        // clears it, so the one-link check treats that result as not one-link.
        if (nodeCollection instanceof SearchResultNodeCollection) {
            setSearchResultDescriptorFuture(((SearchResultNodeCollection)nodeCollection).getSearchResultDescriptorFuture());
        } else {
            setSearchResultDescriptorFuture(null);
        }
        final NodeGenerator resolveCollection = nodeCollection.resolve(
                getPrefetchKeys(), 
                getBlockSize()).select(getNodeFilter());
        addToUI(worker, resolveCollection, getEventNode(), true);
        return null;
    }

    /** Executes the search in the dendron as described by the model using
     * the filter from the search tab.
     * @return a node collection with the results or an empty collection if the operation was canceled.
     * @see NodeCollectionNodeProducer#getNodeCollection()
     */
    @Override
    protected NodeCollection getNodeCollection() throws CommandFailedException {
        return executeSearch();
    }

    /**Executes the search in the dendron as described by the model using
     * the filter from the search tab.
     * @return a {@link NodeCollection} with the results 
     * or an empty collection if the operation was canceled.
     */
    private NodeCollection executeSearch() throws CommandFailedException {
        // current project to do the search on
        final ProjectNode rootProject = JXDKUtilities.getProjectNode(searchRootNode);
        if (rootProject == null) {
            throw new AssertionError("rootProject is null");
        }
        final SearchSpecificToConditionElementVisitor elementVisitor = new SearchSpecificToConditionElementVisitor();
        final Condition condition = model.accept(elementVisitor);
        Collection<PropertyKey> searchContextProperties = null;
        // Phonetic score and hit properties are requested only when a property context exists and
        // the model contains a phonetic condition.
        if (null!=nodePropertiesContext && elementVisitor.hasPhoneticMatchCondition()) {
            searchContextProperties = Arrays.asList(
                    AvPropertyKeys.PHONETIC_RESULT_SCORE_DIRECT,
                    AvPropertyKeys.PHONETIC_RESULT_HITS_DIRECT);
        }
        // log used search string for better debugging
        LOG.log(Level.FINE, "New search expression is {0}", condition.toString());
        // create the actually search command
        final FindCommand cmd = IndexedFindCommand.create(condition);
        cmd.setNodePropertiesContext(nodePropertiesContext);
        cmd.setContextProperties(searchContextProperties);
        cmd.setMatchForwarded(true);
        // don't retrieve one link only when referenced assets are filtered
        cmd.setRetrieveOneLinkOnly(getRetrieveOneLinkOnly() && ! getFilterReferencedAssets());
        
        try {
            FolderNode[] folders = createSearchRootList(rootProject);
            // Null means no remote hosts were chosen.
            if (folders==null) {
                // only execute the local search
                return cmd.execute(
                    ResponseHandler.NULL_RESPONSE_HANDLER,   
                    searchRootNode); 
            } else {
                // multi search
                final AvMultiFindCommand search = AvMultiFindCommand.createAvMultiFindCommand();
                search.setFindCommand(cmd);
                search.setFolders(folders);
                return search.execute(ResponseHandler.NULL_RESPONSE_HANDLER, searchRootNode); 
            }
        } catch (OperationVetoException ex) {
            // the operation was canceled
            return NodeCollection.EMPTY_COLLECTION;
        }    
    }
    
    //******************************************************************************
    /*  The "specific" version of the standard condition visitor remembers
     *  whether the search model contains a phonetic search condition.
     */
    private static class SearchSpecificToConditionElementVisitor extends ToConditionElementVisitor {
        private Condition phoneticMatchCondition;

        /** true if the scanned search contained a phonetic match condition. */
        public boolean hasPhoneticMatchCondition() {
            return null!=phoneticMatchCondition;
        }
        
       /** overridden to remember the first phonetic match condition.*/
        @Override
        public Condition visitPhoneticSearchCondition(PhoneticSearchCondition phoneticSearchCondition) {
            final Condition condition = super.visitPhoneticSearchCondition(phoneticSearchCondition);
            // Only the first phonetic condition is kept; the visitor only needs to know that one
            // exists.
            if (null!=condition && null==phoneticMatchCondition) {
                phoneticMatchCondition = condition;
            }
            return condition;
        }
    }
    //******************************************************************************
}
