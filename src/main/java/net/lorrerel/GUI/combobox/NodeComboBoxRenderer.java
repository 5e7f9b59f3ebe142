/*
 * Renders Node items in combo box lists with an icon and display name that are fetched off the
 * event thread. The first render of a node stores an empty CacheEntry placeholder and starts a
 * FetchNodeInfoJob; the job builds the real entry, then on the Swing thread replaces the
 * placeholder and asks the list to redraw that row. Later renders read the cache, so each node is
 * fetched once while it stays cached.
 */
package net.lorrerel.GUI.combobox;

import java.awt.Component;
import java.text.DateFormat;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.BlankIcon;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * A renderer for Nodes in combo boxes.
 * Classes that wishes to have a custom-rendered combo box should extend NodeComboBoxRenderer
 * and change {@link #getIconList()}
 * <p/>
 * This renderer fetches icons and names of nodes asynchronously to provide better performance
 * and displays an empty cell for a node whose attributes were not yet fetched
 */
public class NodeComboBoxRenderer extends BasicComboBoxRenderer {
  private static final long serialVersionUID = 1L;

  private Icon blankIcon;
  /**
   * Keys are nodes held weakly, so an entry disappears once nothing else references its node, and
   * a later render would fetch it again.
   */
  private WeakHashMap cache;

  public NodeComboBoxRenderer() {
    this.cache = new WeakHashMap();
  }

  protected IconFactory getIconList() {
    return DefaultIconFactory.getInstance();
  }


  /**
   * Built once, with the width and height of the workspace node's icon.
   */
  protected Icon getBlankIcon() {
    if (blankIcon == null) {
      Icon nodeIcon = getIconList().getIcon(WorkspaceNode.getInstance());
      blankIcon = new BlankIcon(nodeIcon.getIconWidth(), nodeIcon.getIconHeight());
    }

    return blankIcon;
  }

  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {

    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // The label is reused across cells, so icon and text are cleared first; values that are not
    // Nodes therefore render empty.
    label.setIcon(null);
    label.setText("");

    if (value instanceof Node) {
      CacheEntry cacheEntry = (CacheEntry) cache.get(value);

      if (cacheEntry != null) {
        label.setIcon(cacheEntry.icon);
        label.setText(cacheEntry.name);
      } else {
        Job job = new FetchNodeInfoJob(list, (Node) value);
        job.start();
        // The placeholder keeps further paints of this node from starting another job; when
        // rendering runs on the event thread, it is stored before the job's invokeLater callback
        // can replace it.
        cache.put(value, new CacheEntry());
      }
    }

    return label;
  }

  private static class CacheEntry {
    Icon icon;
    String name;

    private CacheEntry() {
      name = "";
    }
  }

  private class FetchNodeInfoJob extends Job {
    private JList list;
    private Node node;

    private FetchNodeInfoJob(JList list, Node node) {
      this.list = list;
      this.node = node;
    }

    public void run() {
      try {
        final CacheEntry cacheEntry = createCacheEntry(node);

        SwingTask.invokeLater(new Runnable() {
          public void run() {
            cache.put(node, cacheEntry);

            // Nodes are matched by identity here, so a row is refreshed only if the model holds
            // this very object; lists that are not ListDataListeners are repainted whole.
            if (list instanceof ListDataListener) {
              int index = -1;
              ListModel model = list.getModel();
              for (int i = 0; i < model.getSize(); i++) {
                if (model.getElementAt(i) == node) {
                  index = i;
                  break;
                }
              }
              if (index >= 0) {
                ((ListDataListener) list).contentsChanged(new ListDataEvent(list.getModel(), ListDataEvent.CONTENTS_CHANGED, index, index));
              }
            } else {
              list.repaint();
            }
          }
        });
      } catch (final CommandFailedException e) {
        // On failure the placeholder stays, so the node remains blank and is not fetched again
        // while cached; the error is logged and then shown in a dialog on the Swing thread.
        Log.write(e);
        SwingTask.invokeLater(new Runnable() {
          public void run() {
            ShowMessageDialogInvoker.handleException(null, e);
          }
        });
      }
    }

    private CacheEntry createCacheEntry(Node node) throws CommandFailedException {
      CacheEntry cacheEntry = new CacheEntry();

      String name = DisplayNameAttribute.getInstance().get(node);

      if (node instanceof LabelNode) {
        LabelNode labelNode = (LabelNode) node;

        // LabelNodes get their time appended in short date and time style as name followed by the
        // time in parentheses, or a localized not-set text when no time is set.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT);

        String dateString;
        try {
          dateString = dateFormat.format(labelNode.getTime().toDate());
        } catch (PropertyNotSetException ex) {
          dateString = GuiLocalization.getInstance().getString("net.lorrerel.GUI.PreviewDialog.NotSetLabel");
        }
        cacheEntry.name = name + " (" + dateString + ")";
      } else {
        cacheEntry.name = name;
      }

      Icon icon = null;
      // Without an icon factory the entry keeps a null icon.
      if (getIconList() != null) {
        icon = getIconList().getIcon(node);
      }
      cacheEntry.icon = icon;
      return cacheEntry;
    }
  }
}
