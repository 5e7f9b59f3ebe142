package net.lorrerel.GUI.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.search.component.PhoneticSearchComponent;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.factory.SearchComponentFactory;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;

import org.jetbrains.annotations.NonNls;

/**
 * This search pane provides a search for property (key/value) pairs. It allows to use the
 * boolean operators 'AND' and 'OR' to join search conditions.
 * <br>
 * The set of properties that can be searched must be provided as a list of {@link net.lorrerel.GUI.search.SearchPaneItem}
 * objects.
 */
public class ExtendedSearchPane extends AbstractSearchPane {

    private static final Logger LOG = Logger.getLogger(ExtendedSearchPane.class.getName());

    /** The name of the "Or" button. */
    static final String OR_BUTTON_NAME = "extended.search.or.button";
    private String identifier;
    private SearchPaneConfiguration searchPaneConfiguration;

    /** The list model used be the drop down list and to store the search items */
    private final SearchItemListModel listModel;

    private ErrorLabelHandler errorHandler = new ErrorLabelHandler();

    private boolean showOrButton = true;

    /** The default border to use for sub panes. */
    private Border groupBorder = BorderFactory.createEtchedBorder();
    private List<Component> searchComponents;

    /**
     * Creates a new ExtendedSearchPane.
     * @param identifier the identifier
     * @param searchPaneConfiguration  the configuration object
     * @throws NullPointerException if any argument is null.
     */
    public ExtendedSearchPane(@NonNls String identifier, SearchPaneConfiguration searchPaneConfiguration) {
        // The layout and error listener are installed before the argument checks, so a constructor
        // that throws NullPointerException has already touched the panel; keep this order only if
        // that side effect is acceptable.
        setLayout(new VerticalFlowLayout(4));
        addSearchStateChangedListener(errorHandler);

        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        if (searchPaneConfiguration == null) {
            throw new NullPointerException("searchPaneConfiguration");
        }
        List<SearchPaneItem> searchPaneItems = searchPaneConfiguration.getItems();
        if (searchPaneItems == null) {
            throw new NullPointerException("searchPaneItems");
        }

        this.identifier = identifier;
        this.searchPaneConfiguration = searchPaneConfiguration;
        searchComponents = new ArrayList<Component>();

        listModel = new SearchItemListModel(searchPaneItems);

        // With an empty item list no initial group is created; a failure is logged and shown
        // rather than propagated from the constructor.
        if (searchPaneItems.size() > 0) {
            try {
                addNewGroup(null);
            } catch (SearchModelException ex) {
                LOG.log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(this, ex);
            }
        }
    }

    /**
     * Returns the default border object used for the sub pane.
     * This can be used to change the appearance of the sub pane. The borders default value
     * can be changed by {@link #setGroupBorder(javax.swing.border.Border)}.
     * @return the sub panes default border object.
     */
    public Border getGroupBorder() {
        return groupBorder;
    }

    /**
     * Sets the default border object for the sub pane.
     * @param groupBorder the new default border object for all search sub panes.
     */
    public void setGroupBorder(Border groupBorder) {
        this.groupBorder = groupBorder;
    }


    /**
     * Asks if an error label is shown.
     * @return true if an error label is shown.
     */
    boolean isErrorShown() {
        return errorHandler.isErrorShown();
    }

    /**
     * Allows to clear the search model. All current search components are removed
     * and a new group search panel is added.
     */
    public void clearSearchModel() {
        // The tracking list is cleared together with the children to keep the two consistent;
        // error state is left untouched here.
        searchComponents.clear();
        removeAll();
        // With no items there is nothing to choose, so the pane stays empty.
        if (getItems().size() > 0) {
            try {
                addNewGroup(null);
            } catch (SearchModelException ex) {
                LOG.log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(this, ex);
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Returns a List with the items currently stored in the SearchPane.
     * @return the items stored in the SearchPane.
     */
    public List<SearchPaneItem> getItems() {
        return listModel.getItems();
    }

    /**
     * Allows to set new items for the SearchPane. This allows to have different sets
     * of items to choose for different searchings or to disable / enable settings after
     * creation of a SearchPane. <br>
     * <b>NOTE: </b>Changes to properties of the SearchPaneItem objects itself are not
     * registered by this pane. Use an additional model if necessary.
     * @param items the items to use for the SearchPane.
     * @throws NullPointerException if items or items contains null.
     */
    public void setItems(List<SearchPaneItem> items) {
        listModel.setItems(items);
    }


    SearchItemListComboBoxModel createSearchPaneItemBoxModel() {
        return new SearchItemListComboxModel(listModel);
    }



    /**
     * Prepares the list of search conditions for searching.
     */
    public void prepareSearchModel() throws InterruptedException {
        // Runs off the event thread because prepareSearch may be slow; the component list itself
        // is collected on the event thread through SearchComponentJob.
        DebugUtilities.assertIsNotGuiThread();	// execute this method in the some background thread.

        try {
            Collection<SearchComponent> list = new SearchComponentJob().getValue();
            for (SearchComponent comp : list) {
                // The interrupt status is checked between components so a cancelled search stops
                // before the next prepareSearch call.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                comp.prepareSearch();
            }
        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "", ex);
        }
    }
    
    public Collection<SearchComponent> getSearchComponents() {
        // Reads Swing component state, so it must be called on the event dispatch thread.
        DebugUtilities.assertIsGuiThread();
        List<SearchComponent> comps = new ArrayList<SearchComponent>();
        int count = getSearchComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = getSearchComponent(i);
            if (comp instanceof ExtendedSearchSubPane) {
                comps.addAll(((ExtendedSearchSubPane) comp).getSearchComponents());
            }
        }
        return comps;
    }

    public Component getSearchComponent(int index) {
        return searchComponents.get(index);
    }

    public int getSearchComponentIndex(Component comp) {
        return searchComponents.indexOf(comp);
    }

    public int getSearchComponentCount() {
        return searchComponents.size();
    }

    
    /**
     * Creates a new model from the current pane.
     * @return the new <code>SearchModel</code>
     * @throws net.lorrerel.GUI.search.component.SearchValidateException if the search model is not valid.
     */
    public SearchModel toSearchModel() throws SearchValidateException {
        validateSearchModel();

        // Groups are joined by OR, and createGroup builds each group with AND, matching the pane's
        // AND/OR layout.
        SearchModel model = new SearchModel(identifier, GroupOperator.OR);

        int count = getSearchComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = getSearchComponent(i);
            if (comp instanceof ExtendedSearchSubPane) {
                SearchModelGroup group = ((ExtendedSearchSubPane) comp).toSearchModelGroup();
                model.add(group);
            }
        }

        return model;
    }

    /**
     * Loads a saved model into the pane.
     * @param model the model to load.
     * @throws SearchModelException if the model cannot be loaded into the search pane
     */
    public void fromSearchModel(SearchModel model) throws SearchModelException {
        if (model == null) {
            throw new NullPointerException("model");
        }
        if (!isSearchModelSupported(model)) {
            throw new SearchModelException("SearchModel not supported: " + model.toString());
        }

        try {
            // Events are suppressed while groups are rebuilt so that errors recorded by
            // addNewGroup survive until the label is shown below; the finally block restores
            // handling even when an unsupported element throws.
            errorHandler.setHandleEvents(false);
            errorHandler.clearErrorState();
            searchComponents.clear();
            removeAll();

            for (SearchModelElement element : model.getElements()) {
                if (element instanceof SearchModelGroup) {
                    addNewGroup((SearchModelGroup) element);
                } else {
                    // TODO: This should no be an IllegalArgument but a Validation- or ModelException.
                    throw new IllegalArgumentException("Invalid model: " + model.toString());
                }
            }
            // Shows the label only if at least one loaded element had no matching item.
            errorHandler.setShowErrorLabel(errorHandler.isErrorShown());

            revalidate();
            repaint();
        } finally {
            errorHandler.setHandleEvents(true);
        }
    }

    public boolean isSearchModelSupported(SearchModel model) {
        // Only models saved with the same identifier can be loaded; a null model identifier raises
        // NullPointerException.
        return model.getIdentifier().equals(identifier);
    }

    /**
     * Adds a new group subpane to the end of this pane.
     * @param group the group SearchModel to initialize the search condition with, or null for an empty group.
     * @throws SearchModelException if the model contains elements that cannot be
     * converted to a search component by this pane.
     */
    public void addNewGroup(SearchModelGroup group) throws SearchModelException {
        addNewGroup(group, getSearchComponentCount());
    }

    public boolean isShowOrButton() {
        return showOrButton;
    }

    /**
     * Determines if the "or" button should be shown.
     * This must be set  before a group is added.
     * Changing this option clears all current search conditions from the pane and adds a default group.
     * @param visible true if the "or" button should be shown.
     */
    public void setShowOrButton(boolean visible) {
        if (visible != showOrButton) {
            showOrButton = visible;
            clearSearchModel();
        }
    }

    /**
     * Adds a new group subpane the specified position of this pane.
     * If the index is '-1' or equal to the count of components the subpane is added to the end of
     * the list.
     * @param group the group SearchModel to initialize the search condition with.
     * @param index the index where to insert the new component.
     * @throws SearchModelException if the model contains elements that cannot be converted
     * to a search components by this pane.
     * @throws IndexOutOfBoundsException if index is less than zero.
     */
    public void addNewGroup(SearchModelGroup group, int index) throws SearchModelException {
        ExtendedSearchSubPane subPane = new ExtendedSearchSubPane(this, BorderFactory.createEmptyBorder());
        if (group != null) {
            for (SearchModelElement element : group.getElements()) {
                SearchPaneItem item = findItemForIdentifier(element.getIdentifier());
                if (item == null) {
                    // Unknown elements are skipped rather than failing the load; they are recorded
                    // so fromSearchModel can show the error label afterwards.
                    errorHandler.addError(element);
                    LOG.log(Level.WARNING, "No search component for SearchModelElement found: " + element + " ID: " + element.getIdentifier());
                    continue;
                }
                subPane.addRow(item, element);
            }
        }
        // A group whose elements were all unknown, or a null group, would otherwise produce an
        // empty sub pane that the container handler could never remove, so one blank row is added.
        if (subPane.getComponentCount() == 0) {
            subPane.addRow();
        }
        if (index == -1 || index == getSearchComponentCount()) {
            searchComponents.add(subPane);
            add(subPane);
        } else {
            // Positions in searchComponents and child positions of this panel differ, because each
            // group also owns an "or" panel and the error panel may sit at index 0; the child
            // index of the group currently at the target position is therefore resolved before the
            // list insert.
            Component comp2 = getSearchComponent(index);
            int index2 = indexOfComponent(this, comp2);
            // Both lists must be updated together so searchComponents keeps the same order as the
            // sub panes on screen; toSearchModel and validation iterate searchComponents, not the
            // children.
            searchComponents.add(index, subPane);
            add(subPane, index2);
        }

        JButton orButton = new JButton(localize("net.lorrerel.GUI.search.OrAction.Name"));
        orButton.setVisible(showOrButton);
        if (group != null) {
            orButton.setName(group.getIdentifier() + ".orButton");
        } else {
            orButton.setName(OR_BUTTON_NAME);
        }
        orButton.addActionListener(new OrAction(subPane));

        JPanel orContainer = new JPanel(new FlowLayout());
        orContainer.add(orButton);
        // The "or" panel must be looked up after the sub pane is inserted, because insertion
        // shifts child indexes; it always sits directly below its sub pane, so a sub pane and its
        // "or" panel occupy two adjacent children.
        int index2 = indexOfComponent(this, subPane);
        add(orContainer, index2+1);

        subPane.addContainerListener(new ContainerHandler(orContainer));

        revalidate();
        repaint();
        // The change event reaches the error handler, which clears recorded errors unless event
        // handling has been switched off by the caller; fromSearchModel and OrAction switch it off
        // for exactly this reason.
        fireChangeEvent();
    }


    @Override
    protected void validateSearchModelImpl(SearchValidationContextImpl ctx) {
        int phoneticSearchConditionCount = 0;
        int count = getSearchComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = getSearchComponent(i);
            if (comp instanceof ExtendedSearchSubPane) {
                try {
                    ((ExtendedSearchSubPane) comp).validateSearchModel(ctx);

                    Collection<SearchComponent> components = (((ExtendedSearchSubPane) comp).getSearchComponents());
                    for (SearchComponent component : components) {
                        if (component instanceof PhoneticSearchComponent) {
                            // Phonetic components are counted across all groups, so the limit of
                            // one applies to the whole pane, not per group; the second one found
                            // is reported.
                            if (++phoneticSearchConditionCount > 1) {
                                throw new SearchValidateException(component, "It is not allowed to have " +
                                        "more than one 'Phonetic' search criteria.", SearchValidateException.FeedbackType.IMMEDIATE, null);
                            }
                        }
                    }
                } catch (SearchValidateException ex) {
                    ctx.addProblem(ex);
                }
            }
        }
    }

    /**
     * Returns the SearchPaneItem with the specified identifier or null if no such item exists.
     */
    private SearchPaneItem findItemForIdentifier(@NonNls Serializable identifier) {
        if (identifier == null) {
            return null;
        }
        for (SearchPaneItem item : listModel.getItems()) {
            // Items with a null identifier never match.
            if (item.getIdentifier() != null && item.getIdentifier().equals(identifier)) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------- event methods ---------------------------------------------
    /**
     * Registers an object to listen to search state changes in this pane.
     * @param l the <code>SearchStateChangedListener</code> to add
     */
    public void addSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.add(SearchStateChangedListener.class, l);
    }

    /**
     * Removes the specified <code>SearchStateChangedListener</code> from the search pane.
     * @param l the <code>SearchStateChangedListener</code> to remove
     */
    public void removeSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }

    /**
     * Fires an event that indicates that the panes validation state has changed.
     */
    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }

    // ---------------------- inner classes ----------------------------------------------------
    // ---------------------- component event handler ---------------------------

    /**
     * Removes an ExtendedSearchSubPane and its "or" panel from the SearchPane when the last
     * search condition of the sub pane is removed.
     */
    private class ContainerHandler implements ContainerListener {
        private Component comp;

        /**
         * Creates a handler for the given "OrPanel".
         * @param comp the "or" panel to remove together with the sub pane.
         */
        private ContainerHandler(Component comp) {
            this.comp = comp;
        }

        public void componentAdded(ContainerEvent e) {
            // not interested.
        }

        public void componentRemoved(ContainerEvent e) {
            if (e.getContainer() instanceof ExtendedSearchSubPane) {
                ExtendedSearchSubPane subPane = (ExtendedSearchSubPane) e.getContainer();
                // Only the last removed condition triggers removal; earlier removals leave the
                // group in place.
                if (subPane.getSearchComponentCount() == 0) {
                    // the sub pane must be removed.
                    searchComponents.remove(subPane);
                    remove(subPane);
                    if (comp != null) {
                        remove(comp);
                    }
                    revalidate();
                    repaint();
                    // The listener detaches itself so a removed sub pane no longer drives this
                    // pane.
                    e.getContainer().removeContainerListener(this);

                    fireChangeEvent();
                }
            }
        }
    }

    // ----------------------------- action to add an "or" component -------------------------------

    /** Adds a new group subpane after the current group subpane. */
    class OrAction implements ActionListener {
        private ExtendedSearchSubPane subPane;

        /**
         * Creates a OrAction for the specified sub pane.
         * @param subPane the sub pane
         */
        OrAction(ExtendedSearchSubPane subPane) {
            this.subPane = subPane;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                errorHandler.setHandleEvents(false);
                int index = getSearchComponentIndex(subPane);
                // An index of -1 means the sub pane was already removed from this pane, so no
                // group is added.
                if (index != -1) {
                    addNewGroup(null, index + 1);
                }
            } catch (SearchModelException ex) {
                LOG.log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(ExtendedSearchPane.this, ex);
                return;
            } finally {
                // The error state is cleared in every case, including after a failure, because
                // adding a group re-lays out the pane and any previous load errors no longer
                // apply.
                errorHandler.clearErrorState();
                errorHandler.setHandleEvents(true);
            }
        }
    }

    // -------------------------- search state handler -------------------------

    /**
     * This class records elements of the SearchModel given to
     * {@link ExtendedSearchPane#fromSearchModel(net.lorrerel.GUI.search.model.SearchModel)} that are
     * unknown to the pane.
     * In the GUI, a notification label is shown at the top of the pane.
     */
    private class ErrorLabelHandler implements SearchStateChangedListener {
        private boolean handleEvents = true;
        private List<SearchModelElement> errorList = new ArrayList<SearchModelElement>();
        private JLabel errorLabel;
        private JPanel errorPanel;

        public void setHandleEvents(boolean handle) {
            this.handleEvents = handle;
        }

        public void addError(SearchModelElement obj) {
            errorList.add(obj);
        }

        public boolean isErrorShown() {
            return !errorList.isEmpty();
        }

        public void clearErrorState() {
            errorList.clear();
            setShowErrorLabel(false);
        }

        public void searchStateChanged(SearchStateChangeEvent event) {
            if (handleEvents) {
                errorList.clear();
                setShowErrorLabel(false);
                validateSearchModel(SearchValidateException.FeedbackType.IMMEDIATE);
            }
        }

        private void setShowErrorLabel(boolean visible) {
            if (errorLabel == null) {
                // The label and its panel are created lazily once and then reused for all later
                // show and hide calls.
                errorLabel = new JLabel(" " + GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.ExtendedSearch.ErrorHandler.ErrMsg"));
                errorLabel.setName("errorLabel");
                errorLabel.setOpaque(false);
                errorPanel = new JPanel(new BorderLayout());
                errorPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
                errorPanel.add(errorLabel);
            }
            if (visible) {
                // Inserted at index 0 so the message appears at the top, above all groups.
                add(errorPanel, 0);
            } else {
                remove(errorPanel);
            }

        }
    }

    // ----------------------- list model implementation --------------------------

    /**
     * The model for the list of SearchPaneItems to choose in this pane.
     */
    class SearchItemListModel extends AbstractListModel {

        private List<SearchPaneItem> items = Collections.emptyList();

        public SearchItemListModel(List<SearchPaneItem> items) {
            setItems(items);
        }

        public List<SearchPaneItem> getItems() {
            return Collections.unmodifiableList(items);
        }

        public void setItems(List<SearchPaneItem> items) {
            if (items == null) {
                throw new NullPointerException("items");
            }
            if (items.contains(null)) {
                throw new NullPointerException("items contains null");
            }
            // For an empty list these fire with an end index of -1.
            fireIntervalRemoved(this, 0, this.items.size() - 1);
            // The given list is wrapped, not copied, so later changes to it by the caller show
            // through without list events.
            this.items = Collections.unmodifiableList(items);
            fireIntervalAdded(this, 0, items.size() - 1);
        }

        public int getSize() {
            return items.size();
        }

        public Object getElementAt(int index) {
            return getItem(index);
        }

        public SearchPaneItem getItem(int index) {
            return items.get(index);
        }
    }

    // -------------------- combobox model implementation -----------------------------

    /**
     * The model for the list of SearchPaneItems to choose from.
     */
    class SearchItemListComboxModel extends AbstractListModel implements SearchItemListComboBoxModel, ListDataListener {

        private SearchItemListModel model;
        private SearchPaneItem selectedItem;

        public SearchItemListComboxModel(SearchItemListModel model) {
            this.model = model;
            // With no items the selection starts as null.
            if (model.getSize() > 0) {
                selectedItem = model.getItem(0);
            }
        }

        /**
         * The combo model only follows item changes between addNotify and removeNotify, which
         * avoids keeping a listener on the shared model after the owner goes away.
         */
        public void addNotify() {
            model.addListDataListener(this);
        }

        public void removeNotify() {
            model.removeListDataListener(this);
        }

        public int getSize() {
            return model.getSize();
        }

        public Object getElementAt(int index) {
            return model.getElementAt(index);
        }

        public SearchPaneItem getItem(int index) {
            return model.getItem(index);
        }

        public void setSelectedItem(Object anItem) {
            // Throws ClassCastException for anything but a SearchPaneItem or null.
            selectedItem = (SearchPaneItem) anItem;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }
    }

    /**
     * An interface to manage JLists and JComboBoxes with the same model.
     */
    static interface SearchItemListComboBoxModel extends ComboBoxModel {
        void addNotify();

        void removeNotify();

        SearchPaneItem getItem(int index);
    }


    /**
     * Returns a labels string from the ResourceBundle.
     * The current locale of the application is used to select the resource bundle.
     */
    static String localize(@NonNls String key) {
        return GuiLocalization.getInstance().getString(key);
    }


    /**
     * Returns the index of the specified component on the container panel or
     * '-1' if the component is not contained by this container.
     */
    static int indexOfComponent(Container container, Component comp) {
        if (container == null) {
            throw new NullPointerException("container");
        }
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            // Search for identity!!
            if (components[i] == comp) {
                return i;
            }
        }
        return -1;
    }


    /** Executes the getSearchComponents method in the GUI thread to be thread save. */
    class SearchComponentJob implements Runnable {
        private Collection<SearchComponent> result;

        /**
         * Executes the method in a GUI thread and returns the result value.
         * @return the result of {@link ExtendedSearchPane#getSearchComponents()}.
         * @throws InterruptedException if the execution was interrupted.
         * @throws InvocationTargetException if an exception was thrown while the result was calculated
         */
        public Collection<SearchComponent> getValue() throws InterruptedException, InvocationTargetException {
            // Runs directly when already on the event thread, since invokeAndWait cannot be called
            // from that thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingTask.invokeAndWait(this);
            } else {
                run();
            }
            return result;
        }

        /** Executes the method {@link ExtendedSearchPane#getSearchComponents()} and stores the result value. */
        public final void run() {
            result = getSearchComponents();
        }
    }

    /**
     * Collects the problems found while validating the search conditions.
     */
    public static class SearchValidationContext {
        private List<SearchValidateException> problems = new ArrayList<SearchValidateException>(4);
        private SearchValidateException.FeedbackType feedbackType;

        /**
         * Creates a new SearchValidationContext.
         * @param feedbackType the feedback type of the problems to collect, or null to
         * collect all problems regardless of their feedback type.
         */
        public SearchValidationContext(SearchValidateException.FeedbackType feedbackType) {
            this.feedbackType = feedbackType;
        }

        /**
         * Adds an problems that was found during validation.
         * The problem is added to the list of problems if no feedback type is set for this
         * context or if the problem has the same feedback type. Otherwise, the problem is ignored.
         * @param problem the problem.
         */
        public void addProblem(SearchValidateException problem) {
            // A null feedback type accepts every problem; otherwise only problems of the same type
            // are kept.
            if (feedbackType == null || feedbackType == problem.getFeedbackType()) {
                problems.add(problem);
            }
        }

        public Collection<SearchValidateException> getProblems() {
            // The live internal list is returned, so callers see problems added later.
            return problems;
        }
    }


    /**
     * Creates a new pair containing a skeletal SearchModel and a skeletal subpane group.
     * @param id the identifier to use for the model.
     * @return a Pair containing the skeletal model as the first elements and the subpane group as the second element.
     */
    public static Pair<SearchModel, SearchModelGroup> createModelSkeleton(String id) {
        SearchModel model = new SearchModel(id, GroupOperator.OR);
        SearchModelGroup group = createGroup();

        return Pair.valueOf(model, group);
    }

    static SearchModelGroup createGroup() {
        return new SearchModelGroup("ExtendedSearchSubPane.Group", GroupOperator.AND);
    }

    public static SearchPaneItem createDividerItem(@NonNls String id, String name) {
        return new SearchPaneItem(id, name, new DividerFactory());
    }

    static class DividerFactory implements SearchComponentFactory {
        public SearchComponent createComponent(@NonNls String identifier, String displayName) {
            return new DividerComponent(identifier);
        }
    }

    static class DividerComponent extends JPanel implements SearchComponent {

        private final String id;

        public DividerComponent(@NonNls String id) {
            this.id = id;
        }

        public String getIdentifier() {
            return id;
        }

        public void prepareSearch() {
        }

        public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
        }

        /**
         * A divider contributes no model element.
         */
        public SearchModelElement toSearchModelElement() {
            return null;
        }

        public void validateSearch() throws SearchValidateException {
            // A divider always fails validation, so a search that still has a divider selected
            // cannot run.
            throw new SearchValidateException(this, GuiLocalization.getInstance().
                                getString("net.lorrerel.GUI.search.ExtendedSearchPane.validateSearch.errorMessage.noProperty"));
        }

        public boolean isSearchComponentEnabled() {
            return true;
        }

        public void addSearchStateChangedListener(SearchStateChangedListener l) {
        }

        public void removeSearchStateChangedListener(SearchStateChangedListener l) {

        }
    }
}
