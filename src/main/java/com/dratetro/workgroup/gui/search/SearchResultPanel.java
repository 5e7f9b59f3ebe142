/*
 * Shows search results in a switch pane and runs each search as a background job. startSearch
 * stores a SearchContext and calls updateContent, which stops whatever is running, empties the
 * view and starts a SearchJob that asks the ProducerFactory for a NodeProducer. When that job
 * finishes, its producer is installed and plugin searches are launched for the context's remote
 * hosts of class PLUGIN. An optional SearchHandler is notified around each start and stop. F5
 * re-runs the current context, and double-click triggers the view action and, for a single
 * selected folder, go-to.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.extensions.workgroup.federatedsearch.RemoteSearchContext;
import com.dratetro.extensions.workgroup.federatedsearch.RemoteSearchPlugin;
import com.dratetro.workgroup.actions.GoToAction;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.search.model.ToFedaratedSearchElementVisitor;
import net.lorrerel.GUI.switchpane.DragAndDropPolicyProvider;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.PluginClassLoader;

public class SearchResultPanel extends JPanel {
    private final SearchSwitchPane resultView;
    private ProducerFactory producerFactory;
    private SearchContext searchContext;
    /**
     * The latest SearchJob. It is interrupted on stop but not cleared, so a later stop interrupts
     * it again.
     */
    private AvidSwingWorker currentSearch;
    /**
     * Set to null once interrupted, so the next stop skips it.
     */
    private AvidSwingWorker pluginSearchWorker;
    private SearchHandler searchHandler;

    private static final Logger LOG = Logger.getLogger(SearchResultPanel.class.getName());

    /**
     * The default producer: it is built from the context's model, root, remote host list and
     * filter, and it carries the context's node-properties context.
     */
    public static NodeProducer createDefaultProducer(SearchContext context) {
        SearchResultProducer producer = new SearchResultProducer(context.getSearchModel(), context.getSearchRoot(), context.getRemoteHostList(), context.getFilter());
        producer.setNodePropertiesContext(context.getNodePropertiesContext());
        return producer;
    }

    public SearchResultPanel () {
        // The cast selects the DragAndDropPolicyProvider overload, because a bare null would match
        // both one-argument constructors.
        this ((DragAndDropPolicyProvider)null);
    }

    public SearchResultPanel (DragAndDropPolicyProvider dragAndDropPolicyProvider) {
        this(new ProducerFactory () {
            public NodeProducer createProducer (SearchContext context) {
                return createDefaultProducer(context);
            }
        }, dragAndDropPolicyProvider);
    }
    
    public SearchResultPanel (ProducerFactory producerFactory) {
        this (producerFactory, null);
    }

    public SearchResultPanel (ProducerFactory producerFactory, DragAndDropPolicyProvider dragAndDropPolicyProvider) {
        super (new BorderLayout ());

        // The factory is required here, although setProducerFactory accepts any value later.
        if (producerFactory == null)
            throw new NullPointerException("producerFactory");

        this.producerFactory = producerFactory;

        setOpaque (false);

        resultView = new SearchSwitchPane ("Searchresultview", dragAndDropPolicyProvider);

        // Pressing the default key in the result view does nothing.
        resultView.setDefaultKeyBoardAction (new AbstractAction () {
            public void actionPerformed (ActionEvent e) {
            }
        });

        // The view starts empty until the first search completes.
        resultView.setProducer (new EmptyNodeProducer ());
        resultView.registerOnSelectionManager ();
        resultView.setDragGestureListeners ();
        resultView.initDefaultSearchOverlayInfo ();

        // Two double-click listeners are registered. The proxy invokes go-to only for a single
        // folder selection.
        resultView.addDoubleClickListener (ActionManager.getActionFactory ().getAction (ViewAction.class), false);
        resultView.addDoubleClickListener (new ProxyGotoAction (), false);
        resultView.setNodeFilter(null); // don't filter anything per default

        add (resultView);
        
        // add Refresh action (F5)
        ViewContainerModel model = resultView.getViewContainer().getModel();
        Action refreshAction = new AbstractAction("RefreshAction") {
            public void actionPerformed(ActionEvent e) {
                updateContent();
            }
        };
        // F5 is bound only on views present in the model now whose default focus component is a
        // JComponent.
        for (int i = 0; i < model.getViewCount(); i++) {
        	View view = model.getView(i);
        	if (view.getDefaultFocusComponent() != null &&
        			view.getDefaultFocusComponent() instanceof JComponent) {
        		JComponent comp=(JComponent)view.getDefaultFocusComponent();
        		// getInputMap() is the focused-component map, so F5 refreshes only while that
        		// component has focus.
        		comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refreshAction");
        		comp.getActionMap().put("refreshAction", refreshAction);
        	}
        }
    }

    public ProducerFactory getProducerFactory() {
        return producerFactory;
    }

    public void setProducerFactory(ProducerFactory producerFactory) {
        this.producerFactory = producerFactory;
    }


    public void startSearch (SearchContext searchContext) {
        // The same context instance is ignored. For example, calling startSearch(ctx) twice runs
        // only once, and re-running needs F5 or clearView first.
        if (this.searchContext == searchContext) return;
        
        // Because updateContent calls stopSearch, a handler sees the calls in this order:
        // searchStarting, searchStopping, searchStopped, searchStarted.
        handleSearchStarting(searchContext);
        this.searchContext = searchContext;
        updateContent ();
        handleSearchStarted();
    }

    /**
     * Stops the plugin worker, then the running job, then the producer currently installed in the
     * view, which may be an EmptyNodeProducer.
     */
    public void stopSearch () {
        handleSearchStopping();
        stopPluginSearches();
        if (currentSearch != null) {
            currentSearch.interrupt ();
        }
        resultView.getProducer ().interrupt ();
        handleSearchStopped();
    }

    private void updateContent () {
        stopSearch ();
        resultView.setProducer (new EmptyNodeProducer ());
        // With no context, the result of this method is only a stopped, empty view.
        if (searchContext != null) {
            // The node filter is always replaced, even with null, while the view modifier filter
            // is kept when the context has none.
            resultView.setNodeFilter (searchContext.getFilter ());
            if (searchContext.getViewModifierFilter () != null) {
                resultView.setViewModifierFilter (searchContext.getViewModifierFilter ());
            }
            // The job captures the factory as it is now, so a later setProducerFactory does not
            // affect a search already running.
            currentSearch = new SearchJob (getProducerFactory(), searchContext);
            currentSearch.start ();
        }
    }

    private void stopPluginSearches () {
        if (pluginSearchWorker != null) {
            pluginSearchWorker.interrupt ();
            pluginSearchWorker = null;
        }
    }
    private void startPluginSearches (final SearchContext context) {
        // This reads the context the finished job was built for, not the panel's current one.
        if (context.getRemoteHostList () == null) return;
        // Hosts are visited in list order. Thread.interrupted ends the loop early and also clears
        // the interrupt flag.
        pluginSearchWorker = new AvidSwingWorker () {
            public Object construct () throws Exception {
                // The search model is converted once and the same expression is sent to every
                // plugin host.
                final String xmlSearchExpression = ToFedaratedSearchElementVisitor.convert (context.getSearchModel ());
                for (Iterator it = context.getRemoteHostList ().iterator (); it.hasNext () && !Thread.interrupted (); ) {
                    RemoteHost item = (RemoteHost) it.next ();
                    // Hosts of any other class are skipped by this loop.
                    if (item.getHostClass ().equals (RemoteHostClass.PLUGIN)) {
                        String clazzName = item.getPluginClass ();
                        try {
                            // Each plugin class is loaded and initialized through
                            // PluginClassLoader and then created with its no-argument constructor.
                            Class clazz = Class.forName(
                                clazzName, true,
                                PluginClassLoader.getInstance ()
                            );

                            RemoteSearchPlugin searchPlugin = (RemoteSearchPlugin) clazz.newInstance ();
                            searchPlugin.startSearch (
                                new RemoteSearchContext(
                                    item.getHostName (), item.getNickName (),
                                    xmlSearchExpression, context.getSearchRoot ()
                                )
                            );
                        } catch (IllegalAccessException exc) {
                            // Each failure is reported for its own host, and the loop continues
                            // with the remaining hosts.
                            handleError (exc, item);
                        } catch (InstantiationException exc) {
                            handleError (exc, item);
                        } catch (ClassNotFoundException exc) {
                            handleError (exc, item);
                        }
                    }
                }
                return null;
            }
            public void finished () {
            }
        };
        pluginSearchWorker.start ();
    }

    /**
     * Wraps the error in a localized CommandFailedException that takes the host's nickname as
     * argument, logs it at SEVERE and shows it in a dialog with this panel as parent.
     */
    private void handleError (Throwable error, RemoteHost item) {
        Object[] objects = {item.getNickName ()};
        CommandFailedException pluginFailed = CommandFailedException.format (
            GuiLocalization.getInstance (),
            "com.dratetro.workgroup.plugin.PluginLoader.LoadinFailes",
            objects
        );
        pluginFailed.initCause (error);

        LOG.log (Level.SEVERE, "", pluginFailed);

        ShowMessageDialogInvoker.handleException (
            this,
            pluginFailed
        );
    }

    /**
     * Unlike stopSearch, this replaces the view's producer instead of interrupting it, and it
     * forgets the context.
     */
    public void clearView () {
        handleSearchStopping();
        // A running job and its plugin searches are stopped, as a new search stops them.
        stopPluginSearches ();
        if (currentSearch != null) {
            currentSearch.interrupt ();
        }
        // After this, startSearch runs again even with the context shown before, and F5 only keeps
        // the view empty.
        searchContext = null;
        resultView.setProducer (new EmptyNodeProducer ());
        handleSearchStopped();
    }

    public AvNodeSwitchPane getNodeSwitchPane () {
        return resultView;
    }

    public void setProject (ProjectNode project) {
        resultView.updateSettings (project);
    }

    public SearchContext getSearchContext() {
        return searchContext;
    }

    public SearchHandler getSearchHandler() {
        return searchHandler;
    }

    public void setSearchHandler(SearchHandler searchHandler) {
        this.searchHandler = searchHandler;
    }

    /**
     * The notification helpers do nothing when no SearchHandler is set.
     */
    private void handleSearchStarting(SearchContext context) {
        if (searchHandler != null)
            searchHandler.searchStarting(this, context);
    }

    private void handleSearchStarted() {
        if (searchHandler != null)
            searchHandler.searchStarted(this);
    }

    private void handleSearchStopping() {
        if (searchHandler != null)
            searchHandler.searchStopping(this);
    }

    private void handleSearchStopped() {
        if (searchHandler != null)
            searchHandler.searchStopped(this);
    }

    private class SearchSwitchPane extends AvNodeSwitchPane {
        public SearchSwitchPane (String name, DragAndDropPolicyProvider dragAndDropPolicyProvider) {
            super (new AttributeInfoModel (Collections.EMPTY_LIST), name, dragAndDropPolicyProvider);
        }

        /**
         * A rejected producer leaves the previously installed producer in the view.
         */
        public void setProducer (NodeProducer producer) {
            // children producers are ignored for search results
            if (!(producer instanceof ChildrenNodeProducer)) {
                super.setProducer (producer);
            }
        }
    }

    class ProxyGotoAction extends AbstractAction {
        /**
         * The go-to action is looked up once, when the proxy is created.
         */
        AbstractNodeSelectionAction gotoAction = (AbstractNodeSelectionAction) ActionManager.getActionFactory ().getAction (GoToAction.class);
        public ProxyGotoAction () {}

        public void actionPerformed(ActionEvent e) {
            List nodeList = gotoAction.getSelectedNodes ();
            // only a single selected folder triggers the go-to action
            boolean executeaction = nodeList.size () == 1;
            // For example, [folder] runs go-to, [folder, folder] fails the size test, and [file]
            // fails the type test.
            for (Iterator nodes = nodeList.iterator (); executeaction && nodes.hasNext (); ) {
                if (!(nodes.next () instanceof FolderNode)) {
                    executeaction = false;
                }
            }
            if (executeaction)
                gotoAction.actionPerformed (e);
        }
    }

    /**
     * For a started search, callbacks arrive as searchStarting, searchStopping, searchStopped,
     * searchStarted. A stop or clear brings searchStopping and then searchStopped.
     */
    public interface SearchHandler {
        void searchStarting (SearchResultPanel searchResultPanel, SearchContext searchContext);
        void searchStarted (SearchResultPanel searchResultPanel);
        void searchStopping (SearchResultPanel searchResultPanel);
        void searchStopped (SearchResultPanel searchResultPanel);
    }

    public interface ProducerFactory {
        NodeProducer createProducer (SearchContext context) throws CommandFailedException;
    }
    
    /**
     * Each job keeps its own factory and context, so its results and plugin searches belong to the
     * search that created it.
     */
    private class SearchJob extends AvidSwingWorker<NodeProducer> {

        ProducerFactory factory;
        SearchContext context;
        
        private SearchJob(ProducerFactory factory, SearchContext context) {
            this.factory = factory;
            this.context = context;
        }

        public NodeProducer construct () throws Exception {
            NodeProducer producer = factory.createProducer(context);
            // Checked after createProducer returns: a job interrupted while building yields an
            // EmptyNodeProducer instead of its producer.
            if (Thread.currentThread ().isInterrupted ()) {
                return new EmptyNodeProducer ();
            }
            return producer;
        }
        public void finished () {
            // Installs the producer that construct returned, then starts plugin searches for this
            // job's own context.
            resultView.setProducer (get ());
            startPluginSearches(context);
        }
    }

}
