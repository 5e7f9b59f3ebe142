/*
 * Shows the categories configured for a project node and lets the user remove them or add new
 * ones. Construction goes through setProject, which clears the panel, shows a centred loading or
 * no-project label and starts a PropertyLoaderThread that reads the categories through
 * CategoryUtil. When that worker finishes for the still-current node, it builds a
 * CategoryTableModel and swaps the label for a one-column table with a remove button and a text
 * field with an add button. Both buttons change the model directly, and getCategories reads the
 * list back from it, so it can only be called once loading has finished.
 */
package com.dratetro.workgroup.gui.categories;

import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CloseWindowAction;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.table.TableBackgroundPainter;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.DbNode;

public class ConfigureCategoriesPanel extends JPanel
{
    /**
     * Key under which CategoryTable stores the close-window action in its action map;
     * setNonEditingEscapeAction also checks it to see whether that binding already exists.
     */
    private static final String ESCAPE_ACTION_KEY = "escape.action.key";

    private JButton removeButton;

    private JButton addButton;

    private JTable categoryTable;

    private JTextField textField;

    /**
     * Null until the loader finishes for the current project, and reset to null by setProject;
     * initContentPanel treats null as the signal to show the loading label.
     */
    private CategoryTableModel tableModel;

    /**
     * Holds the centred label shown before the table exists; updateContentPanel removes it before
     * adding the real content.
     */
    private JPanel loadingMessagePanel;

    /**
     * The node most recently passed to setProject; PropertyLoaderThread.finished compares its own
     * node against this to drop results for a project that is no longer shown.
     */
    private DbNode projectNode;

    private SizedButtonFactory sizedButtonFactory = new SizedButtonFactory();

    /**
     * initializes the panel and starts loading the categories of the given project.
     * @param node the project node, or null if no project is selected
     */
    public ConfigureCategoriesPanel(DbNode node)
    {
        this.projectNode = node;
        setProject(node);
    }

    SizedButtonFactory getSizedButtonFactory()
    {
        return sizedButtonFactory;
    }

    /**
     * shows the loading (or no project) message as long as no table model is present.
     */
    protected void initContentPanel()
    {
        // Once a model exists the label must not come back; finished sets the model before calling
        // this, so after its removeAll the label is not re-added and updateContentPanel sets up
        // the layout itself.
        if (tableModel != null)
        {
            return;
        }
        setLayout(new BorderLayout());
        // display loading message
        loadingMessagePanel = new JPanel(new BorderLayout());
        // With a node the user sees the loading text until the worker replaces it; with null no
        // worker starts, so the no-project text stays.
        String labelText = projectNode != null ? GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.loadingMessage") : GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.noProject");
        JLabel label = new JLabel(labelText);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        loadingMessagePanel.add(label, BorderLayout.CENTER);
        add(loadingMessagePanel, BorderLayout.CENTER);
    }

    public void setProject(DbNode node)
    {
        projectNode = node;
        // Dropping the old model makes initContentPanel show the label again instead of the
        // previous project's categories.
        if (tableModel != null)
        {
            tableModel = null;
        }
        removeAll();
        initContentPanel();
        if (node != null)
        {
            // Each call starts a new worker. If setProject(A) is followed by setProject(B) before
            // A has loaded, A's finished sees projectNode == B and returns, so only B's categories
            // appear.
            new PropertyLoaderThread(node).start();
        }
    }

    private void updateContentPanel()
    {
        JPanel contentPanel = this;
        // By the time finished calls this, removeAll has already detached the label; removing a
        // component that is not a child leaves an AWT container unchanged.
        if (loadingMessagePanel != null)
        {
            contentPanel.remove(loadingMessagePanel);
        }
        contentPanel.setLayout(new BorderLayout());
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setOpaque(false);
        listPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        listPanel.add(createListPanel(), BorderLayout.CENTER);
        contentPanel.add(listPanel, BorderLayout.CENTER);

        JPanel addingPanel = new JPanel(new BorderLayout());
        addingPanel.setOpaque(false);
        addingPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        addingPanel.add(createAddingPanel(), BorderLayout.CENTER);
        contentPanel.add(addingPanel, BorderLayout.SOUTH);
        // Children are swapped after the panel may already be showing, so layout must be
        // recomputed.
        contentPanel.revalidate();
    }

    private JPanel createListPanel()
    {
        JPanel listPanel = new JPanel(new GridBagLayout());
        listPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.title.table")));
        listPanel.setOpaque(false);
        // createTable passes tableModel to the table, so this must only run after the loader has
        // set it.
        categoryTable = createTable();
        NXNScrollPane scrollPane = new NXNScrollPane(categoryTable);
        TableBackgroundPainter.assign(scrollPane, categoryTable);

        removeButton = sizedButtonFactory.createButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.remove"));
        removeButton.setToolTipText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.remove.tooltip"));
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = categoryTable.getSelectedRow();
                // getSelectedRow gives -1 when nothing is selected; the check keeps that from
                // reaching the model.
                if (row >= 0)
                {
                    tableModel.remove(row);
                }
            }
        });
        // Starts disabled; CategorySelectionListener enables it once a row is selected.
        removeButton.setEnabled(false);

        // The scroll pane in cell (0,0) takes all spare width and height, while the button in
        // (1,0) keeps its own size, pinned to the top left.
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5, 5, 5, 5);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        listPanel.add(scrollPane, gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTHWEST;
        listPanel.add(removeButton, gc);
        return listPanel;
    }

    private JPanel createAddingPanel()
    {
        JPanel addingPanel = new JPanel(new GridBagLayout());
        addingPanel.setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.title.add")));
        addingPanel.setOpaque(false);
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5, 5, 5, 5);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;

        textField = new JTextField();
        addingPanel.add(textField, gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        addButton = sizedButtonFactory.createButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.add"));
        addButton.setToolTipText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.ConfigureCategoriesPanel.button.add.tooltip"));
        // Stays disabled until the text field holds non-blank text; the document listener below
        // keeps it in step.
        addButton.setEnabled(false);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String newCategories = textField.getText();
                // The whole text goes through CategoryUtil.asList and the resulting list is added
                // to the model in one call; clearing the field afterwards disables the button
                // again through the document listener.
                tableModel.add(CategoryUtil.asList(newCategories));
                textField.setText("");
            }
        });
        addingPanel.add(addButton, gc);

        textField.addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    // doClick does nothing while the button is disabled, so Enter on blank text
                    // adds nothing; consuming the event keeps Enter from being handled further.
                    addButton.doClick();
                    e.consume();
                }
            }

            public void keyReleased(KeyEvent e)
            {
            }

            public void keyTyped(KeyEvent e)
            {
            }
        });

        textField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                // trim means text such as "   " leaves the button disabled; all three callbacks
                // apply the same test so every kind of edit updates it.
                addButton.setEnabled((textField.getText().trim().length() > 0));
            }

            public void insertUpdate(DocumentEvent e)
            {
                addButton.setEnabled((textField.getText().trim().length() > 0));
            }

            public void removeUpdate(DocumentEvent e)
            {
                addButton.setEnabled((textField.getText().trim().length() > 0));
            }
        });
        return addingPanel;
    }

    private JTable createTable()
    {
        // editCellAt in CategoryTable refuses every edit until setEditable(true) is called, so the
        // editor set below only takes effect after that.
        CategoryTable table = new CategoryTable(tableModel);
        table.setTableHeader(null);
        // Single selection matches the remove button, which acts on getSelectedRow only.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new CategorySelectionListener());
        // Three extra pixels per row give the bordered editor room inside a cell.
        table.setRowHeight(table.getRowHeight() + 3);

        DefaultCellEditor editor = new CategoryCellEditor(new JTextField(), table);
        // CategoryCellEditor.isCellEditable compares a mouse event's click count against this
        // value, so a single click only selects a row.
        editor.setClickCountToStart(2);
        ((JComponent) editor.getComponent()).setBorder(new JComboBox().getBorder());
        table.getColumnModel().getColumn(0).setCellEditor(editor);
        table.getColumnModel().getColumn(0).setCellRenderer(new CategorieCellRenderer());
        return table;
    }

    /**
     * Reads from the loaded model, so it needs the loader to have finished for the current
     * project.
     */
    public List getCategories()
    {
        return tableModel.getCategories();
    }

    /**
     * Text-field editor for the category column: mouse events start editing only at the configured
     * click count, other events start it immediately, and ending or cancelling an edit asks the
     * table to bind its close-window action.
     */
    private static class CategoryCellEditor extends DefaultCellEditor
    {
        private CategoryTable parent;

        CategoryCellEditor(JTextField textField, CategoryTable parent)
        {
            super(textField);
            this.parent = parent;
        }

        public boolean isCellEditable(EventObject anEvent)
        {
            if (anEvent instanceof MouseEvent)
            {
                return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
            }
            return true;
        }

        public boolean stopCellEditing()
        {
            parent.setNonEditingEscapeAction(true);
            // The returned flag tells JTable whether the edited value was accepted and the edit
            // ended.
            return super.stopCellEditing();
        }

        public void cancelCellEditing()
        {
            parent.setNonEditingEscapeAction(true);
            super.cancelCellEditing();
        }

    }

    /**
     * Renders each category as plain text using the table's own colours, and asks the table to
     * bind its close-window action each time a cell is painted.
     */
    private static class CategorieCellRenderer extends DefaultTableCellRenderer
    {
        CategorieCellRenderer()
        {
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ((CategoryTable) table).setNonEditingEscapeAction(true);
            // The same renderer component paints every cell, so both branches set colours
            // explicitly to stop one row's colours leaking into the next.
            if (isSelected)
            {
                comp.setBackground(table.getSelectionBackground());
                comp.setForeground(table.getSelectionForeground());
            } else
            {
                comp.setBackground(table.getBackground());
                comp.setForeground(table.getForeground());
            }
            return comp;
        }
    }

    private class CategorySelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Skips the intermediate events fired while a selection is being dragged; only the
            // final state updates the button.
            if (e.getValueIsAdjusting())
            {
                return;
            }
            ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
            removeButton.setEnabled(!selectionModel.isSelectionEmpty());
        }
    }

    private static class CategoryTable extends JTable
    {
        /**
         * Gate checked by editCellAt; false until setEditable(true).
         */
        boolean editable = false;

        public CategoryTable(TableModel model)
        {
            super(model);
            setNonEditingEscapeAction(true);
        }

        public void setNonEditingEscapeAction(boolean enabled)
        {
            // Binds ESC and the close window accelerator to the close window action.
            if (getActionMap().get(ESCAPE_ACTION_KEY) != null) return; //Escape key initialised
            // Returns early once an action is stored under the key. Otherwise it stores the
            // close-window action, or null when not enabled, and maps both the look-and-feel close
            // accelerator and plain ESC to that key.
            getActionMap().put(ESCAPE_ACTION_KEY, enabled ? ActionManager.getActionFactory().getAction(CloseWindowAction.class) : null);
            getInputMap().put((KeyStroke) UIManager.get("CloseWindowAction.acceleratorKey"), ESCAPE_ACTION_KEY);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION_KEY);
        }

        public void setEditable(boolean editable)
        {
            this.editable = editable;
            if (!editable)
            {
                // removeEditor drops a running edit without storing the typed value in the model.
                removeEditor();
            }
        }

        public boolean isEditable()
        {
            return editable;
        }

        public boolean editCellAt(int row, int column, EventObject e)
        {
            if (!editable)
            {
                return false;
            }
            // super returns false when the model or the editor refuses, e.g. a single click with a
            // click count to start of 2.
            boolean ret = super.editCellAt(row, column, e);
            if (!ret)
            {
                return false;
            }
            setNonEditingEscapeAction(false);
            Component c = getEditorComponent();
            // Moves focus into the editor's text field so typing goes straight into the edit.
            c.requestFocus();
            return true;
        }
    }

    /**
     * Loads the configured categories for one node: construct calls CategoryUtil and finished uses
     * its result through get() to build the table.
     */
    private class PropertyLoaderThread extends AvidSwingWorker
    {
        private final DbNode node;

        PropertyLoaderThread(DbNode node)
        {
            this.node = node;
        }

        public Object construct() throws Exception
        {
            return CategoryUtil.getConfiguredCategories(node);
        }

        public void finished()
        {
            // Identity check against the node that is current now; results for a replaced project
            // are thrown away.
            if (node != projectNode)
            {
                return;
            }
            List catList = (List) get();
            if (catList == null)
            {
                // A null result is treated as no categories, so an empty table is shown rather
                // than the loading label.
                catList = Collections.EMPTY_LIST;
            }
            // The model has to exist before the rebuild, because initContentPanel then skips the
            // label and createTable passes the model to the table.
            tableModel = new CategoryTableModel(catList);
            removeAll();
            initContentPanel();
            updateContentPanel();
        }
    }
}
