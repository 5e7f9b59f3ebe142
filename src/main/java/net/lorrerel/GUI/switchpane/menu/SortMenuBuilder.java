package net.lorrerel.GUI.switchpane.menu;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.switchpane.GroupedTableView;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ViewType;

/**
 * The "sort by" menu of a node switch pane: one entry per column of its table view; choosing a
 * column sorts the nodes by it, choosing the sorted column again reverses the order. The menu
 * button shows the name of the sorted column.
 */
public class SortMenuBuilder extends DynamicPopupBuilder {

    private final NodeSwitchPane switchPane;

    private MenuCreator rootMenu;

    public SortMenuBuilder(NodeSwitchPane switchPane) {
        // The pane is required from the start, because createMenu and every SortAction read it.
        if (switchPane == null)
            throw new NullPointerException("switchPane");
        this.switchPane = switchPane;
        // the menu is read from the table's column model, so it is built on the event thread
        setShowPopImmediately(true);
    }

    public DynamicPopupBuilder createMenu() {
        rootMenu = new MenuCreator();
        // All entries go into one section.
        SectionId section = SectionId.valueOf("section");
        // The table view must be a GroupedTableView; the entries follow the column model's present
        // order.
        TableColumnModel columns = ((GroupedTableView) switchPane.getView(ViewType.TABLE_VIEW)).getTable().getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            Object header = column.getHeaderValue();
            // A null or blank header falls back to the identifier; a null identifier shows as
            // "null".
            String name = header != null && header.toString().trim().length() > 0 ? header.toString()
                    : String.valueOf(column.getIdentifier());
            // The model index, not the view position, is kept, so the entry still sorts the right
            // column after columns are moved.
            rootMenu.append(section, new SortAction(name, column.getModelIndex()));
        }
        return this;
    }

    public MenuCreator getPopupMenu(InputEvent event) {
        // createMenu must have run before the popup is asked for.
        if (rootMenu == null)
            throw new NullPointerException("rootMenu");
        return rootMenu;
    }

    /**
     * Shows the name of the sorted column ("sort.name" of the switch pane) on the menu button.
     */
    public PropertyChangeListener getNameListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Other properties are ignored; the new value of "sort.name" must be a String or
                // null.
                if ("sort.name".equals(evt.getPropertyName()))
                    setName((String) evt.getNewValue());
            }
        };
    }

    private final class SortAction extends AbstractGUIAction {

        private final int modelColumn;

        SortAction(String name, int modelColumn) {
            super(false);
            setName(name);
            setEnabled(true);
            this.modelColumn = modelColumn;
        }

        public void actionPerformed(ActionEvent e) {
            GroupableTableModel model = switchPane.getModel();
            int[] sorted = model.getSortedColumns();
            // Reversal applies only when this column is the sole sorted column; a multi-column
            // sort is replaced below.
            if (sorted != null && sorted.length == 1 && sorted[0] == modelColumn) {
                model.setSortOrder(modelColumn, !model.getSortOrder(modelColumn));
            }
            else {
                model.setSortedColumns(new int[] { modelColumn });
                // A newly chosen column always starts with sort order false; choosing it again
                // flips that.
                model.setSortOrder(modelColumn, false);
            }
        }
    }
}
