/*
 * Builds a grid of search components from the configured items and converts between them and a
 * SearchModel. The constructor checks its inputs and calls initSearchItems, which creates each
 * component through its item's factory, stores it in identifierMap and makes it forward its state
 * changes to this pane's listeners. toSearchModel validates the enabled components and collects
 * them into an AND model. fromSearchModel pushes elements back by identifier and shows an error
 * text when an element has no matching component. prepareSearchModel must run off the GUI thread:
 * it fetches the components on the event dispatch thread, then prepares each in the calling
 * thread.
 */
package net.lorrerel.GUI.search;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.component.SimpleSearchComponent;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.factory.SearchComponentFactory;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.DebugUtilities;

public class SimpleSearchPane extends AbstractSearchPane {
    private static final Logger LOG = Logger.getLogger(SimpleSearchPane.class.getName());

    public static final String PANEL_NAME = "simple.search.component";
    static final String TEXT_CONDITION = "simple.search.text.condition";
    static final String CATEGORY_CONDITION = "simple.search.category.condition";
    static final String MODIFIED_CONDITION = "simple.search.modified.condition";
    static final String IN_USE_CONDITION = "simple.search.in.use.condition";
    static final String VIDEO_CONDITION = "simple.search.video.condition";

    /**
     * Becomes the identifier of every model built by toSearchModel, and is the only thing
     * isSearchModelSupported compares.
     */
    private String modelIdentifier;
    private SimpleSearchPaneConfiguration searchPaneConfiguration;
    private List<SearchPaneItem> searchPaneItems;
    /**
     * Maps each identifier to its component. initSearchItems fills it and clearSearchModel empties
     * it. Hashtable iteration order is unspecified, so the order of model elements does not follow
     * the layout order.
     */
    private Map<String, SearchComponent> identifierMap = new Hashtable<String, SearchComponent>();
    /**
     * Created at the end of initSearchItems, which the constructor runs, so fromSearchModel can
     * always set its text.
     */
    private JLabel errorLabel;

    /**
     * The name and layout are set before the null checks. The items list must be non-null, but
     * rows may be null.
     */
    public SimpleSearchPane(String identifier, SimpleSearchPaneConfiguration searchPaneConfiguration) {
        setName(PANEL_NAME);
        setLayout(new GridBagLayout());

        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        if (searchPaneConfiguration == null) {
            throw new NullPointerException("searchPaneConfiguration");
        }
        if (searchPaneConfiguration.getItems() == null) {
            throw new NullPointerException("searchPaneItems");
        }
        this.modelIdentifier = identifier;
        this.searchPaneConfiguration = searchPaneConfiguration;
        // Wraps the configuration's list as a read-only view without copying it.
        this.searchPaneItems = Collections.unmodifiableList(searchPaneConfiguration.getItems());
        initSearchItems();
    }

    /**
     * Asserts it is not on the GUI thread, because fetching the components may block on the event
     * dispatch thread. An InvocationTargetException from that fetch is only logged, so no
     * component is prepared in that case.
     */
    public void prepareSearchModel() throws InterruptedException {
        DebugUtilities.assertIsNotGuiThread();
        try {
            Collection<SearchComponent> list = new SearchComponentJob().getValue();

            for (SearchComponent comp : list) {
                // The interrupt flag is checked before each component. It is not cleared here, so
                // a caller stopping a long preparation gets InterruptedException between
                // components.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                comp.prepareSearch();
            }

        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "", ex);
        }
    }


    /**
     * Must run on the GUI thread. Disabled components are left out of the returned list.
     */
    public Collection<SearchComponent> getSearchComponents() {
        DebugUtilities.assertIsGuiThread();
        Collection<SearchComponent> comps = new ArrayList<SearchComponent>();
        Set<String> keys = identifierMap.keySet();
        for (String key : keys) {
            SearchComponent comp = identifierMap.get(key);

            if (!comp.isSearchComponentEnabled()) continue;

            comp.toSearchModelElement();
            comps.add(comp);
        }

        return comps;
    }


    /**
     * Runs getSearchComponents directly when already on the event dispatch thread. Otherwise it
     * hands itself to SwingTask.invokeAndWait, then returns the result field that run set.
     */
    class SearchComponentJob implements Runnable {
        private Collection<SearchComponent> result;

        public Collection<SearchComponent> getValue() throws InterruptedException, InvocationTargetException {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingTask.invokeAndWait(this);
            } else {
                this.run();
            }

            return result;
        }

        public final void run() {
            this.result = getSearchComponents();
        }
    }

    /**
     * Each enabled component is validated before it is converted. The first
     * SearchValidateException aborts the whole call, so no partial model is returned.
     */
    public SearchModel toSearchModel() throws SearchValidateException {
        SearchModel model = new SearchModel(modelIdentifier, GroupOperator.AND);
        Set<String> keys = identifierMap.keySet();
        for (String key : keys) {
            SearchComponent comp = identifierMap.get(key);

            if (!comp.isSearchComponentEnabled()) continue;

            comp.validateSearch();
            SearchModelElement element = comp.toSearchModelElement();
            model.add(element);
        }

        return model;
    }

    /**
     * A model whose identifier differs is rejected before anything changes. Elements with unknown
     * identifiers are skipped and only turn on the error text. Components not named in the model
     * keep their current state.
     */
    public void fromSearchModel(SearchModel model) throws SearchModelException {
        if (!isSearchModelSupported(model)) {
            throw new SearchModelException("SearchModel not supported: " + model.toString());
        }

        boolean displayError = false;
        for (SearchModelElement element : model.getElements()) {
            SearchComponent comp = identifierMap.get(element.getIdentifier());
            if (comp == null) {
                displayError = true;
                continue;
            }
            comp.fromSearchModelElement(element);
        }
        if (displayError) {
            errorLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.SimpleSearchPane.fromSearchModel.errorMessage.propertiesNotSupported"));
        } else {
            // A successful load clears any error text left by an earlier load.
            errorLabel.setText("");
        }
    }

    public boolean isSearchModelSupported(SearchModel model) {
        return modelIdentifier.equals(model.getIdentifier());
    }

    public void addSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.add(SearchStateChangedListener.class, l);
    }

    public void removeSearchStateChangedListener(SearchStateChangedListener l) {
        listenerList.remove(SearchStateChangedListener.class, l);
    }

    /**
     * Called by the listener attached to every child component, so a change in any child reaches
     * this pane's listeners with the pane as the source.
     */
    protected void fireChangeEvent() {
        SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
    }

    private void initSearchItems() {

        // If two items share an identifier, the later one wins here; duplicates placed in the
        // layout are caught further down.
        Map<String, SearchPaneItem> itemMap = new HashMap<String, SearchPaneItem>();
        for (SearchPaneItem item : searchPaneItems) {
            String identifier = item.getIdentifier();
            if (identifier == null) {
                throw new NullPointerException("identifier");
            }
            itemMap.put(item.getIdentifier(), item);
        }

        List<List<String>> rows = searchPaneConfiguration.getRows();
        // Without configured rows, each item gets its own row in list order and the grid has a
        // width of one item.
        if (rows == null) {
            rows = new ArrayList<List<String>>(searchPaneItems.size());
            for (SearchPaneItem item : searchPaneItems) {
                rows.add(Arrays.asList(item.getIdentifier()));
            }
        }

        // Counts the components placed across all rows. Together with compRowIdx it makes each
        // label name unique.
        int count = 0;
        int rowIdx = 0;
        // Widest row sets the grid width, for example rows of sizes 1 and 3 give 6 columns.
        // Separators span that full width and the last item of a shorter row reaches its right edge.
        int maxItemCountInRow = 0;
        for (List<String> row : rows) {
            maxItemCountInRow = Math.max(maxItemCountInRow, row.size());
        }

        for (List<String> row : rows) {
            int colIdx = 0;
            for (String itemId : row) {

                // A separator starts at its column's label cell and spans the full grid width, for
                // example 6 cells when the widest row holds 3 items.
                if (itemId.equals(SimpleSearchPaneConfiguration.SEPARATOR_ID)) {
                    JSeparator separator = new JSeparator();
                    GridBagConstraints separatorGbc = createConditionConstraints();
                    separatorGbc.gridy = rowIdx;
                    separatorGbc.gridx = (colIdx * 2);
                    separatorGbc.gridwidth = maxItemCountInRow * 2;
                    add(separator, separatorGbc);
                } else {
                    // A row id with no matching item yields null here and fails on the next line
                    // with a NullPointerException.
                    SearchPaneItem item = itemMap.get(itemId);
                    String label = item.getDisplayName();
                    SearchComponentFactory factory = item.getFactory();
                    String identifier = item.getIdentifier();
                    SearchComponent comp = factory.createComponent(identifier, item.getDisplayName());

                    Component awtComp = (Component) comp;
                    if (!(comp instanceof Component)) {
                        throw new AssertionError("SearchComponent must extended from java.awt.Component");
                    }
                    // The same identifier placed twice in the rows fails here instead of silently
                    // replacing the first component.
                    if (identifierMap.containsKey(identifier)) {
                        throw new AssertionError("Duplicated identifier: " + identifier);
                    }
                    comp.addSearchStateChangedListener(new SearchStateChangedListener() {
                        public void searchStateChanged(SearchStateChangeEvent e) {
                            fireChangeEvent();
                        }
                    });

                    identifierMap.put(identifier, comp);
                    // The first row pairs the item's display name with the component itself. A
                    // SimpleSearchComponent may add extra label and component rows below it.
                    List<SimpleSearchComponent.Row> compRows = new ArrayList<SimpleSearchComponent.Row>(2);
                    compRows.add( new SimpleSearchComponent.Row(label, (JComponent) awtComp));

                    if (comp instanceof SimpleSearchComponent) {
                        List<SimpleSearchComponent.Row> extraRows = ((SimpleSearchComponent) comp).getSimpleSearchComponentExtraRows();
                        if (extraRows != null) {
                            compRows.addAll(extraRows);
                        }
                    }

                    int compRowIdx = 0;
                    for (SimpleSearchComponent.Row compRow : compRows) {
                        // Extra rows move down one grid row each. rowIdx is not reset between
                        // columns, so items that follow a multi-row component in the same
                        // configured row start on its last grid row.
                        if (compRowIdx > 0) {
                            rowIdx++;
                        }

                        JLabel jlabel = new JLabel(compRow.getLabel());
                        jlabel.setLabelFor(awtComp);
                        // For example, the second row of the third component placed is named
                        // "<identifier>.label_2_1". Every label points at the main component, even
                        // for extra rows.
                        jlabel.setName(comp.getIdentifier() + ".label_" + count + "_" + compRowIdx);

                        GridBagConstraints labelGbc = createLabelConstraints();
                        GridBagConstraints conditionGbc = createConditionConstraints();
                        labelGbc.gridy = rowIdx;
                        // Each column uses two grid cells, the label at 2*colIdx and the component
                        // at 2*colIdx+1; colIdx 1 gives cells 2 and 3.
                        labelGbc.gridx = (colIdx * 2);
                        conditionGbc.gridy = rowIdx;
                        conditionGbc.gridx = (colIdx * 2) + 1;

                        if (colIdx > 0) {
                            labelGbc.insets.left = 50;
                        }
                        // The last item of a shorter row stretches to the right edge. With a
                        // widest row of 3 and this row holding 1 item, gridx is 1 and gridwidth is
                        // 6-1=5.
                        if (row.size() < maxItemCountInRow && colIdx == row.size() - 1) {
                            conditionGbc.gridwidth = (maxItemCountInRow * 2) - conditionGbc.gridx;
                        }

                        add(jlabel, labelGbc);
                        add(compRow.getComponent(), conditionGbc);
                        compRowIdx++;
                    }
                    count++;
                }

                colIdx++;
            }
            rowIdx++;
        }

        // The error label goes in the grid row after everything else, so it stays below all items.
        errorLabel = new JLabel();
        errorLabel.setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.search.SimpleSearchPane.initSearchItems.labelName.errorLabel"));
        errorLabel.setForeground(Color.RED);
        GridBagConstraints labelGbc = createLabelConstraints();
        labelGbc.gridy = rowIdx;

        labelGbc.ipady = 10;
        labelGbc.weightx = 0.0;
        labelGbc.gridwidth = 4;

        add(errorLabel, labelGbc);
        // Needed because clearSearchModel rebuilds the children of a pane that is already
        // displayed.
        revalidate();
        repaint();
    }

    /**
     * Discards every component and creates new ones from the factories. This resets all conditions
     * and the error text, and drops earlier state rather than clearing each component.
     */
    public void clearSearchModel() {

        removeAll();
        identifierMap.clear();
        initSearchItems();
    }

    /**
     * Labels fill horizontally but have no weightx, so extra width goes to the condition cells,
     * which get weightx 1.0.
     */
    private GridBagConstraints createLabelConstraints() {
        GridBagConstraints labelGbc = new GridBagConstraints();
        labelGbc.fill = GridBagConstraints.HORIZONTAL;
        labelGbc.insets = new Insets(1, 1, 1, 1);
        return labelGbc;

    }

    private GridBagConstraints createConditionConstraints() {
        GridBagConstraints labelGbc = new GridBagConstraints();
        labelGbc.fill = GridBagConstraints.HORIZONTAL;
        labelGbc.insets = new Insets(1, 1, 1, 1);
        labelGbc.weightx = 1.0;
        return labelGbc;

    }
}
