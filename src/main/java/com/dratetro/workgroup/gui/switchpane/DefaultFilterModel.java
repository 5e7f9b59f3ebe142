/*
 * Keeps a combo-box model limited to FilterElement items. Adding, inserting and selecting reject
 * other types with ClassCastException, although the selection may be null. This lets the typed
 * getters cast safely for items that came in through these methods. setContent replaces all items,
 * and iterator() walks them by index.
 */
package com.dratetro.workgroup.gui.switchpane;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Default implementation of a {@linkplain FilterModel}.
 */
public class DefaultFilterModel extends DefaultComboBoxModel implements FilterModel{

    public FilterElement getSelectedFilter() {
        return (FilterElement)getSelectedItem();
    }
    
    public FilterElement getFilterAt(int index) {
        return (FilterElement)getElementAt(index);
    }

    public void addElement(Object anObject) {
        if (!(anObject instanceof FilterElement)){
            throw new ClassCastException("anObject must be a FilterElement");
        }
        super.addElement(anObject);
    }

    public void insertElementAt(Object anObject, int index) {
        if (!(anObject instanceof FilterElement)){
            throw new ClassCastException("anObject must be a FilterElement");
        }
        super.insertElementAt(anObject, index);
    }

    public void setSelectedItem(Object anObject) {
        if ( anObject != null &&  !(anObject instanceof FilterElement)){
            throw new ClassCastException("anObject must be a FilterElement");
        }
        super.setSelectedItem(anObject);
    }
    
    /**
     * The iterator checks the index against the live getSize(), so changes made during iteration
     * are seen rather than reported. remove() is unsupported.
     */
    public Iterator<FilterElement> iterator(){
        return new ElementItr();
    }

    private class ElementItr implements Iterator<FilterElement>{

        private int index;
        
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public FilterElement next() {
            FilterElement element = getFilterAt(index);
            index++;
            return element;
        }

        public boolean hasNext() {
            return index < getSize();
        }
        
    }
    
    /**
     * A null list throws NullPointerException. Null elements are caught only by the assert when
     * assertions are enabled. Otherwise addElement rejects a null element after the old content
     * was cleared and earlier elements were added. DefaultComboBoxModel selects the first element
     * added while the selection is empty, so the first filter ends up selected.
     */
    public void setContent(List<FilterElement> elements){
        if (elements == null){
            throw new NullPointerException("elements");
        }
        assert !elements.contains(null) : "elements list may not contain null elements.";

        removeAllElements();
        for (FilterElement element : elements) {
            addElement(element);
        }
    }
}
