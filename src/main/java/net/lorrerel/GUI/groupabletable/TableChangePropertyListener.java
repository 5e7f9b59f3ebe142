/*
 * Keeps one TableModelListener attached to whichever TableModel a component currently holds by
 * reacting to its "model" property changes. Install it as a PropertyChangeListener on the table
 * before models are swapped.
 */
package net.lorrerel.GUI.groupabletable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableChangePropertyListener implements PropertyChangeListener {

    private TableModelListener listener;

    public TableChangePropertyListener(TableModelListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        this.listener = listener;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        Object oldValue = evt.getOldValue();
        Object newValue = evt.getNewValue();

        // Property changes other than "model" are ignored.
        if (name.equals("model")) {
            // Both the old and the new value must be TableModels, or an AssertionError is thrown
            // before any listener is moved.
            checkIfTableModel(oldValue);
            checkIfTableModel(newValue);

            // The listener is removed from the old model before it is added to the new one, so it
            // ends up on only the current model.
            if (oldValue != null) {
                ((TableModel) oldValue).removeTableModelListener(listener);
            }

            if (newValue != null) {
                ((TableModel) newValue).addTableModelListener(listener);
            }
        }
    }

    private void checkIfTableModel(Object obj) {
        if (!(obj instanceof TableModel)) {
            // This is thrown directly, so it happens even when assertions are disabled.
            throw new AssertionError("Cannot handle property change 'Model' because given value is not a TableModel.");
        }
    }
}
