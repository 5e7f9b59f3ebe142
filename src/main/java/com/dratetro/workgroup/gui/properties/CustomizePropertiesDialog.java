/*
 * Builds a modal dialog where the user ticks which system, user and shown properties are enabled.
 * Each group is drawn as a titled check-box list inside one scroll pane. Toggling by mouse or the
 * space key changes the enabled flag directly on the item objects held in the table models.
 * Defaults reloads the items on an AvidSwingWorker, fills two lists that the OK listener also
 * reads, and redraws the view from them; OK pushes those lists into the property model only after
 * a load has filled the system list. showDialog blocks until a button or the close control hides
 * the dialog, then returns the stored option, which only OK sets to 0.
 */
package com.dratetro.workgroup.gui.properties;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.JSectionPanel;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.preview.BeanPreviewCheckBoxCellRenderer;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.preview.PreviewCellRenderer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.BeanPropertyHelper;

public class CustomizePropertiesDialog extends JDialog {
    /**
     * Chooses which persisted defaults the Defaults button applies: OBJECT_INSPECTOR uses the
     * inspector-view lists and LIST_VIEW the content-view lists. OBJECT_INSPECTOR_FILE_MODE turns
     * Defaults off and makes the system section read-only.
     */
    public enum ViewType {
        OBJECT_INSPECTOR,
        OBJECT_INSPECTOR_FILE_MODE,
        LIST_VIEW;
    }

    /** Option selected by the user: 0 for OK, 1 otherwise. */
    private int selectedOption = 1;

    /**
     * Fixed component names set through setName, so the dialog, button panel, buttons and loading
     * label can be looked up by name.
     */
    static final String DIALOG_NAME = "customize.properties.dialog";
    static final String PANEL_NAME = "customize.properties.dialog.panel";
    static final String OK_BUTTON_NAME = "customize.properties.dialog.ok.button";
    static final String CANCEL_BUTTON_NAME = "customize.properties.dialog.cancel.button";
    static final String DEFAULTS_BUTTON_NAME = "customize.properties.dialog.defaults.button";
    static final String LOADING_LABEL_NAME = "customize.properties.dialog.loading.label";

    /**
     * Creates the dialog box in which properties are customized.
     */
    public CustomizePropertiesDialog(final ProjectNode project, Frame frame, final AbstractPropertyModel propertyModel, List<PropertyItem<?>> systemItems, List<PropertyItem<?>> userItems, List resolutionItems, ViewType viewType) {
        // The true argument makes the dialog modal, which is what lets setVisible(true) in
        // showDialog block until a button hides it.
        super(frame, true);
        
        // Only the system list is required; a null user or shown list just leaves out its section
        // in initListView.
        if (systemItems == null) {
            throw new NullPointerException("items");
        }
        
        setName(DIALOG_NAME);
        setTitle(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.properties.CustomizePropertiesDialog.Title"));
        final JPanel content = new JPanel(new BorderLayout());
        initListView(viewType, content, systemItems, userItems, resolutionItems);
        
        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        JButton defaultsButton = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.DefaultsButtonText"));
        okButton.setName(OK_BUTTON_NAME);
        cancelButton.setName(CANCEL_BUTTON_NAME);
        defaultsButton.setName(DEFAULTS_BUTTON_NAME);
        // Shared by the Defaults worker, which refills them, and the OK listener, which reads
        // them. Both start empty, so OK can tell whether a load has put any system items there
        // yet.
        final List<DefaultPropertyItem<?>> systemDefaultList = new ArrayList<DefaultPropertyItem<?>>();
        final List<UserPropertyItem> customDefaultList = new ArrayList<UserPropertyItem>();

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stored under the same key that showDialog restores from, so the size and
                // position chosen here are reused next time; Cancel does not store them.
                DialogUtilities.storeWindowState("CustomizePropertyiesDialog", CustomizePropertiesDialog.this);
                selectedOption = 0;
                
                // An empty system list means no load has filled it, so the model is left alone.
                // Toggles on the items first passed in were already applied to those objects when
                // they were clicked.
                if (!systemDefaultList.isEmpty()){
                    List<PropertyItem<?>> allItems = new ArrayList<PropertyItem<?>>();
                    allItems.addAll(systemDefaultList);
                    allItems.addAll(customDefaultList);
                    // The model gets the loaded system items followed by the user items, and
                    // updatedEnabledProperties is called only after they are set.
                    propertyModel.setPropertyItems(allItems);
                    propertyModel.updatedEnabledProperties();
                }
                
                setVisible(false);
            }
        });
        
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        defaultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // display loading message
                setLoadingPanel(content);

                // construct() collects and adjusts the items, and finished() rebuilds the view
                // afterwards, so the loading panel stays visible until the new lists are ready.
                new AvidSwingWorker(AvPropertyModel.PROPERTYMODEL_QUEUE_ID) {
                    private final List<DefaultPropertyItem<?>> loadedSystemList = new ArrayList<DefaultPropertyItem<?>>();
                    private final List<UserPropertyItem> loadedCustomList = new ArrayList<UserPropertyItem>();

                    public Object construct() throws Exception {
                        // The configured layout selects the persist keys for the system defaults;
                        // the keys for the user defaults do not depend on it.
                        PropertyLayout layout = PropertyLayoutFactory.getConfiguredPropertyLayout(project);
                        List<String> defaultContentUserProperties = AvPropertyModel.getDefaultProperties(project, AvPropertyModel.getPersistKeyDefaultCustomContentView());
                        List<String> defaultContentSystemProperties = AvPropertyModel.getDefaultProperties(project, AvPropertyModel.getPersistKeyDefaultContentView(layout));
                        List<String> defaultInspectorUserProperties = AvPropertyModel.getDefaultProperties(project, AvPropertyModel.getPersistKeyDefaultCustomInspectorView());
                        List<String> defaultInspectorSystemProperties = AvPropertyModel.getDefaultProperties(project, AvPropertyModel.getPersistKeyDefaultInspectorView(layout));

                        // The items are collected in the worker's own lists; the lists read by OK
                        // are replaced on the event thread in finished(), so they stay empty
                        // until the first load.

                        // system fields
                        List<DefaultPropertyItem<?>> completeSystemList = AvPropertyModel.getSystemProperties(project, true);
                        // Only items that are enabled at load time are kept, and a disabled item
                        // is left out of the reloaded list entirely. A kept item is then enabled
                        // or disabled by the defaults. For example, with a persisted inspector
                        // list of a and b, item a stays enabled and item c is disabled.
                        for (DefaultPropertyItem item : completeSystemList) {
                            if (item.isEnabled()) {
                                loadedSystemList.add(item);

                                // apply default settings
                                if (viewType == ViewType.OBJECT_INSPECTOR) {
                                    // An empty persisted list falls back to the item's own
                                    // isDefaultInspectorView flag; otherwise the item is enabled
                                    // only if its identifier is in the list.
                                    Boolean defaultEnabled = (defaultInspectorSystemProperties.isEmpty() ? item.isDefaultInspectorView()
                                            : defaultInspectorSystemProperties.contains(item.getAttributeInfo().getIdentifier()));

                                    if (defaultEnabled) item.setEnabled(true); else item.setEnabled(false);
                                } else if (viewType == ViewType.LIST_VIEW) {
                                    // Same rule as above, but using the content-view list and the
                                    // item's isDefaultContentView flag.
                                    Boolean defaultEnabled = (defaultContentSystemProperties.isEmpty() ? item.isDefaultContentView()
                                            : defaultContentSystemProperties.contains(item.getAttributeInfo().getIdentifier()));

                                    if (defaultEnabled) item.setEnabled(true); else item.setEnabled(false);
                                }
                            }
                        }

                        // custom fields
                        List<UserPropertyItem> completeCustomList = AvPropertyModel.getUserProperties(project, false, true);
                        // Mirrors the system loop, applying the user-property default lists to the
                        // user items.
                        for (UserPropertyItem item : completeCustomList) {
                            if (item.isEnabled()) {
                                loadedCustomList.add(item);

                                // apply default settings
                                if (viewType == ViewType.OBJECT_INSPECTOR) {
                                    // An empty persisted user list falls back to the item's
                                    // isDefaultInspectorView flag; otherwise membership by
                                    // identifier decides.
                                    Boolean defaultEnabled = (defaultInspectorUserProperties.isEmpty() ? item.isDefaultInspectorView()
                                            : defaultInspectorUserProperties.contains(item.getAttributeInfo().getIdentifier()));

                                    if (defaultEnabled) item.setEnabled(true); else item.setEnabled(false);
                                } else if (viewType == ViewType.LIST_VIEW) {
                                    // Content-view counterpart of the rule above, using the user
                                    // content defaults and isDefaultContentView.
                                    Boolean defaultEnabled = (defaultContentUserProperties.isEmpty() ? item.isDefaultContentView()
                                            : defaultContentUserProperties.contains(item.getAttributeInfo().getIdentifier()));

                                    if (defaultEnabled) item.setEnabled(true); else item.setEnabled(false);
                                }
                            }
                        }

                        return null;
                    }

                    public void finished() {
                        // Refills the shared lists with clear and addAll rather than replacing
                        // them, because the OK listener holds these same list objects.
                        content.removeAll();
                        systemDefaultList.clear();
                        systemDefaultList.addAll(loadedSystemList);
                        customDefaultList.clear();
                        customDefaultList.addAll(loadedCustomList);
                        // The rebuilt view shows the loaded items, not the ones passed to the
                        // constructor; the shown section is rebuilt from the same resolution
                        // items.
                        initListView(viewType, content, systemDefaultList, customDefaultList, resolutionItems);
                        // The components change after the dialog is already laid out, so layout
                        // must be redone and the dialog repainted before the new lists appear.
                        content.invalidate();
                        ((JComponent) getContentPane()).revalidate();
                        CustomizePropertiesDialog.this.repaint();
                    }
                }.start();
            }
        });

        JPanel panel = new JPanel(new VerticalFlowLayout(4));
        panel.setName(PANEL_NAME);
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // An unbounded maximum size lets the layout widen each button past its preferred size.
        okButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.add(okButton);
        cancelButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.add(cancelButton);
        defaultsButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.add(defaultsButton);
        
        if (viewType == ViewType.OBJECT_INSPECTOR_FILE_MODE) {
            // defaults are not offered in file mode
            defaultsButton.setEnabled(false);
        }

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        contentPanel.add(content);
        // The lists take the centre of the content pane and the button column sits on its east
        // side.
        getContentPane().add(contentPanel);
        getContentPane().add(panel, BorderLayout.EAST);
    }
    
    private void setLoadingPanel(JPanel content) {
        // Drops the current lists so that only the loading label shows until the worker's
        // finished() replaces it.
        content.removeAll();

        JPanel panel = new JPanel();
        JLabel loadingLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.message.loading"));
        loadingLabel.setName(LOADING_LABEL_NAME);
        panel.add(loadingLabel);
        content.add(panel);
        // Same relayout steps as in finished(), needed because the panel is already on screen.
        content.invalidate();
        ((JComponent) getContentPane()).revalidate();
        repaint();
    }

    private void initListView(ViewType viewType, final JPanel content, List systemItems, List userItems, List resolutionItems) {
        // Stacks one section per non-null list in a single column. With gridy RELATIVE each added
        // component goes to the next row, and weightx with horizontal fill stretches every section
        // to the panel width.
        final JPanel scrollerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        if(systemItems != null) {
            // System properties are editable except in file mode; the user section is always
            // editable and the shown section never is.
            JComponent panel = createPreviewComponent(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.properties.CustomizePropertiesDialog.panel.system"),
                    createTableModel(systemItems), viewType != ViewType.OBJECT_INSPECTOR_FILE_MODE);
            scrollerPanel.add(panel, gc);
        }
        if(userItems != null) {
            JComponent panel = createPreviewComponent(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.properties.CustomizePropertiesDialog.panel.user"),
                    createTableModel(userItems), true);
            scrollerPanel.add(panel, gc);
        }
        if(resolutionItems != null) {
            JComponent panel = createPreviewComponent(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.properties.CustomizePropertiesDialog.panel.shown"),
                    createTableModel(resolutionItems), false);
            scrollerPanel.add(panel, gc);
        }
        // The filler row takes all the spare height, so the sections stay packed at the top
        // instead of spreading out when the dialog is taller than they are.
        gc.weighty = 1;
        scrollerPanel.add(new JPanel(), gc);
        JScrollPane scroller = new NXNScrollPane(scrollerPanel);
        // Each arrow or wheel step scrolls 50 pixels.
        scroller.getVerticalScrollBar().setUnitIncrement(50);

        content.add(scroller);
    }
    
    /**
     * Show this modal dialog box and return the option selected by the user.
     */
    public int showDialog(Component parent) throws HeadlessException {
        setResizable(true);
        // Passes a 300 by 500 dimension and uses the same key that the OK listener stores to.
        DialogUtilities.restoreWindowState("CustomizePropertyiesDialog", this, new Dimension(300, 500));
        // Blocks here because the dialog is modal; once it returns, the dialog has been hidden and
        // selectedOption holds the result.
        setVisible(true);
        return selectedOption;
    }
    
    /**
     * Creates a preview component 
     * @param title title to show on the component
     * @param tableModel model that contains the data
     * @param enabled whether the check boxes can be edited
     * @return section panel containing the preview
     */
    private JComponent createPreviewComponent(String title, TableModel tableModel, boolean enabled) {
        JPreview preview = new JPreview();
        
        // The bean property names displayName and enabled, which are given to the check-box
        // renderer.
        final BeanPropertyHelper nameBean = new BeanPropertyHelper("displayName");
        final BeanPropertyHelper stateBean = new BeanPropertyHelper("enabled");
        
        // A non-empty model gets check boxes. An empty one instead gets a single text row and a
        // plain label renderer.
        if (tableModel.getRowCount() > 0) {
            BeanPreviewCheckBoxCellRenderer cellRenderer = new BeanPreviewCheckBoxCellRenderer(nameBean, stateBean);
            preview.setCellRenderer(cellRenderer);
            // A disabled renderer blocks toggling by mouse and by the space key. The renderer
            // takes its enabled state from the preview each time a cell is drawn, so the preview
            // is disabled too.
            if (!enabled) {
                // Reached only for the read-only sections, that is, the shown section and the
                // system section in file mode.
                cellRenderer.setEnabled(enabled);
                preview.setEnabled(enabled);
            }
        } else {
            ((DefaultTableModel)tableModel).addRow(new String[] {GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.noItems")});
            // plain label renderer for the "no items" row
            PreviewCellRenderer cellRenderer = new PreviewCellRenderer() {
                JLabel label = new JLabel();
                public Component getPreviewCellRendererComponent(JPreview preview, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // Concatenating with an empty string turns a null value into the text null
                    // instead of throwing.
                    label.setText(value + "");
                    return label;
                }
            };
            preview.setCellRenderer(cellRenderer);
        }

        // Both handlers are added to every section, including read-only and empty ones; they check
        // the renderer and the value type themselves before toggling anything.
        preview.addMouseListener(new EditMouseHandler());
        preview.registerKeyboardAction(new ToggleStateAction(preview), KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), JComponent.WHEN_FOCUSED);
        preview.setCellInsets(new Insets(0, 0, 0, 0));
        preview.setLayoutOrientation(JPreview.VERTICAL);
        preview.setModel(tableModel);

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
     * Create a table model for the list of items passed in.
     * @param items Items that reside in the model
     * @return table model for the list of items passed in
     */
    private TableModel createTableModel(List items) {
        // Creates one column and one row per item, then puts each item into column 0 in list
        // order, so three items fill rows 0 to 2. An element that is not a PropertyItem throws
        // ClassCastException at the cast.
        TableModel model = new DefaultTableModel(items.size(), 1);
        Iterator itr = items.iterator();
        int idx = 0;
        while (itr.hasNext()) {
            PropertyItem item = (PropertyItem)itr.next();
            model.setValueAt(item, idx++, 0);
        }
        return model;
    }

    /**
     * Action for the space key on the list to toggle the state of a property.
     */
    class ToggleStateAction extends AbstractAction {
        /**
         * The preview whose selection and model this action reads; each preview registers its own
         * instance.
         */
        private JPreview list; 

        /**
         * Constructor.
         * @param list preview list on which the event occurred
         */
        public ToggleStateAction(JPreview list) {
            this.list = list;
        }
        /**
         * Sets the state of the property item to the opposite of what it currently is.
         */
        public void actionPerformed(ActionEvent e) {
            // Every selected row is handled, so a multiple selection is toggled in one key press.
            int[] indices = list.getSelectedIndices();
            PreviewCellRenderer renderer = list.getCellRenderer();
            // Does nothing when the renderer is a disabled check-box renderer. Any other renderer,
            // such as the no-items label, passes this test, but its String row is skipped below.
            if (indices != null && !(renderer instanceof BeanPreviewCheckBoxCellRenderer && !((BeanPreviewCheckBoxCellRenderer) renderer).isEnabled())) {
                Boolean state = null;
                Rectangle bounds = new Rectangle();
                for (int i = 0; i < indices.length; i++) {
                    Object obj = list.getModel().getValueAt(indices[i], 0);
                    if (obj instanceof DefaultPropertyItem) {
                        DefaultPropertyItem item = (DefaultPropertyItem)obj;
                        // in a mulitple selection all selected states are made the same in the state of the
                        // first that is selection
                        if (state == null) {
                            // Example: rows 2 and 5 are selected, row 2 is enabled and row 5 is
                            // disabled. The state becomes false from row 2, so both rows end up
                            // disabled.
                            state = !item.isEnabled();
                        }
                        item.setEnabled(state);
                        // The rectangle starts empty at the origin, so the union also reaches the
                        // top-left corner and the repaint can cover more than the toggled cells.
                        bounds.add(list.getCellBounds(indices[i]));
                    }
                }
                // repaint the updated cells
                list.repaint(bounds);
            }
        }
    }
    
    /**
     * Mouse Handler that edits the selected cell. 
     */
    class EditMouseHandler extends MouseAdapter {
        /**
         * Toggles the state of the property item when the check box of an
         * enabled renderer is hit.
         * @param e mouse event to toggle a property state
         */
        public void mouseReleased(MouseEvent e) {
            Point location = e.getPoint();
            JPreview preview = (JPreview)e.getSource();
            // An index of -1 is treated as no cell under the pointer, and the release is ignored.
            int index = preview.getIndexForPoint(location);
            if (index > -1) {
                Rectangle bounds = preview.getCellBounds(index);
                // Converts the point into coordinates relative to the cell before passing it to
                // isStateBoxAt. A release at y 130 in a cell that starts at y 120 tests y 10.
                location.x = location.x - bounds.x;
                location.y = location.y - bounds.y;
                PreviewCellRenderer renderer = preview.getCellRenderer();
                if (renderer instanceof BeanPreviewCheckBoxCellRenderer) {
                    BeanPreviewCheckBoxCellRenderer checkBoxRenderer = (BeanPreviewCheckBoxCellRenderer)preview.getCellRenderer();
                    if (checkBoxRenderer.isStateBoxAt(location)) {
                        // A disabled renderer marks a read-only section, so a click on its box
                        // changes nothing.
                        if (checkBoxRenderer.isEnabled()){
                            Object obj = preview.getModel().getValueAt(index, 0);
                            if (obj instanceof DefaultPropertyItem) {
                                DefaultPropertyItem item = (DefaultPropertyItem)obj;
                                item.setEnabled(!item.isEnabled());
                                // Only this cell is repainted, since only its item changed.
                                preview.repaint(bounds);
                            }
                        }
                    }
                }
            }
        }
    }
}
