/*
 * Hosts a search tab that holds one inner search view per search type in a card container and lets
 * the user pick a type, a search root and start, stop, clear or save a search. A change of search
 * root reaches ViewEventHandler.stateChanged, which disables the view and asks the
 * SearchTypeChooser to load views for the new root. The loader reports to SearchViewInitCallback,
 * which re-enables the view, installs the federated search model, rebuilds the inner views when
 * the project changed and reselects a search type. setActiveView then swaps listeners, the info
 * panel and, if needed, the root. updateView copies the active inner view's flags and the shared
 * isSearching state onto the buttons, icon and button text.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.extensions.search.InnerSearchView;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.plaf.border.GradientBackgroundBorder;
import com.dratetro.workgroup.gui.search.inner.RootSelection;
import com.dratetro.workgroup.gui.search.inner.SavedSearchSupport;
import com.dratetro.workgroup.gui.search.inner.SearchRootSelectable;
import com.dratetro.workgroup.gui.search.inner.SearchTypeChooser;
import com.dratetro.workgroup.gui.search.inner.SearchViewLoaderCallback;
import com.dratetro.workgroup.gui.search.inner.SearchViewLoaderResult;
import com.dratetro.workgroup.gui.search.remotehost.DefaultFederatedSearchModel;
import com.dratetro.workgroup.gui.search.remotehost.FederatedSearchPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.components.JSectionPanel;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewContainer;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.GUI.vcf.action.DestroyOnCloseAction;
import net.lorrerel.GUI.vcf.event.ContainerFocusEvent;
import net.lorrerel.GUI.vcf.event.ContainerFocusListener;
import net.lorrerel.GUI.vcf.event.LogoutProjectEvent;
import net.lorrerel.GUI.vcf.event.ViewContainerAdapter;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.event.ViewEvent;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;

/**
 * Acts both as the outer view shown in a view container and as the context that inner search views
 * and the root selection query for the current root and filter.
 */
public class SearchView extends NodeView implements SearchRootSelectable, SearchRootSelectionContext, Refreshable, SearchViewModel {
    private static final Logger LOG = Logger.getLogger(SearchView.class.getName());
    /**
     * Both icons are read from the UIManager once, at class load; updateView switches between them
     * while a search runs.
     */
    private static final Icon DEFAULT_ICON = UIManager.getIcon("SearchLabel.still.icon");
    private static final Icon SEARCH_BUSY_ICON = UIManager.getIcon("Spinner.busyIcon");
    /**
     * Localized once at class load, so updateView only swaps between these two fixed strings.
     */
    private static final String START_BUTTON_TEXT = localize("net.lorrerel.GUI.UIManager.SearchButtonText");
    private static final String STOP_BUTTON_TEXT = localize("net.lorrerel.GUI.UIManager.stopButtonText");

    private SearchTypeChooser searchTypeChooser;
    private JButton saveButton;
    private JButton clearButton;
    private JButton searchButton;
    private JSectionPanel sectionPanel;

    /**
     * Holds the views added by initViews; the view it has selected is what getActiveView returns,
     * so it is the one the buttons act on.
     */
    private final DefaultViewContainer innerSearchContainer = new DefaultViewContainer();
    /**
     * One shared instance that setActiveView keeps attached only to the currently selected inner
     * view, moving it from the old view to the new one.
     */
    private final InnerSearchPropertyListener propertyListener = new InnerSearchPropertyListener();
    private final RootSelection rootSelection;
    private String defaultViewName;
    private FederatedSearchPanel federatedSearchPanel;
    private JPanel infoPanelContent;
    /**
     * Built once in the constructor; setClosable installs or removes it, and isClosable reads
     * closability back from whether it is installed.
     */
    private final DestroyOnCloseAction closeAction;
    /**
     * Changed only through setSearching, which runs on the GUI thread and fires a "searching"
     * property change.
     */
    private boolean isSearching = false;

    /**
     * The order matters: rootSelection must exist before layoutContent adds its component, and
     * layoutContent creates the buttons that initListeners attaches to.
     */
    public SearchView(String defaultName) {
        setDefaultViewName(defaultName);
        setBackground(Color.WHITE);
        setViewName(defaultName);
        setName("search.view");
        setViewIcon(DEFAULT_ICON);
        setBorder(new GradientBackgroundBorder(1, UIManager.getColor("TabbedPane.selected"), UIManager.getColor("Panel.background")));
        rootSelection = new RootSelection("BrowseSearchRoot", this);
        rootSelection.install();
        this.getContentPane().add(layoutContent());
        initListeners();
        closeAction = new DestroyOnCloseAction(this);
        closeAction.putValue(Action.NAME, GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SearchView.initListeners.newValue.closeSearch"));
        // setActiveView returns at once while the inner container is empty; views are only added
        // by initViews once a loader result reports a project change.
        setActiveView(searchTypeChooser.getSelectedView());
        // Registered last, so root, state and property changes are handled only once the layout
        // and listeners are in place.
        final ViewEventHandler handler = new ViewEventHandler();
        rootSelection.addChangeListener(handler);
        this.addViewStateListener(handler);
        this.addPropertyChangeListener(handler);
    }
    
    public void setClosable(boolean closable) {
    	setCloseAction(closable ? closeAction : null);
    }
    
    public boolean isClosable() {
    	return getCloseAction() != null;
    }

    @Override
    public void refreshView() {
        // Disabling first sends an "enabled" change to ViewEventHandler, which greys out the panel
        // until the callback re-enables it; the remembered id lets the callback reselect the same
        // search type after the reload.
        if (!isViewDestroyed()) {
            setEnabled(false);
            final String id = searchTypeChooser.getSelectedViewId();
            searchTypeChooser.refresh(new SearchViewInitCallback(id));
        }
    }

    public void setSearchDetailsVisible(boolean visible){
        this.sectionPanel.setExpanded(visible);
    }

    public boolean isSearchDetailsVisible(){
        return sectionPanel.isExpanded();
    }

    public void showSearchDetails(){
        // The section panel is disabled while there is no root or a load is running, so the
        // details are not expanded in that state.
        if(sectionPanel.isEnabled()){
            setSearchDetailsVisible(true);
        }
    }

    public void setSearchButtonAsDefault() {
        // The root pane is null until the view is inside a window, in which case nothing is set.
        if(this.getRootPane() != null) {
            this.getRootPane().setDefaultButton(searchButton);
        }
    }

    private void clearDefaultButton() {
        JRootPane pane = getRootPane();
        // The default button is cleared only if it is still this view's search button, so a
        // default button set by another view in the same window is left alone.
        if(pane != null && pane.getDefaultButton() == searchButton) {
            pane.setDefaultButton(null);
        }
    }
    
    public void setSearching(boolean isSearching) {
        // The event fires only on a real change, with the old value being the negation of the new
        // one; ViewEventHandler answers it with updateView, which swaps the icon and the
        // start/stop text.
        DebugUtilities.assertIsGuiThread();
        if (this.isSearching != isSearching) {
            this.isSearching = isSearching;
            firePropertyChange("searching", !isSearching, isSearching);
        }
    }
    
    // True from the start of a search until it is stopped
    public boolean isSearching() {
        return isSearching;
    }
    
    private void enableSearchView(boolean expandSearchCriteria) {
        // Buttons are not enabled here; updateView derives each one from the active inner view,
        // whereas disableSearchView switches them all off directly.
        if(expandSearchCriteria) {
        sectionPanel.setExpanded(true);
        }
        sectionPanel.setEnabled(true);
        searchTypeChooser.setEnabled(true);
        federatedSearchPanel.setEnabled(true);
        updateView();
    }

    private void disableSearchView() {
        sectionPanel.setEnabled(false);
        sectionPanel.setExpanded(false);
        searchTypeChooser.setEnabled(false);
        federatedSearchPanel.setEnabled(false);
        searchButton.setEnabled(false);
        clearButton.setEnabled(false);
        saveButton.setEnabled(false);
    }

    public void clearSearch() {
        // With no active view nothing happens, not even the reset of the view name.
        final InnerSearchView view = getActiveView();
        if (view != null) {
            setViewName(getDefaultViewName());
            view.clearSearch();
        }
    }

    public void setDefaultViewName(String defaultViewName) {
        this.defaultViewName = defaultViewName;
    }

    public String getDefaultViewName() {
        return defaultViewName;
    }

    public FolderNode getSearchRoot() {
        return rootSelection.getSearchRoot();
    }

    public void setSearchRoot(FolderNode folderNode) {
        rootSelection.setSearchRoot(folderNode);
    }

    /**
     * Builds the title row left to right as chooser, info area (the only cell with weightx 1, so
     * it takes extra width) and button box, then the federated search panel; the returned section
     * panel uses this row as its title and the inner container as its content.
     */
    private JComponent layoutContent() {
        JComponent buttonBox = createButtonPanel();
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder grid = new GridBagBuilder();

        searchTypeChooser = new SearchTypeChooser(this);
        searchTypeChooser.setName("search.tabbed.pane");
        // One object listens for both item and popup events so it can hold back item events while
        // the popup is open.
        final SearchTypeChooserHandler chooserHandler = new SearchTypeChooserHandler();
        searchTypeChooser.addItemListener(chooserHandler);
        searchTypeChooser.addPopupMenuListener(chooserHandler);

        // Build up the title panel.
        grid.insets(0, 2, 0, 2);
        grid.anchor(GridBagBuilder.Anchor.WEST);
        panel.add(searchTypeChooser, grid.create());

        grid.anchor(GridBagBuilder.Anchor.WEST);
        grid.weightx(1);
        grid.fill(GridBagBuilder.Fill.HORIZONTAL);
        
        infoPanelContent = new JPanel(new BorderLayout());
        // The root selection component is the default info content; setActiveView replaces it when
        // an inner view supplies its own info panel.
        infoPanelContent.add(rootSelection.getComponent());
        panel.add(infoPanelContent, grid.create());

        grid.weightx(0);
        grid.fill(GridBagBuilder.Fill.HORIZONTAL);
        grid.anchor(GridBagBuilder.Anchor.EAST);
        grid.gridwidth(0);
        panel.add(buttonBox, grid.create());

        grid.weightx(1);
        grid.fill(GridBagBuilder.Fill.HORIZONTAL);
        grid.anchor(GridBagBuilder.Anchor.EAST);
        grid.gridwidth(0);
        federatedSearchPanel = new FederatedSearchPanel();
        panel.add(federatedSearchPanel, grid.create());

        createSectionPanel(panel);

        // createSectionPanel must have assigned sectionPanel, since it is the component returned
        // here.
        assert sectionPanel != null;

        return sectionPanel;
    }

    private JComponent createButtonPanel() {
        saveButton = new JButton("Save");
        saveButton.setName("saveSearch");
        clearButton = new JButton("Clear");
        clearButton.setName("ClearSearch");
        searchButton = new JButton();
        searchButton.setName("StartStopSearch");
        searchButton.setText(START_BUTTON_TEXT);
        // Fix the button size, so it does not change when the text switches
        // between start and stop. The minimum size keeps the button from
        // shrinking while its text is changed.
        searchButton.setPreferredSize(searchButton.getPreferredSize());
        searchButton.setMinimumSize(searchButton.getPreferredSize());

        // Whenever the search button is added to a hierarchy that has a root pane, it becomes that
        // pane's default button, so Enter triggers the search button.
        searchButton.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                JButton defaultButton = (JButton)e.getComponent();
                JRootPane root = SwingUtilities.getRootPane(defaultButton);
                if (root != null) {
                    root.setDefaultButton(defaultButton);
                }
            }
            public void ancestorMoved(AncestorEvent event) {}
            public void ancestorRemoved(AncestorEvent event) {}
        });

        // Build up the button panel.
        JPanel buttonBox = new JPanel(new GridBagLayout());
        GridBagBuilder gridBuilder = new GridBagBuilder();
        gridBuilder.anchor(GridBagBuilder.Anchor.EAST);
        gridBuilder.insets(0, 2, 0, 2);
        buttonBox.add(clearButton, gridBuilder.create());
        buttonBox.add(saveButton, gridBuilder.create());
        // The larger left inset sets the search button apart from the clear and save buttons.
        gridBuilder.insets(0, 25, 0, 2);
        buttonBox.add(searchButton, gridBuilder.create());

        return buttonBox;
    }

    private void createSectionPanel(JPanel panel) {
        innerSearchContainer.setContainerStrategy(DefaultViewContainer.Strategy.Card);
        innerSearchContainer.setStrategyAutoUpdate(false);
        // Passes the newly selected inner view's focus target up to this view; a second container
        // listener in initListeners refreshes the buttons on the same event.
        innerSearchContainer.getModel().addViewContainerListener(new ViewContainerAdapter(){
            @Override
            public void viewSelected(ViewContainerEvent event) {
                if(event.getView() != null ){
                    setDefaultFocusComponent(event.getView().getDefaultFocusComponent());
                }
            }
        });

        // The override does not call the base behaviour; collapsing or expanding only runs
        // updateView, which shows the active view's header while expanded and hides it otherwise.
        sectionPanel = new JSectionPanel() {
            @Override
            protected void setContentVisible(boolean visible) {
                updateView();
            }
        };
        sectionPanel.getTitleComponent().setName("SearchExpressionExpander");
        sectionPanel.setTitleBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        sectionPanel.setContentInsets(new Insets(4, 0, 0, 0));
        sectionPanel.setTitleContent(panel);
        sectionPanel.setContent(innerSearchContainer);

        // The expander icons come from the tree look-and-feel, so they match the platform's expand
        // and collapse symbols.
        final Icon expandedIcon = UIManager.getIcon("Tree.expandedIcon");
        final Icon collapsedIcon = UIManager.getIcon("Tree.collapsedIcon");
        sectionPanel.setExpandedIcon(expandedIcon);
        sectionPanel.setIcon(collapsedIcon);
    }

    private void initListeners() {
        innerSearchContainer.getModel().addViewContainerListener(new ViewContainerAdapter() {
            @Override
            public void viewSelected(ViewContainerEvent event) {
                updateView();
            }
        });
        
        // One button toggles between start and stop based on isSearching. A search starts only if
        // prepareSearch returns true, the flag is set before startSearch, and the criteria
        // collapse afterwards. Any RuntimeException resets the flag before it is rethrown, so the
        // button does not stay in its stop state after a failed start or stop.
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    InnerSearchView view = getActiveView();
                    if (!isSearching()) {
                        if (view.prepareSearch()) {
                            setSearching(true);
                            view.startSearch();
                            sectionPanel.setExpanded(false);
                        }
                    }
                    else {
                        view.stopSearch();
                        setSearching(false);
                    }
                } catch (RuntimeException ex) {
                    setSearching(false);
                    throw ex;
                }
            }
        });

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearSearch();
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final InnerSearchView view = getActiveView();
                if (view != null) {
                    view.saveSearch();
                }
            }
        });
        
        // Brings the active view in line with the container's current selection; this is a no-op
        // while the container is empty.
        setActiveView((InnerSearchView)innerSearchContainer.getModel().getSelectedView());
    }

    private void updateView() {
        // With no active view nothing is refreshed. For example, a view that is enabled but
        // reports isSaveEnabled false gets an enabled clear or search button and a disabled save
        // button.
        InnerSearchView view = getActiveView();
        if (view != null) {
            boolean viewIsEnabled = view.isEnabled(); 
            clearButton.setEnabled(viewIsEnabled && view.isClearEnabled());
            searchButton.setEnabled(viewIsEnabled && view.isSearchEnabled());
            saveButton.setEnabled(viewIsEnabled && view.isSaveEnabled());
            setViewIcon(isSearching() ? SEARCH_BUSY_ICON : DEFAULT_ICON);
            searchButton.setText(isSearching() ? STOP_BUTTON_TEXT : START_BUTTON_TEXT);
            if (view.hasViewHeader()) {
                view.getViewHeader().setVisible(sectionPanel.isExpanded());
            }
            revalidate();
            repaint();
        }
    }

    private void initViews() {
        ViewContainerModel model = innerSearchContainer.getModel();
        // Existing views are removed before the chooser's current views are re-added in chooser
        // order; only the success callback calls this, and only when the project changed.
        model.removeAll(true);
        for (InnerSearchView view : searchTypeChooser.getAllViews())
            model.addView(view);
    }

    private void setActiveView(InnerSearchView view) {
        // Nothing happens when the container is empty or the view is already selected. The old
        // view loses the listener and has its search stopped and cleared, so no search keeps
        // running in a hidden card.
        ViewContainerModel model = innerSearchContainer.getModel();
        if (model.getViewCount() == 0) {
            return;
        }
        InnerSearchView old = (InnerSearchView) model.getSelectedView();
        if (view != old) {
            if (old != null) {
                old.removePropertyChangeListener(propertyListener);
                old.stopSearch();
                old.clearSearch();
                setDefaultFocusComponent(null);
            }
            if (view != null) {
                model.setSelectedView(view);
                setDefaultFocusComponent(view.getDefaultFocusComponent());
                view.addPropertyChangeListener(propertyListener);
                // The search type whose chooser name equals the localized rendered-effect search
                // name never shows the federated panel and has its remote hosts checkbox turned
                // off; any other type shows the panel as the view asks.
                if(localize("com.dratetro.workgroup.gui.search.SearchPanel.RenderedEffectSearch.Name").equals(searchTypeChooser.getSelectedViewName())) {
                    federatedSearchPanel.setVisible(false);
                    federatedSearchPanel.setRemoteHostsCheckbox(false);
                } else {
                    federatedSearchPanel.setVisible(view.showRemoteSearchChooser());
                    federatedSearchPanel.setEnabled(true);
                }
                // A view without its own info panel gets the shared root selection component back
                // in the info area.
                JComponent infoPanel = view.getInfoPanel();
                infoPanelContent.removeAll();
                if (infoPanel == null) {
                    infoPanelContent.add(rootSelection.getComponent());
                }
                else {
                    infoPanelContent.add(infoPanel);
                }
                // If the new view's filter rejects the current root, the root moves up to that
                // root's project node. For example, a subfolder the filter refuses is replaced by
                // its project. setSearchRoot goes through rootSelection, whose change listeners
                // include ViewEventHandler. If looking up the project fails, it is logged and the
                // root stays unchanged.
                NodeFilter searchRootSelectionFilter = view.getSearchRootSelectionFilter();
                if(searchRootSelectionFilter != null) {
                    FolderNode currentRoot = getSearchRoot();
                    try {
                        if (currentRoot != null && !searchRootSelectionFilter.accept(currentRoot)) {
                            currentRoot = JXDKUtilities.getProjectNode(currentRoot);
                            setSearchRoot(currentRoot);
                        }
                    } catch (CommandFailedException ex) {
                        LOG.log(Level.SEVERE, "Failed to change the search root for the view: " + view.getViewName(), ex);
                    }
                }
                infoPanelContent.revalidate();
                revalidate();
                repaint();
            }
            // Runs for every real change of view, including a change to null, so the tab title
            // falls back to the default name.
            setViewName(getDefaultViewName());
            updateView();
        }
    }

    public InnerSearchView getActiveView() {
        // May be null when the container has no selected view.
        return (InnerSearchView) innerSearchContainer.getSelectedView();
    }

    private static String localize(final String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    /**
     * Does not run the search itself; it queues a job on the chooser that selects the view
     * matching the model's identifier and, if that view supports saved searches, fills it from the
     * model and collapses the details. A null identifier queues nothing, and model errors are
     * logged and shown in a dialog.
     */
    public void startSearch(final SearchModel searchModel) {
        if (searchModel == null) {
            throw new NullPointerException("searchModel");
        }
        String identifier = searchModel.getIdentifier();
        if (identifier != null) {
            searchTypeChooser.addPostJob(new Runnable() {
                public void run() {
                    InnerSearchView view = searchTypeChooser.selectViewById(searchModel.getIdentifier());
                    if (view != null && view instanceof SavedSearchSupport) {
                        try {
                            ((SavedSearchSupport) view).fromSearchModel(searchModel);
                            setSearchDetailsVisible(false);
                        } catch (SearchModelException e) {
                            LOG.log(Level.SEVERE, "", e);
                            ShowMessageDialogInvoker.handleException(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public NodeFilter getSearchRootSelectionFilter() {
        // Reads the chooser's selection, not getActiveView; the two can differ while the chooser's
        // popup is open and item events are held back.
        InnerSearchView view = searchTypeChooser.getSelectedView();
        return view != null ? view.getSearchRootSelectionFilter() : null;
    }

    /*
     * logout of project --> close the searchview to prevent any errors
     * if this current searchview has the same project as the event
     */
    @Override
    public void dispatchViewEvent(ViewEvent event) {
        // The view is closed only when the root's project matches the logged-out project by
        // display name and by equal authentification. A failed project lookup is ignored, and the
        // event is always passed to the superclass afterwards.
        if(event instanceof LogoutProjectEvent) {
            LogoutProjectEvent lpe = (LogoutProjectEvent)event;
            ProjectNode logoutProjectNode = lpe.getProjectNode();
            if (this.getSearchRoot() != null) {
                try {
                    ProjectNode projectForCurrentView = JXDKUtilities.getProjectNode(this.getSearchRoot());
                    String nameProjectForCurrentView = projectForCurrentView.getDisplayName();
                    String nameLogoutProjectNode = logoutProjectNode.getDisplayName();
                    // check project name and compare if project login info are same
                    if(nameProjectForCurrentView.equals(nameLogoutProjectNode)) {
                        if(projectForCurrentView.getAuthentification().equals(logoutProjectNode.getAuthentification())) {
                            closeView();
                        }
                    }
                } catch (CommandFailedException e) {

                }
            }
        }
        super.dispatchViewEvent(event);
    }

    private void closeView() {
        // The view is removed and destroyed only when its container holds more than two views.
        // Otherwise it stays open, any running search is stopped, and the root is cleared.
        if(!isViewDestroyed()) {
            if (getViewContainer() != null) {
                if(getViewContainer().getModel().getViewCount() > 2) {
                    getViewContainer().getModel().removeView(this, true);
                    destroyView();
                } else {
                    if (isSearching()) {
                        getActiveView().stopSearch();
                        setSearching(false);
                    }
                    this.rootSelection.setSearchRoot(null);
                }
            }
        }
    }

    class InnerSearchPropertyListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Any of the three action flags or the enabled state of the active inner view triggers
            // a full updateView; all other properties are ignored.
            if("clearEnabled".equals(evt.getPropertyName()) ||
                "saveEnabled".equals(evt.getPropertyName()) ||
                "searchEnabled".equals(evt.getPropertyName())) {
                updateView();
            } else if("enabled".equals(evt.getPropertyName())){
                updateView();
            }
        }
    }

    /**
     * Reacts to this view's own state and property changes, to root selection changes and, once
     * installed, to focus changes of the container that holds this view.
     */
    private class ViewEventHandler extends ViewStateAdapter implements PropertyChangeListener, ChangeListener, ContainerFocusListener {
        @Override
        public void focusGained(ContainerFocusEvent e) {
            // Only the selected view in the container claims the default button, so a hidden
            // search tab does not take over Enter.
            if (isViewSelected())
                setSearchButtonAsDefault();
        }

        @Override
        public void focusLost(ContainerFocusEvent e) {
            clearDefaultButton();
        }

        @Override
        public void viewInstalled(final ViewStateEvent event) {
            // Installing registers for container focus and recomputes closability for every search
            // view in the container.
            SearchView.this.getViewContainer().addContainerFocusListener(this);
            updateCloseActions(false);
        }

        @Override
        public void viewWillUninstalled(final ViewStateEvent event) {
            SearchView.this.getViewContainer().removeContainerFocusListener(this);
            // Closability is still counted from the container's full view list; uninstall only
            // skips applying the result to this view itself.
            updateCloseActions(true);
            clearDefaultButton();
        }
        
        private void updateCloseActions(boolean uninstall) {
            AbstractViewContainer container = SearchView.this.getViewContainer();
            List<View> views = container.getModel().getAllViews();
            boolean closable = searchViewsAreClosable(views);
            for (View view : views) {
                if ((view instanceof SearchView) && !(uninstall && view == SearchView.this)) {
                    ((SearchView)view).setClosable(closable);
                }
            }            
        }
        
        /**
         * Stops at the second SearchView found. For example, [SearchView, other view, SearchView]
         * returns true at the third element, while a list with one SearchView returns false.
         */
        private boolean searchViewsAreClosable(List<View> views) {
            int count = 0;
            for (View view : views) {
                if ((view instanceof SearchView) && ++count > 1) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void viewDestroyed(ViewStateEvent event) {
            // Clears the root before uninstalling and disposing the selection, then disposes every
            // inner search view before emptying the container.
            rootSelection.setSearchRoot(null);
            rootSelection.uninstall();
            rootSelection.dispose();
            federatedSearchPanel.clearModel();
            SearchView.this.clearSearch();
            for (View view : innerSearchContainer.getModel().getAllViews()) {
                if (view instanceof InnerSearchView)
                    ((InnerSearchView)view).dispose();
            }
            innerSearchContainer.getModel().removeAll(true);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Enabling the whole view also expands the criteria; disabling collapses them and
            // switches every control off. The "showSearchDetails" branch expands without checking
            // the enabled state.
            if("enabled".equals(evt.getPropertyName())){
                if (isEnabled()) {
                    enableSearchView(true);
                } else {
                    disableSearchView();
                }
            } else if("searching".equals(evt.getPropertyName())) {
                SearchView.this.updateView();
            } else if ("showSearchDetails".equals(evt.getPropertyName())){
                setSearchDetailsVisible(true);
            }
        }

        /**
         * react to the changes in the roots tree
         * if the search root is set to null, clear all and reset it to its original state
         * if the search root changes, re-initialize the views
         */
        @Override
        public void stateChanged(final ChangeEvent e) {
            FolderNode folder = rootSelection.getSearchRoot();
            // A null root returns the chooser to its first type, installs the empty federated
            // model and disables the panel.
            if (folder == null) {
                clearSearch();
                searchTypeChooser.selectFirstViewElement(0);
                federatedSearchPanel.setModel(DefaultFederatedSearchModel.nullModel());
                disableSearchView();
                // reset the combo box, so the next time a node is selected
                // no stale selection is kept
                searchTypeChooser.reset();
            } else {
                // The view stays disabled until the loader callback reports; the captured id lets
                // success reselect the type the user had chosen.
                setEnabled(false);
                final String id = searchTypeChooser.getSelectedViewId();
                searchTypeChooser.setSearchRoot(folder, new SearchViewInitCallback(id));
            }
        }
    }

    public void selectFirstView() {
        // Index 0 is the position the chooser starts from when looking for the first view entry.
        searchTypeChooser.selectFirstViewElement(0);
    }

    /**
     * While the popup is open, moving through the entries fires SELECTED events; these are held
     * back so only the final choice is applied when the popup closes. Item events that arrive
     * while the popup is closed are applied at once.
     */
    private class SearchTypeChooserHandler implements ItemListener, PopupMenuListener{
        boolean handleItemEvents = true;

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            handleItemEvents = false;
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // The update runs before events are re-enabled, so item events it causes itself (for
            // example through selectFirstViewElement) do not start a second, nested update.
            updateSearchType();
            handleItemEvents = true;
        }

        private void updateSearchType() {
            // If the chosen entry maps to no view, the chooser is moved to the first view entry
            // from the current index. A non-null chooser name becomes both the tab name and the
            // default name, and the criteria always expand afterwards.
            InnerSearchView view = searchTypeChooser.getSelectedView();
            if (view == null) {
                searchTypeChooser.selectFirstViewElement(searchTypeChooser.getSelectedIndex());
            }
            view = searchTypeChooser.getSelectedView();
            setActiveView(view);
            if(searchTypeChooser.getSelectedViewName()!=null) {
                setViewName(searchTypeChooser.getSelectedViewName());
                setDefaultViewName(getViewName());
            }
            sectionPanel.setExpanded(true);
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        public void itemStateChanged(ItemEvent e) {
            if (handleItemEvents && e.getStateChange() == ItemEvent.SELECTED) {
                updateSearchType();
            }
        }
    }

    private class SearchViewInitCallback implements SearchViewLoaderCallback {
        /**
         * The chooser selection id taken before the load started; may be null.
         */
        private final String id;

        public SearchViewInitCallback(String id) {
            this.id = id;
        }

        @Override
        public void success(SearchViewLoaderResult result) {
            // Enabling first sends the "enabled" change that expands and enables the panel. Inner
            // views are rebuilt only when the project changed, so a new root in the same project
            // keeps the existing views. The type is then chosen by the remembered id, else the
            // chooser's current view, else the first entry.
            setEnabled(true);
            federatedSearchPanel.setModel(result.getSearchViewContext().getFederatedSearchModel());
            if (result.isProjectHasChanged()) {
                initViews();
            }
            if (id != null) {
                searchTypeChooser.selectViewById(id);
            } else if (searchTypeChooser.getSelectedView() != null) {
                setActiveView(searchTypeChooser.getSelectedView());
            } else {
                searchTypeChooser.selectFirstViewElement(0);
            }
        }

        @Override
        public void canceled() {
            if(searchTypeChooser.getSelectedView() != null) {
                setActiveView(searchTypeChooser.getSelectedView());
            } else {
                searchTypeChooser.selectFirstViewElement(0);
            }
            setEnabled(false);
        }

        @Override
        public void failed(Exception e) {
            // The view stays disabled; the error is logged and shown to the user in a dialog.
            setEnabled(false);
            LOG.log(Level.SEVERE, "", e);
            ShowMessageDialogInvoker.handleException(e);
        }
    }
}
