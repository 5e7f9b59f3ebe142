/*
 * Shows a vertical stack of condition rows, each a combo box of search items, the search component
 * built by the chosen item's factory, and remove and add buttons. The searchComponents list keeps
 * the rows in display order, while the panel's Swing children also hold a JSeparator right after
 * each row, so row indexes and child indexes differ. toSearchModelGroup and validateSearchModel
 * walk the enabled rows in that order, either building a SearchModelGroup or collecting problems.
 * Adding, removing or switching a row calls fireChangeEvent on the enclosing ExtendedSearchPane.
 * While displayed, each row listens to that pane so it can enable or disable its own remove
 * button.
 */
package net.lorrerel.GUI.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.list.BeanListCellRenderer;
import net.lorrerel.GUI.search.component.ExtendedSearchComponent;
import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangedAdapter;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.common.BeanPropertyHelper;

/**
 * This subpanel of the search pane displays the individual rows.
 *
 */
class ExtendedSearchSubPane extends JPanel {

    /**
     * Set as this panel's name and used as the prefix of each row's name.
     */
    static final String PANEL_NAME = "extended.search.sub.panel";

    /**
     * name of the add button.
     */
    static final String ADD_BUTTON = "extended.search.condition.add.button";
    /**
     * name of the remove button.
     */
    static final String REMOVE_BUTTON = "extended.search.condition.remove.button";
    /**
     * name of the condition type chooser box.
     */
    static final String CONDITION_CHOOSER_BOX = "extended.search.condition.type.chooser";

    /**
     * Records SearchModelException failures at SEVERE before they are shown to the user in a
     * dialog.
     */
    private static final Logger LOG = Logger.getLogger(ExtendedSearchSubPane.class.getName());

    /** default insets. */
    private static final Insets DEFAULT_INSETS = new Insets(1, 1, 1, 1);

    /**
     * Keys in the UIManager defaults; the static block stores the drawn icons under them and every
     * row's buttons read them back with UIManager.getIcon.
     */
    private static final String ADD_ICON = "ExtendedSearchSubPane.add.icon";
    private static final String REMOVE_ICON = "ExtendedSearchSubPane.remove.icon";

    static {
        // Runs once when the class loads, so the icons are registered before any row builds its
        // buttons.
        UIManager.put(ADD_ICON, new PlusIcon());
        UIManager.put(REMOVE_ICON, new MinusIcon());
    }

    /**
     * The enclosing pane, which supplies each row's combo box model and the shared change
     * notification, and whose component count decides whether a remove button is enabled.
     */
    private ExtendedSearchPane extendedSearchPane;

    /**
     * Holds only the rows created by addRow, in display order; Swing children are not a
     * substitute, because they also contain one separator per row.
     */
    private List<Component> searchComponents;


    //======================================================= constructors

    /**
     * Creates a new sub pane.
     * @param border the border of the container.
     * @param extendedSearchPane the enclosing search pane.
     */
    public ExtendedSearchSubPane(ExtendedSearchPane extendedSearchPane, Border border) {
        this.extendedSearchPane = extendedSearchPane;

        setName(PANEL_NAME);

        setLayout(new VerticalFlowLayout(4));
        setBorder(border);

        // Starts empty; only addRow adds entries and only removeRow takes them out.
        searchComponents = new ArrayList<Component>();
    }


    //======================================================= accessors

    /**
     * Get all enabled search components contained in this panel.
     * @return all contained enabled search components.
     */
    public Collection<SearchComponent> getSearchComponents() {
        // Builds a new list on each call, keeping row order and skipping any row whose search
        // component reports itself disabled.
        List<SearchComponent> comps = new ArrayList<SearchComponent>();
        final int count = getSearchComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = getSearchComponent(i);
            if (comp instanceof ConditionRowComp) {
                if (((ConditionRowComp) comp).getSearchComponent().isSearchComponentEnabled()) {
                    ConditionRowComp conditionComp = (ConditionRowComp) comp;
                    comps.add(conditionComp.getSearchComponent());
                }
            }
        }
        return comps;
    }

    //======================================================= other methods

    public int getSearchComponentCount() {
        // Counts rows only, not the separators among this panel's children.
        return searchComponents.size();
    }

    public Component getSearchComponent(int index) {
        return searchComponents.get(index);
    }

    public int getSearchComponentIndex(Component comp) {
        return searchComponents.indexOf(comp);
    }

    /**
     * Return a group representing the search condition displayed in this subpanel.
     * @return a group representing this subpanel.
     * @throws SearchValidateException thrown if a search condition is not valid.
     */
    public SearchModelGroup toSearchModelGroup() throws SearchValidateException {
        // Validates and converts enabled rows in order; the first row that fails validation stops
        // the loop, so later rows are neither checked nor added and no group is returned.
        SearchModelGroup group = ExtendedSearchPane.createGroup();

        final int count = getSearchComponentCount();

        for (int i = 0; i < count; i++) {
            Component comp = getSearchComponent(i);
            if (comp instanceof ConditionRowComp) {
                if (((ConditionRowComp) comp).getSearchComponent().isSearchComponentEnabled()) {
                    ConditionRowComp conditionComp = (ConditionRowComp) comp;
                    try {
                        conditionComp.getSearchComponent().validateSearch();

                        SearchModelElement element = conditionComp.getSearchComponent().toSearchModelElement();
                        group.add(element);
                    } catch (SearchValidateException ex) {
                        // The lookup expects the row to sit inside a JScrollPane whose viewport
                        // view is a JComponent.
                        JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, conditionComp);
                        JComponent containerView = (JComponent) scroller.getViewport().getView();
                        containerView.scrollRectToVisible(conditionComp.getBounds());
                        // Rethrown after scrolling so the caller still gets the validation failure
                        // for the row now in view.
                        throw ex;
                    }
                }
            }
        }

        return group;
    }

    /**
     * Validates all enabled conditions in this subpane.
     * @param ctx the custom validation context.
     */
    public void validateSearchModel(SearchValidationContext ctx) {
        // Unlike toSearchModelGroup, this keeps going after a failure, reporting each failing
        // enabled row to ctx; no model elements are built and nothing is scrolled, and ctx is only
        // touched when a row fails.
        final int count = getSearchComponentCount();

        for (int i = 0; i < count; i++) {
            Component comp = getSearchComponent(i);
            if (comp instanceof ConditionRowComp) {
                if (((ConditionRowComp) comp).getSearchComponent().isSearchComponentEnabled()) {
                    ConditionRowComp conditionComp = (ConditionRowComp) comp;
                    try {
                        conditionComp.getSearchComponent().validateSearch();
                    } catch (SearchValidateException ex) {
                        ctx.addProblem(ex);
                    }
                }
            }
        }
    }

    /**
     * Passes no item and no model element, so the new row keeps the combo box's own initial
     * selection and starts with empty values.
     */
    private void addRow(int index) throws SearchModelException {
        addRow(null, null, index);
    }

    /**
     * Add a new condition row to the end of this sub pane. This method will create a
     * new row with the first tool of the list and display it in the next row.
     * @throws net.lorrerel.GUI.search.model.SearchModelException
     */
    protected void addRow() throws SearchModelException {
        // Passing the current count makes the core addRow take its append branch.
        addRow(getSearchComponentCount());
    }

    /**
     * Add a new condition row with the specified tool to the end of this sub pane.
     * @param selectedItem the selected tool.
     * @param modelItem an existing model element to initialize the row, may be {@code null}.
     * @throws net.lorrerel.GUI.search.model.SearchModelException
     */
    protected void addRow(SearchPaneItem selectedItem, SearchModelElement modelItem) throws SearchModelException {
        addRow(selectedItem, modelItem, getSearchComponentCount());
    }

    /**
     * An index of -1 or equal to the row count appends; any other index inserts before the row now
     * at that position, shifting it down. For children A, sep, B, sep and index 1, comp2 is B, the
     * row goes in at B's child position and its separator right after it, giving A, sep, new, sep,
     * B, sep.
     */
    protected void addRow(final SearchPaneItem selectedItem, final SearchModelElement modelItem, final int index) throws SearchModelException {
        // Building the row can throw SearchModelException, and it happens before either list is
        // touched, so a failure leaves the panel unchanged.
        ConditionRowComp comp = new ConditionRowComp(selectedItem, modelItem);
        if (index != -1 && index != getSearchComponentCount()) {
            Component comp2 = getSearchComponent(index);
            final int index2 = ExtendedSearchPane.indexOfComponent(this, comp2);

            // Both lists receive the row at matching positions, keeping searchComponents in the
            // same order as the rows on screen.
            searchComponents.add(index, (Component) comp);
            add(comp, index2);
        } else {
            searchComponents.add((Component) comp);
            add(comp);
        }

        int cIndex = ExtendedSearchPane.indexOfComponent(this, (Component) comp);
        JSeparator separator = new JSeparator();
        // Every row is followed directly by its own separator; removeRow depends on this pairing.
        add(separator, cIndex + 1);

        revalidate();
        repaint();
        // Lets listeners of the enclosing pane see that the set of conditions changed.
        extendedSearchPane.fireChangeEvent();
    }

    /**
     * Remove the given condition row.
     * @param comp the row to remove.
     */
    protected void removeRow(ConditionRowComp comp) {
        // The separator at index + 1 is removed while the row is still present; removing the row
        // first would shift the separator to index and index + 1 would then hit the next row. This
        // method does not revalidate or repaint; RemoveRowAction does.
        int index = ExtendedSearchPane.indexOfComponent(this, (Component) comp);
        remove(index + 1);
        searchComponents.remove((Component) comp);
        remove((Component) comp);
        extendedSearchPane.fireChangeEvent();
    }

    //======================================================= inner classes

    /**
     * A simple action for removing the referenced condition row.
     */
    class RemoveRowAction implements ActionListener {

        /**
         * The row this action removes, fixed when the action is attached to that row's remove
         * button.
         */
        private ConditionRowComp comp;

        public RemoveRowAction(ConditionRowComp comp) {
            this.comp = comp;
        }

        public void actionPerformed(ActionEvent e) {
            removeRow(comp);
            ExtendedSearchSubPane.this.revalidate();
            ExtendedSearchSubPane.this.repaint();
            extendedSearchPane.fireChangeEvent();
        }
    }

    class AddRowAction implements ActionListener {

        /**
         * The row whose add button owns this action; the new row goes directly below it.
         */
        private JComponent row;

        public AddRowAction(final JComponent row) {
            this.row = row;
        }

        public void actionPerformed(final ActionEvent e) {
            try {
                // The index is looked up at click time because rows above may have been added or
                // removed since; -1 means the row is no longer listed and nothing is added.
                int index = getSearchComponentIndex(row);
                if (index > -1) {
                    // When the row is last, index + 1 equals the row count and the new row is
                    // appended.
                    addRow(index + 1);
                }
            } catch (SearchModelException ex) {
                // Logged and shown in a dialog instead of escaping the event handler.
                LOG.log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(ExtendedSearchSubPane.this, ex);
            }
        }
    }

    /**
     * A simple panel representing a single contained search condition. This panel will
     * display a chooser box with all possible search components.
     */
    class ConditionRowComp extends JPanel implements
            ItemListener {

        /**
         * Gives each row the name "extended.search.sub.panel.ConditionRowComp".
         */
        static final String CONDITION_PANEL_NAME = PANEL_NAME + ".ConditionRowComp";

        private JComboBox box;
        private JComponent conditionComp;
        /**
         * The optional extended part of the current search component, shown in the second grid
         * row; null when the component has none.
         */
        private JComponent exConditionComp = null;
        private JPanel container;
        private JPanel exContainer;
        /**
         * Model element used to prefill the next component built; cleared as soon as the user
         * picks another item, so the new component starts blank.
         */
        private SearchModelElement defaultElement;
        private JButton addButton;
        private JButton removeButton;
        /**
         * Created lazily and reused, so the same instance can later be removed from the old search
         * component.
         */
        private SearchStateChangedListener searchStateListener;
        /**
         * Registered with the enclosing pane only while this row is displayable, between addNotify
         * and removeNotify.
         */
        private SearchStateChangedListener buttonUpdater;
        /**
         * The same object as conditionComp, seen through its SearchComponent interface.
         */
        private SearchComponent searchComp;
        private final ExtendedSearchPane.SearchItemListComboBoxModel model;

        //============================================== constructors

        /**
         * Default contructor for adding a search row to the mainpanel.
         * @param selectedItem the selected tool.
         * @param modelItem an existing model item to initialize this row.
         * @throws net.lorrerel.GUI.search.model.SearchModelException
         */
        public ConditionRowComp(SearchPaneItem selectedItem, SearchModelElement modelItem)
                throws SearchModelException {
            // Each row gets its own model from the enclosing pane; it must exist before
            // initComponents builds the combo box on it.
            this.model = extendedSearchPane.createSearchPaneItemBoxModel();
            initComponents(selectedItem);
            layoutPanel();

            // Set before updateArgumentComponent so the first component built is filled from
            // modelItem.
            defaultElement = modelItem;

            // Builds the initial component explicitly, because the item listener is attached only
            // after the initial selection and no event fires for it.
            updateArgumentComponent();

            setName(CONDITION_PANEL_NAME);
        }

        @Override
        public void addNotify() {
            // Refreshes the remove button now and then keeps it current by listening to the pane's
            // state changes.
            super.addNotify();
            model.addNotify();
            updateButtons();
            extendedSearchPane.addSearchStateChangedListener(buttonUpdater);
        }

        @Override
        public void removeNotify() {
            model.removeNotify();
            // Unregisters the listener added in addNotify so the pane stops notifying a row that
            // has left the display.
            extendedSearchPane.removeSearchStateChangedListener(buttonUpdater);
            super.removeNotify();
        }

        private void initComponents(final SearchPaneItem selectedItem) {
            box = new JComboBox(model);
            box.setName(CONDITION_CHOOSER_BOX);
            box.setRenderer(new SearchPaneItemRenderer());
            box.setMaximumRowCount(30);

            if (selectedItem != null) {
                // For a non-editable JComboBox an item not found in the model leaves the selection
                // unchanged; the assertion catches that, with equality by identifier as
                // SearchPaneItem.equals defines.
                box.setSelectedItem(selectedItem);
                assert selectedItem.equals(box.getSelectedItem());
            }

            // Added after the initial selection so construction does not trigger itemStateChanged.
            box.addItemListener(this);

            container = new JPanel(new BorderLayout());
            exContainer = new JPanel(new BorderLayout());
            // Stays hidden until a selected component supplies an extended part.
            exContainer.setVisible(false);

            addButton = new JButton(UIManager.getIcon(ADD_ICON));
            addButton.setName(ADD_BUTTON);
            addButton.setMargin(new Insets(4, 6, 4, 6));
            removeButton = new JButton(UIManager.getIcon(REMOVE_ICON));
            removeButton.setName(REMOVE_BUTTON);
            removeButton.setMargin(new Insets(4, 6, 4, 6));
            removeButton.addActionListener(new RemoveRowAction(this));
            addButton.addActionListener(new AddRowAction(this));

            // Any search-state change in the enclosing pane re-evaluates whether this row may be
            // removed.
            buttonUpdater = new SearchStateChangedAdapter() {

                @Override
                public void searchStateChanged(final SearchStateChangeEvent event) {
                    updateButtons();
                }
            };
        }

        private void layoutPanel() {
            // Row 0 holds the combo box and the component container, which takes all extra width;
            // row 1 holds the extended container spanning both columns; the remove and add buttons
            // sit in columns 2 and 3, span both rows and are anchored to the top.
            setLayout(new GridBagLayout());

            GridBagConstraints constraints;

            constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = DEFAULT_INSETS;
            constraints.gridx = 0;
            constraints.gridy = 0;
            add(box, constraints);

            constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = DEFAULT_INSETS;
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.weightx = 1.0;
            add(container, constraints);

            constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = DEFAULT_INSETS;
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = 1.0;
            constraints.gridwidth = 2;
            add(exContainer, constraints);

            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.insets = new Insets(4, 2, 4, 2);
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.gridheight = 2;
            add(removeButton, constraints);

            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(4, 2, 4, 2);
            constraints.gridx = 3;
            constraints.gridy = 0;
            constraints.gridheight = 2;
            add(addButton, constraints);
        }

        /**
         * Swaps the displayed components: the old ones are removed, the new main component is
         * added, and the extended area is shown only when exComp is non-null. A null comp is
         * rejected before anything changes.
         */
        private void setArgumentComponent(final JComponent comp, final JComponent exComp) {
            if (comp == null) {
                throw new NullPointerException("comp");
            }
            if (conditionComp != null) {
                container.remove(conditionComp);
            }
            if (exConditionComp != null) {
                exContainer.remove(exConditionComp);
            }
            container.add(comp);
            if (exComp != null) {
                exContainer.add(exComp);
                exContainer.setVisible(true);
            } else {
                exContainer.setVisible(false);
            }
            conditionComp = comp;
            exConditionComp = exComp;
        }

        /**
         * Builds a fresh component from the selected item's factory on every call, so it expects
         * an item to be selected; the component is prefilled from defaultElement when one is set.
         */
        private void updateArgumentComponent() throws SearchModelException {
            SearchPaneItem item = getSelectedItem();
            SearchComponent comp = item.getFactory().createComponent(item.getIdentifier(), item.getDisplayName());
            JComponent exComp = null;
            if (!(comp instanceof JComponent)) {
                // Thrown directly, so the check holds whether or not assertions are enabled.
                throw new AssertionError("SearchComponent must be a JComponent.");
            }
            if (defaultElement != null) {
                comp.fromSearchModelElement(defaultElement);
            }
            if (comp instanceof ExtendedSearchComponent) {
                exComp = ((ExtendedSearchComponent) comp).getExtendedSearchComponent();
            }
            if (searchComp != null) {
                // The forwarding listener moves from the old component to the new one, so only the
                // displayed component reports state changes to the pane.
                searchComp.removeSearchStateChangedListener(getSearchStateChangedListener());
            }
            searchComp = comp;
            searchComp.addSearchStateChangedListener(getSearchStateChangedListener());
            setArgumentComponent((JComponent) comp, exComp);
            revalidate();
            repaint();
        }

        private SearchStateChangedListener getSearchStateChangedListener() {
            if (searchStateListener == null) {
                searchStateListener = new SearchStateChangedAdapter() {

                    @Override
                    public void searchStateChanged(final SearchStateChangeEvent event) {
                        extendedSearchPane.fireChangeEvent();
                    }
                };
            }
            return searchStateListener;
        }

        /**
         * Returns the SearchComponent of the current row.
         * @return The SearchComponent.
         */
        public SearchComponent getSearchComponent() {
            return searchComp;
        }

        private void updateButtonNames() {
            SearchPaneItem item = getSelectedItem();
            if (item != null) {
                addButton.setName(item.getIdentifier() + ".addButton");
                removeButton.setName(item.getIdentifier() + ".removeButton");
            }
        }

        private SearchPaneItem getSelectedItem() {
            return (SearchPaneItem) box.getSelectedItem();
        }

        /**
         * Invoked when the box selection changed. This call will update the child
         * component.
         * @param e the event.
         */
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED events act; the DESELECTED event the combo box sends for the old item
            // is ignored.
            try {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    defaultElement = null;

                    // Divider items only label sections and cannot be chosen. With items A,
                    // divider, B and the divider at index 1, count is 3 and 1 < 2, so index 2 (B)
                    // is selected; with the divider last at index 2, selection jumps to index 0.
                    // Each setSelectedIndex fires a new SELECTED event that re-enters this method,
                    // so a run of dividers is skipped one at a time.
                    if (e.getItem() != null && (((SearchPaneItem) e.getItem()).getFactory().getClass() == ExtendedSearchPane.DividerFactory.class)) {
                        // a divider cannot be selected, skip to another item
                        int count = box.getItemCount();
                        if (count > 1 && box.getSelectedIndex() < count - 1) {
                            // move on to the next item
                            box.setSelectedIndex(box.getSelectedIndex() + 1);
                            // Returning here stops a component from being built for the divider;
                            // the re-entrant call builds it for the new item.
                            return;
                        } else if (box.getSelectedIndex() > 0) {
                            // divider is the last item, fall back to the first one
                            box.setSelectedIndex(0);
                            return;
                        }
                    }

                    updateArgumentComponent();
                    // Fired after the component swap so listeners see the new condition.
                    extendedSearchPane.fireChangeEvent();
                }
            } catch (SearchModelException ex) {
                LOG.log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(ConditionRowComp.this, ex);
            }
        }

        public void stateChanged(final ChangeEvent e) {
            updateButtons();
        }

        private void updateButtons() {
            boolean removeButtonEnabled = isRemoveButtonEnabled();
            removeButton.setEnabled(removeButtonEnabled);
        }

        /**
         * The remove button is enabled when the enclosing pane's count exceeds one or this sub
         * pane holds more than one row; with a single row everywhere, that row cannot be removed.
         */
        private boolean isRemoveButtonEnabled() {
            if (extendedSearchPane.getSearchComponentCount() > 1) {
                return true;
            }
            // Resolves to the enclosing sub pane's row count, not to anything on this row panel.
            return getSearchComponentCount() > 1;
        }
    } //end of ConditionRowComp

    /**
     * Divider items render as a disabled label under a horizontal separator; all other items
     * render by their displayName property through the bean renderer.
     */
    class SearchPaneItemRenderer implements ListCellRenderer {

        private final ListCellRenderer defRenderer = new BeanListCellRenderer(new BeanPropertyHelper("displayName"));

        /**
         * One panel is reused for every divider cell; only the label text changes per call.
         */
        private final Component divider;
        private final JLabel label;

        public SearchPaneItemRenderer() {
            JPanel panel = new JPanel(new VerticalFlowLayout(2));
            label = new JLabel();

            panel.add(new JSeparator(SwingConstants.HORIZONTAL));
            panel.add(label);
            panel.setOpaque(false);
            label.setOpaque(false);
            label.setEnabled(false);
            divider = panel;
        }

        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // Only an item whose factory class is exactly DividerFactory counts as a divider;
            // subclasses of it render as normal items.
            if (value != null && (((SearchPaneItem) value).getFactory().getClass() == ExtendedSearchPane.DividerFactory.class)) {
                SearchPaneItem item = (SearchPaneItem) value;
                label.setText(item.getDisplayName());
                return divider;
            }
            return defRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    } //end of SearchPaneItemRenderer

    /**
     * Draws a 10 by 10 plus sign; when enabled, a light shadow at offset (2, 2) lies under a dark
     * copy at (1, 1), and when disabled only a mid-gray copy at (2, 2) is drawn.
     */
    private static class PlusIcon implements Icon {

        public static final PlusIcon INSTANCE = new PlusIcon();

        private static final Color color1 = new Color(192, 192, 192);
        private static final Color color2 = new Color(60, 60, 60);
        private static final Color color3 = new Color(160, 160, 160);

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            if (c.isEnabled()) {
                g.setColor(color1);
                paintPlus(g, x + 2, y + 2);
                g.setColor(color2);
                paintPlus(g, x + 1, y + 1);
            } else {
                g.setColor(color3);
                paintPlus(g, x + 2, y + 2);
            }
        }

        /**
         * Two 2-pixel-wide, 8-pixel-long bars cross at offset 3; drawn from x + 2 the horizontal
         * bar spans x + 2 to x + 10, filling the 10-pixel width exactly.
         */
        private void paintPlus(final Graphics g, final int x, final int y) {
            g.fillRect(x + 3, y, 2, 8);
            g.fillRect(x, y + 3, 8, 2);
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    } //end of PlusIcon

    /**
     * Draws the same layered shadow and colours as PlusIcon, but with only the horizontal bar, as
     * a minus sign.
     */
    private static class MinusIcon implements Icon {

        public static final PlusIcon INSTANCE = new PlusIcon();

        private static final Color color1 = new Color(192, 192, 192);
        private static final Color color2 = new Color(60, 60, 60);
        private static final Color color3 = new Color(160, 160, 160);

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            if (c.isEnabled()) {
                g.setColor(color1);
                paintMinus(g, x + 2, y + 2);
                g.setColor(color2);
                paintMinus(g, x + 1, y + 1);
            } else {
                g.setColor(color3);
                paintMinus(g, x + 2, y + 2);
            }
        }

        private void paintMinus(final Graphics g, final int x, final int y) {
            // The same 8 by 2 bar PlusIcon uses, placed 3 pixels down so it lines up with the plus
            // sign's crossbar.
            g.fillRect(x, y + 3, 8, 2);
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    } //end of MinusIcon
}
