/*
 * Adapts any ListModel into a ComboBoxModel by delegating size and elements to it while keeping
 * the selection itself. An EventForwarder registered in the constructor re-fires the wrapped
 * model's change events, and selects the first element when items arrive while nothing is
 * selected.
 */
package net.lorrerel.GUI.combobox;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class WrapperComboBoxModel extends AbstractListModel implements
        ComboBoxModel
{
    private ListModel model;
    private Object selectedItem;

    public WrapperComboBoxModel(ListModel model)
    {
        super();

        if (model == null)
        {
            throw new NullPointerException("model");
        }

        this.model = model;
        model.addListDataListener(new EventForwarder());

        // Called from the constructor after model is assigned, so an override can already use
        // getListModel.
        selectedItem = initSelection();
    }

    protected ListModel getListModel()
    {
        return model;
    }

    /**
     * Starts on the first element, or null for an empty list.
     */
    protected Object initSelection()
    {
        if (model.getSize() > 0)
        {
            return model.getElementAt(0);
        }
        else
        {
            return null;
        }
    }

    public Object getElementAt(int index)
    {
        return model.getElementAt(index);
    }

    public int getSize()
    {
        return model.getSize();
    }

    public Object getSelectedItem()
    {
        return selectedItem;
    }

    public void setSelectedItem(Object selectedItem)
    {
        // Only a real change, judged by equals or by null versus non-null, updates the selection
        // and fires; the -1,-1 range reports a selection change rather than edits to elements.
        if ((this.selectedItem != null && !this.selectedItem.equals(selectedItem)) ||
            (this.selectedItem == null && selectedItem != null))
        {
            this.selectedItem = selectedItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    class EventForwarder implements ListDataListener
    {
        public void contentsChanged(ListDataEvent e)
        {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }

        public void intervalAdded(ListDataEvent e)
        {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());

            // Picks the first element after items are added to a list that had no selection.
            if (selectedItem == null && getSize() > 0)
            {
                setSelectedItem(getElementAt(0));
            }
        }

        public void intervalRemoved(ListDataEvent e)
        {
            // The selection is kept even when the removed range contained it.
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

    }

}
