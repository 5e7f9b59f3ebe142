package net.lorrerel.GUI.combobox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model whose items and selection can be saved and restored as a memento.
 */
public class MemoryComboBoxModel extends DefaultComboBoxModel {
  private final static String SELECTED = "Selected";
  private final static String ELEMENTS = "Elements";

  /**
   * Shuffle last selected item to the top and selects it.
   *
   * No items will be removed from the existing items.
   */
  public void insertSelectedItem() {
    insertSelectedItem(0);
  }

  /**
   * Shuffle last selected item to the top and selects it. After that the combo box will contain
   * at most maxSize elements.
   *
   * If maxSize is 0 no items will be removed from the existing items.
   *
   * @param maxSize maximum number of elements in model after the call
   */
  public void insertSelectedItem(int maxSize) {
    Object selected = getSelectedItem();
    if (selected != null) {
      // Removing the item first means a repeated entry moves to the top instead of showing up
      // twice.
      removeElement(selected);
      // Trims to maxSize - 1 before the insert, so the model ends with at most maxSize items; with
      // maxSize 3 and 5 items, 3 are removed and 1 is inserted.
      while (maxSize > 0 && getSize() >= maxSize) {
        removeElementAt(getSize() - 1);
      }
      insertElementAt(selected, 0);
      setSelectedItem(selected);
    }
  }

  /**
   * Returns a memento for the MemoryComboBoxModel.
   *
   * @return memento which can be given to setMemento()
   */
  public Object getMemento() {

    Map memento = new HashMap();
    memento.put(SELECTED, getSelectedItem());

    int size = getSize();
    List elements = new ArrayList(size);
    for (int i = 0; i < size; i++) {
      elements.add(getElementAt(i));
    }
    memento.put(ELEMENTS, elements);

    return memento;
  }

  /**
   * Sets the memento for the MemoryComboBoxModel.
   * The memento should be one returned by getMemento(); anything else is ignored.
   *
   * @param memento a suitable memento
   */
  public void setMemento(Object memento) {
    // Items are appended after whatever the model already holds, and the selection is set before
    // the items are added.
    if (memento != null && memento instanceof Map) {
      Map m = (Map) memento;

      setSelectedItem(m.get(SELECTED));
      Object elements = m.get(ELEMENTS);
      if (elements != null && elements instanceof List) {
        for (Iterator iter = ((List) elements).iterator(); iter.hasNext();) {
          addElement(iter.next());
        }
      }
    }
  }
}
