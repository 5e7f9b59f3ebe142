/*
 * Holds an ordered list of argument entries for a combo box and tells Swing list listeners about
 * each addition, removal or reorder. Entries are copied in at construction and then changed only
 * through addValue, addValueAt, sort and clear, each of which fires the matching event. The search
 * type travels with the list and defaults to STRING; reload is a hook that does nothing here and
 * is overridden by the asynchronous variant.
 */
package net.lorrerel.GUI.search.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import net.lorrerel.GUI.search.model.PropertySearchType;

public class ArgumentListModel extends AbstractListModel {

    /**
     * Own copy of the initial entries, so later changes to the caller's list or array do not reach
     * this model.
     */
    private List data;
    private PropertySearchType type = PropertySearchType.STRING;

    public ArgumentListModel() {
        this((List)null);
    }

    public List getValues() {
        // A read-only view over the live list, so it reflects later additions and clears.
        return Collections.unmodifiableList(data);
    }

    /**
     * Constructs a new <code>ArgumentListModel</code> with <code>values</code> as initial content.
     * @param values
     */
    public ArgumentListModel(ArgumentListElement[] values) {
        this(Arrays.asList(values));
    }

    /**
     *
     * @param values
     * @see #ArgumentListModel(ArgumentListElement[])
     */
    public ArgumentListModel(List values) {
        if (values == null) {
            data = new ArrayList();
        } else {
            data = new ArrayList(values);
        }
    }

    public void setSearchType(PropertySearchType type) {
        if (type == null) {
            // Null falls back to STRING, so getSearchType never returns null.
            type = PropertySearchType.STRING;
        }
        this.type = type;
    }

    public PropertySearchType getSearchType() {
        return type;
    }


    public void sort() {
        // Natural order needs Comparable entries; for ArgumentListElement that is display name
        // ignoring case.
        Collections.sort(data);
        fireContentsChanged(this, 0, data.size());
    }

    public void sort(Comparator comparator) {
        Collections.sort(data, comparator);
        fireContentsChanged(this, 0, data.size());
    }

    public ArgumentListElement getElement(int index) {
        return (ArgumentListElement) getElementAt(index);
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public int getSize() {
        return data.size();
    }

    public void addValue(ArgumentListElement value) {
        addValueAt(getSize(), value);
    }

    public void addValueAt(int index, ArgumentListElement value) {
        data.add(index, value);
        // Adding at getSize appends: with three entries, addValue inserts at index 3 and fires an
        // added interval of 3 to 3.
        fireIntervalAdded(this, index, index);
    }

    /**
     * Returns <code>WrapperComboBoxModel</code> for this list model.
     *
     * @return ComboBoxModel
     * @see WrapperComboBoxModel
     */
    public ComboBoxModel createWrapperComboBoxModel() {
        return new WrapperComboBoxModel(this);
    }

    public void reload() {
    }

    protected final void clear() {
        int size = data.size();
        if (size > 0) {
            data.clear();
            // Fires only when something was removed, ending at the last removed index, so an empty
            // model sends no event.
            fireIntervalRemoved(this, 0, size - 1);
        }
    }


}
