/*
 * Abstract Swing panel that lets a user pick items from a sorted, filterable list shown in
 * sections of up to 100 rows. Items come in through setItems. Each change to the item list or the
 * filter text schedules a rebuild through the delayed runner, which hops to the event thread and
 * calls updateAndWait to discard and recreate the whole scrolling view. Within a section, a row is
 * toggled by clicking its check box or pressing space. The Add and Remove buttons act on the rows
 * currently highlighted across all sections, tracked in itemRowSelection. Each row wraps an Item
 * in a StateBeanItem so the renderer reads and writes its selected flag as a bean property.
 */
package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.preview.BeanPreviewCheckBoxCellRenderer;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.preview.PreviewCellRenderer;
import net.lorrerel.common.BeanPropertyHelper;

public abstract class SelectionControlPanel extends JPanel implements net.lorrerel.GUI.components.SelectionControl {
    /**
     * Master item list. initListView sorts it in place on every rebuild, so after the first
     * rebuild following setItems, getItems sees the sorted order.
     */
    private final List<Item> items = new ArrayList<Item>();

    private final javax.swing.JPanel itemPanel;

    /**
     * Runs the rebuild for updateLater. Its task posts updateAndWait through invokeLater, so the
     * Swing components are rebuilt on the event thread whichever thread the runner itself uses.
     */
    private final net.lorrerel.GUI.util.DelayRunner delayUpdater;

    /**
     * Localization keys for the Add and Remove button labels.
     */
    private static final String ADD = "net.lorrerel.GUI.components.SelectionControlPanel.Add";
    private static final String REMOVE = "net.lorrerel.GUI.components.SelectionControlPanel.Remove";

    /**
     * Values passed to setName on the panel and its controls. They are package-visible so code in
     * this package can match components by name.
     */
    static final String PANEL_NAME = "selection.control.panel";
    static final String OK_BUTTON = "selection.control.panel.ok.button";
    static final String CANCEL_BUTTON = "selection.control.panel.cancel.button";
    static final String ADD_BUTTON = "selection.control.panel.add.button";
    static final String REMOVE_BUTTON = "selection.control.panel.remove.button";
    static final String FILTER_TEXTFIELD = "selection.control.panel.filter.textfield";
    static final String OPTIONS_LIST = "selection.control.panel.options.list";

    public SelectionControlPanel() {
        this(true);
    }

    /**
     * Lays out the filter field at the top, the item sections in the center and the button column
     * on the east. showOkCancel only decides whether OK and Cancel are added to that column.
     */
    public SelectionControlPanel(boolean showOkCancel) {
        setName(PANEL_NAME);
        delayUpdater = net.lorrerel.GUI.util.DelayRunner.create(500, new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateAndWait();
                    }
                });
            }
        });

        //
        // buttons of the itemsControlPanel
        //
        javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new net.lorrerel.GUI.layout.VerticalFlowLayout(4));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // One shared maximum size of Integer.MAX_VALUE in both directions, so no button's maximum
        // caps how large the layout may make it.
        final Dimension buttonSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

        itemPanel = new javax.swing.JPanel(new BorderLayout());
        itemPanel.setName("ItemPanel");

        if (showOkCancel) {
            JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
            okButton.setName(OK_BUTTON);
            okButton.setMaximumSize(buttonSize);

            JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
            cancelButton.setName(CANCEL_BUTTON);
            cancelButton.setMaximumSize(buttonSize);

            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }

        JButton addButton = new JButton(net.lorrerel.GUI.GuiLocalization.getInstance().getString(ADD));
        addButton.setName(ADD_BUTTON);
        addButton.setMaximumSize(buttonSize);
        JButton removeButton = new JButton(net.lorrerel.GUI.GuiLocalization.getInstance().getString(REMOVE));
        removeButton.setName(REMOVE_BUTTON);
        removeButton.setMaximumSize(buttonSize);

        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Marks every highlighted row's item as selected, then empties the highlight set
                // before the rebuild, since the rebuilt lists start with no highlighted rows.
                for (Iterator iterator = itemRowSelection.iterator(); iterator.hasNext();) {
                    Item item = (Item) iterator.next();
                    item.setSelected(true);
                }
                itemRowSelection.clear();
                updateLater();
            }
        });
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Mirror of Add: clears the selected flag of every highlighted item, then empties
                // the highlight set and schedules a rebuild.
                for (Iterator iterator = itemRowSelection.iterator(); iterator.hasNext();) {
                    Item item = (Item) iterator.next();
                    item.setSelected(false);
                }
                itemRowSelection.clear();
                updateLater();
            }
        });

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        //
        // create the filterPanel
        //
        javax.swing.JPanel filterPanel = new javax.swing.JPanel(new net.lorrerel.GUI.layout.VerticalFlowLayout(1));
        filterPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        javax.swing.JPanel iconFilter = new javax.swing.JPanel(new BorderLayout());

        final javax.swing.JLabel iconLabel = new javax.swing.JLabel(UIManager.getIcon("SearchLabel.still.icon"));

        final JTextField filterField = new javax.swing.JTextField();
        filterField.setName(FILTER_TEXTFIELD);
        // The text field's border moves to the wrapper and the field gets none, so the search icon
        // sits inside the same bordered box as the text. The wrapper copies the field background
        // and is made opaque so the two look like one control.
        iconFilter.setBorder(filterField.getBorder());
        filterField.setBorder(null);
        iconFilter.add(filterField);
        iconFilter.add(iconLabel, BorderLayout.WEST);
        iconFilter.setBackground(filterField.getBackground());
        iconFilter.setOpaque(true);

        filterPanel.add(iconFilter);

        // All three document callbacks copy the whole current text into itemFilter and schedule a
        // rebuild. The filter is only read later, during initListView.
        filterField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                itemFilter = filterField.getText();
                updateLater();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                itemFilter = filterField.getText();
                updateLater();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                itemFilter = filterField.getText();
                updateLater();
            }
        });
        filterField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent e) {
                // Selecting all text on focus means the next keystroke replaces the previous
                // filter instead of appending to it.
                filterField.selectAll();
            }
        });
        //
        // create the panel which will contain the item groups
        //
        JPanel itemPanelContainer = new JPanel(new BorderLayout());
        itemPanelContainer.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        itemPanelContainer.add(itemPanel);

        javax.swing.JPanel itemAndButtonPanel = new javax.swing.JPanel(new BorderLayout());
        itemAndButtonPanel.add(itemPanelContainer);
        itemAndButtonPanel.add(buttonPanel, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(filterPanel, BorderLayout.NORTH);
        add(itemAndButtonPanel, BorderLayout.CENTER);

        // Builds the view at once with an empty item list and a null filter, so before setItems is
        // called the panel shows one section holding only the placeholder row.
        updateAndWait();
    }

    /**
     * Must be called on the event thread. It copies the given items into the master list and only
     * schedules the rebuild, so the view changes once the delayed runner fires.
     */
    public void setItems(List<? extends Item> items) {
        net.lorrerel.common.DebugUtilities.assertIsGuiThread();
        this.items.clear();
        this.items.addAll(items);
        updateLater();
    }

    /**
     * Read-only view of the live list: it reflects later setItems calls and the in-place sort.
     */
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    protected final void updateLater() {
        delayUpdater.start();
    }

    /**
     * Rebuilds on the event thread. The highlight set is cleared first because removeAll throws
     * away the old list components and their selection models. Invalidate, revalidate and repaint
     * make the new scroll pane show.
     */
    private void updateAndWait() {
        itemRowSelection.clear();
        itemPanel.removeAll();

        initListView();

        itemPanel.invalidate();
        revalidate();
        repaint();
    }

    private static final int ITEM_GROUP_SIZE = 100;

    /**
     * Current filter text. It stays null until the field's document first changes, and is passed
     * unchanged to Item.isVisible.
     */
    private String itemFilter;

    /**
     * List of currently selected itemRow.
     */
    private final Collection<Item> itemRowSelection = new java.util.HashSet<Item>();

    /**
     * Sorting requires Item to be comparable and reorders the master list itself. Grouping then
     * drops items not visible under itemFilter.
     */
    private void initListView() {
        java.util.Collections.sort(items);

        List<ItemGroup> groups = ItemGroup.group(items, ITEM_GROUP_SIZE, itemFilter);

        javax.swing.JPanel scrollerPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints gc = new java.awt.GridBagConstraints();
        // Each section goes in column 0 on the next free row, stretched to the full width and
        // anchored top left.
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;

        for (ItemGroup group : groups) {
            TableModel tm = createTableModel(group.items);

            JComponent panel = createPreviewComponent(group.name, tm);
            panel.setName(group.name);

            scrollerPanel.add(panel, gc);
        }

        // A trailing empty panel takes all extra vertical space, keeping the sections packed at
        // the top when they are shorter than the viewport.
        gc.weighty = 1;
        scrollerPanel.add(new javax.swing.JPanel(), gc);

        javax.swing.JScrollPane scroller = new net.lorrerel.GUI.components.NXNScrollPane(scrollerPanel);
        scroller.getVerticalScrollBar().setUnitIncrement(50);
        itemPanel.add(scroller);
    }

    /**
     * Wraps one group in an expanded JSectionPanel holding a JPreview. The preview's model is the
     * group's one-column table of StateBeanItem rows, and its renderer binds each row's
     * displayName and enabled bean properties.
     */
    private JComponent createPreviewComponent(String title, final TableModel tableModel) {
        final BeanPropertyHelper nameBean = new BeanPropertyHelper("displayName");

        final BeanPropertyHelper stateBean = new BeanPropertyHelper("enabled");

        final JPreview preview = new net.lorrerel.GUI.preview.JPreview();

        // An empty group gets one localized placeholder String row and a plain label renderer. The
        // cast holds because createTableModel always builds a DefaultTableModel. Since that
        // renderer is not a check-box renderer, the mouse handler never toggles the placeholder.
        if (tableModel.getRowCount() > 0) {
            BeanPreviewCheckBoxCellRenderer cellRenderer = new BeanPreviewCheckBoxCellRenderer(nameBean, stateBean);
            preview.setCellRenderer(cellRenderer);
            cellRenderer.setEnabled(true);
        } else {
            ((DefaultTableModel) tableModel).addRow(new String[]{net.lorrerel.GUI.GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.noItems")});
            PreviewCellRenderer cellRenderer = new PreviewCellRenderer() {
                JLabel label = new JLabel();

                public Component getPreviewCellRendererComponent(JPreview jPreview, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    label.setText(value + "");
                    return label;
                }
            };
            preview.setCellRenderer(cellRenderer);
        }

        preview.addMouseListener(new EditMouseHandler());
        // Space toggles the highlighted rows while this preview has focus.
        preview.registerKeyboardAction(
                new ToggleStateAction(preview),
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_SPACE, 0),
                javax.swing.JComponent.WHEN_FOCUSED);

        preview.setCellInsets(new java.awt.Insets(0, 0, 0, 0));
        preview.setLayoutOrientation(javax.swing.JList.VERTICAL);
        preview.setModel(tableModel);
        // Once a selection gesture finishes, this re-reads every row in the event's changed range
        // and syncs itemRowSelection, so the Add and Remove buttons see highlights from all
        // sections.
        preview.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int first = e.getFirstIndex();
                    int last = e.getLastIndex();
                    javax.swing.ListSelectionModel model = (javax.swing.ListSelectionModel) e.getSource();
                    modifyItemRowSelection(first, last, tableModel, model);
                }
            }
        });

        JSectionPanel sectionPanel = new JSectionPanel();
        sectionPanel.setTitle(title);
        sectionPanel.setContent(preview);
        sectionPanel.setExpanded(true);
        sectionPanel.setExpandedIcon(UIManager.getIcon("Tree.expandedIcon"));
        sectionPanel.setIcon(UIManager.getIcon("Tree.collapsedIcon"));
        sectionPanel.setTitleBorder(UIManager.getBorder("SectionPanel.border"));
        sectionPanel.setContentInsets(new Insets(1, 1, 1, 1));
        return sectionPanel;
    }

    /**
     * A titled slice of the visible items, rendered as one section.
     */
    private static class ItemGroup {
        private final String name;
        private final List<? extends Item> items;

        public ItemGroup(String name, List<? extends net.lorrerel.GUI.components.SelectionControl.Item> items) {
            this.name = name;
            this.items = items;
        }

        /**
         * Walks the items in order, keeps only those visible under the filter, and closes a group
         * each time it reaches groupSize; the remainder always becomes one last group. Example
         * with groupSize 100: 250 visible items give 1 - 100, 101 - 200 and 201 - 300 holding 50.
         * Exactly 100 give a full 1 - 100 plus an empty 101 - 200. None give one empty group.
         */
        public static List<ItemGroup> group(List<? extends Item> items, int groupSize, String filter) {
            List<Item> group = new ArrayList<Item>();
            List<ItemGroup> groups = new ArrayList<ItemGroup>();
            for (Item item : items) {
                if (item.isVisible(filter)) {
                    group.add(item);
                    if (group.size() >= groupSize) {
                        String name = getGroupName(groups.size(), groupSize);
                        groups.add(new ItemGroup(name, group));
                        group = new ArrayList<Item>();
                    }
                }
            }
            // With no full group, the remainder is titled with the fixed text 1 - 100 whatever
            // groupSize is.
            if (groups.size() == 0) {
                groups.add(new ItemGroup("1 - 100", group));
            } else {
                String name = getGroupName(groups.size(), groupSize);
                groups.add(new ItemGroup(name, group));
            }

            return groups;
        }

        private static String getGroupName(int groupsNumber, int groupSize) {
            // Range label for zero-based group index n, running from n*size+1 to (n+1)*size. For
            // example, index 2 with size 100 gives 201 - 300. The upper bound is not trimmed to
            // the actual item count.
            String name = (groupsNumber * groupSize + 1) + " - " + ((groupsNumber + 1) * groupSize);
            return name;
        }
    }

    /**
     * Flips the selected flag of each highlighted row's item and repaints an area covering the
     * toggled cells.
     */
    class ToggleStateAction extends javax.swing.AbstractAction {
        private JPreview list;

        public ToggleStateAction(JPreview list) {
            this.list = list;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            int[] indices = list.getSelectedIndices();

            if (null != indices) {
                Boolean state = null;
                Rectangle bounds = new Rectangle();

                for (int i = 0; i < indices.length; i++) {
                    Object obj = list.getModel().getValueAt(indices[i], 0);
                    // the placeholder row of an empty group holds no item
                    if (!(obj instanceof StateBeanItem)) {
                        continue;
                    }
                    StateBeanItem item = (StateBeanItem) obj;
                    item.setEnabled(!item.isEnabled());

                    bounds.add(list.getCellBounds(indices[i]));
                }

                list.repaint(bounds);
            }
        }
    }

    /**
     * Toggles a row's item when the mouse is released over that row's check box.
     */
    class EditMouseHandler extends java.awt.event.MouseAdapter {
        @Override
        public void mouseReleased(java.awt.event.MouseEvent e) {
            Point location = e.getPoint();
            JPreview preview = (JPreview) e.getSource();
            int index = preview.getIndexForPoint(location);

            if (index > -1) {
                Rectangle bounds = preview.getCellBounds(index);
                // Shifts the point by the cell origin so the renderer is asked about a position
                // relative to the hit cell.
                location.x -= bounds.x;
                location.y -= bounds.y;

                PreviewCellRenderer renderer = preview.getCellRenderer();

                if (renderer instanceof BeanPreviewCheckBoxCellRenderer) {
                    BeanPreviewCheckBoxCellRenderer checkBoxRenderer = (BeanPreviewCheckBoxCellRenderer) preview.getCellRenderer();

                    // Only check-box renderers reach here, and those are only set for non-empty
                    // groups, so the cast meets real StateBeanItem rows. A disabled renderer
                    // ignores the click.
                    if (checkBoxRenderer.isStateBoxAt(location) && checkBoxRenderer.isEnabled()) {
                        Object obj = preview.getModel().getValueAt(index, 0);
                        StateBeanItem item = (StateBeanItem) obj;
                        item.setEnabled(!item.isEnabled());
                        preview.repaint(bounds);
                    }
                }
            }
        }
    }

    /**
     * For each row index from first to last, adds or removes the underlying Item according to the
     * selection model's current state. Rows that left the selection are dropped as well as new
     * ones added, and the set holds Items, not wrappers.
     */
    private void modifyItemRowSelection(int first, int last, TableModel tableModel, javax.swing.ListSelectionModel selectionModel) {
        for (int i = first; i <= last; i++) {
            Object value = tableModel.getValueAt(i, 0);
            // the placeholder row of an empty group holds no item
            if (!(value instanceof StateBeanItem)) {
                continue;
            }
            StateBeanItem bean = (StateBeanItem) value;
            boolean selected = selectionModel.isSelectedIndex(i);
            if (selected) {
                itemRowSelection.add(bean.value);
            } else {
                itemRowSelection.remove(bean.value);
            }
        }
    }

    /**
     * One-column model with one StateBeanItem per item in iteration order. An empty collection
     * yields zero rows, which createPreviewComponent turns into a placeholder.
     */
    private TableModel createTableModel(Collection<? extends net.lorrerel.GUI.components.SelectionControl.Item> items) {
        TableModel model = new DefaultTableModel(items.size(), 1);
        Iterator<? extends net.lorrerel.GUI.components.SelectionControl.Item> itr = items.iterator();
        for (int idx = 0; itr.hasNext(); idx++) {
            net.lorrerel.GUI.components.SelectionControl.Item item = itr.next();
            model.setValueAt(new StateBeanItem(item), idx, 0);
        }
        return model;
    }

    /**
     * Bean adapter over an Item: displayName reads its name, and enabled reads and writes its
     * selected flag, so toggling a row changes the item itself.
     */
    public static class StateBeanItem {
        private final Item value;

        public StateBeanItem(Item value) {
            this.value = value;
        }

        public String getDisplayName() {
            return value.getName();
        }

        public boolean isEnabled() {
            return value.isSelected();
        }

        public void setEnabled(boolean enabled) {
            value.setSelected(enabled);
        }

        /**
         * Equality and hash both use the item's name, so wrappers of two items with the same name
         * are equal.
         */
        public boolean equals(Object o) {
            return (this == o) || value.getName().equals(((StateBeanItem) o).value.getName());
        }

        public int hashCode() {
            return value.getName().hashCode();
        }
    }
}
