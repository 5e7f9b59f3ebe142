/*
 * Keeps an ordered list of PropertyResult entries behind a Swing list, and fires the matching
 * ListDataEvent after each change so attached views repaint the right rows. Entries are found with
 * indexOf, and PropertyResult does not override equals, so update and remove only find the very
 * same instance that was added. Each PropertyResult wraps one non-null PropertyItem and carries
 * the value shown for it, an edit flag that can only be switched off, and a first-custom-property
 * marker.
 */
package com.dratetro.workgroup.gui.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JFormattedTextField;

import net.lorrerel.GUI.model.PropertyItem;

public class PropertyPanelModel extends AbstractListModel
{
    private List<PropertyResult> data;

    public PropertyPanelModel()
    {
        data = new ArrayList<PropertyResult>();
    }

    /**
     * Call after changing an entry's value or flags so its row repaints; an instance that is not
     * in the list is ignored and fires no event.
     */
    public void update(PropertyResult propertyResult)
    {
        final int pos = data.indexOf(propertyResult);
        if (pos > -1)
        {
            fireContentsChanged(this, pos, pos);
        }
    }

    /**
     * @param propertyResult
     * @return <code>true</code> if the component was removed
     */
    public boolean remove(PropertyResult propertyResult)
    {
        // Returns false and fires nothing when the instance is absent; otherwise it goes through
        // removeAt, so the removal event is fired in one place.
        final int pos = data.indexOf(propertyResult);
        if (pos > -1)
        {
            removeAt(pos);
            return true;
        }
        return false;
    }

    /**
     * The element is removed before the event is fired, so listeners already see the shorter list;
     * a position outside 0..size-1 throws from the list before any event.
     */
    public void removeAt(int pos)
    {
        data.remove(pos);
        fireIntervalRemoved(this, pos, pos);
    }

    public void add(PropertyResult prop)
    {
        insert(getSize(), prop);
    }

    /**
     * Appends the whole collection and fires one interval event, e.g. 3 existing rows plus 2 new
     * ones gives the range 3..4; an empty collection makes addAll return false, so no event with
     * an inverted range is fired.
     */
    public void add(Collection<PropertyResult> propResultCollection)
    {
        final int oldSize = getSize();
        if (data.addAll(oldSize, propResultCollection))
        {
            fireIntervalAdded(this, oldSize, oldSize + propResultCollection.size() - 1);
        }
    }

    /**
     * pos may range from 0 to getSize(); the new row and every later row shift down, and the
     * single-row interval event reports this.
     */
    public void insert(int pos, PropertyResult propertyResult)
    {
        data.add(pos, propertyResult);
        fireIntervalAdded(this, pos, pos);
    }

    /**
     * {@inheritDoc}
     */
    public Object getElementAt(int index)
    {
        return data.get(index);
    }
    
    /**
     * The cast holds because the add and insert methods only accept PropertyResult.
     */
    public PropertyResult getPropertyResult(int index)
    {
        return (PropertyResult)getElementAt(index);
    }

    /**
     * {@inheritDoc}
     */
    public int getSize()
    {
        return data.size();
    }

    /**
     * @return Iterator of all PropertyResults added to this model
     */
    public Iterator<PropertyResult> iterator()
    {
        return data.iterator();
    }

    public static PropertyResult createResult(PropertyItem<?> item)
    {
        return new PropertyResult(item);
    }

    public static class PropertyResult
    {
        private Object value;
        private PropertyItem<?> item;
        private boolean canEdit;
        private boolean isFirstCustomProperty;

        public PropertyResult(PropertyItem<?> item)
        {
            this.canEdit = true;
            // A null item is rejected up front because getName and getPropertyFormatter
            // dereference it.
            if (item == null)
            {
                throw new NullPointerException("item");
            }
            this.item = item;
        }

        public String getName()
        {
            return item.getDisplayName();
        }

        public void setValue(Object object)
        {
            this.value = object;
        }

        public Object getValue()
        {
            return value;
        }

        public boolean canEdit()
        {
            return canEdit;
        }

        public void setCanEdit(boolean canEdit)
        {
            // The flag is sticky: setCanEdit(false) followed by setCanEdit(true) still leaves
            // canEdit false.
            this.canEdit = this.canEdit && canEdit;
        }

        public boolean isFirstCustomProperty()
        {
            return isFirstCustomProperty;
        }

        public void setFirstCustomProperty(boolean firstCustomProperty)
        {
            isFirstCustomProperty = firstCustomProperty;
        }

        public PropertyItem<?> getPropertyItem()
        {
            return item;
        }

        public JFormattedTextField.AbstractFormatter getPropertyFormatter()
        {
            return item.getPropertyFormatter();
        }
    }
}
