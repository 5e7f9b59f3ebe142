/*
 * Binds a list of strings to a SelectionControlPanel and keeps a caller-owned collection of chosen
 * strings in step with the panel's check boxes. selectInPanel first drops chosen strings that are
 * not among the options. It then builds one tracking item per option, whose setSelected writes the
 * item's name into or out of that collection and notifies an optional listener.
 */
package net.lorrerel.GUI.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SelectionControlUtil {
  /**
   * Returns the same collection passed in.
   */
  public static Collection<String> selectInPanel(SelectionControlPanel panel, List<String> strings, Collection<String> selection, ActionListener listener) {
    if (panel == null || strings == null || selection == null) throw new NullPointerException();
    // Rejected because items add to and remove from selection, which would then alter the list of
    // options itself.
    if (strings == selection) {
      throw new AssertionError("must not be same instance");
    }
    removeFromSelection(strings, selection);

    List<SelectionControlStringItem> panelItems = createControlItems(strings, selection, listener);
    panel.setItems(panelItems);
    return selection;
  }

  private static void removeFromSelection(List<String> strings, Collection<String> selection) {
    Collection<String> remove = new HashSet<String>();
    for (String sel : selection) {
      if (!strings.contains(sel)) {
        remove.add(sel);
      }
    }
    selection.removeAll(remove);
  }

  private static List<SelectionControlStringItem> createControlItems(List<String> strings, Collection<String> selection, ActionListener listener) {
    List<SelectionControlStringItem> controlItems = new ArrayList<SelectionControlStringItem>();

    // Seeding each item through setSelected runs the tracking logic too, so the listener fires
    // once per string during setup.
    for (String string : strings) {
      SelectionTrackingStringItem item = new SelectionTrackingStringItem(string, selection, listener);
      item.setSelected(selection.contains(string));
      controlItems.add(item);
    }
    return controlItems;
  }

  /**
   * Used to both update the item and the selection collection.
   */
  private static class SelectionTrackingStringItem extends SelectionControlStringItem {
    private final ActionListener listener;
    private final Collection<String> selection;

    public SelectionTrackingStringItem(String string, Collection<String> selection, ActionListener listener) {
      super(string);
      this.selection = selection;
      this.listener = listener;
    }

    public void setSelected(boolean selected) {
      super.setSelected(selected);
      if (selected) {
        // The contains check keeps a List-backed selection free of duplicates.
        if (!selection.contains(getName())) selection.add(getName());
      } else {
        selection.remove(getName());
      }
      // The listener gets this item as source, id 0 and no command after every call, including
      // calls that leave the state unchanged.
      if (listener != null) listener.actionPerformed(new ActionEvent(this, 0, null, 0L, 0));
    }
  }
}
