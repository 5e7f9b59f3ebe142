/*
 * Shows a JTree in a combo box popup and presents the tree's visible rows as the combo's items.
 * setPopupComponent wraps the tree in a borderless scroll pane, builds a TreeComboBoxModel over
 * it, and attaches a list-data listener and a mouse listener, detaching both from the previous
 * model and tree first. The model relays each tree selection change to its listeners, which scroll
 * the open popup, and clicking an already selected row closes it. TreeComboBoxTreeCellRenderer
 * highlights the hovered row from the point that a TreeMouseMotionListener on the same tree
 * records.
 */
package net.lorrerel.GUI.combobox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A combo box with a selection tree in its popup.
 */
public class JTreeComboBox extends JComponentComboBox {
  private static final long serialVersionUID = 1L;

  /**
   * Kept as fields so the same instances can later be removed from an outgoing model and tree.
   */
  private ListDataListener listDataListener;
  private MouseListener mouseListener;

  public JTreeComboBox() {
    listDataListener = new ComboBoxListDataListener();
    mouseListener = createMouseListener();
  }

  /**
   * Anything other than a JTree fails this cast with a ClassCastException.
   */
  public void setPopupComponent(JComponent component) {
    setPopupComponent((JTree)component);
  }

  protected MouseListener createMouseListener() {
    return new PopupMouseListener();
  }

  private void setPopupComponent(JTree tree) {
    if(getModel() != null) {
      getModel().removeListDataListener(listDataListener);
    }

    JTree currentTree = (JTree) getPopupComponent();
    if(currentTree != null) {
      currentTree.removeMouseListener(mouseListener);
    }

    JScrollPane scrollPane = new JScrollPane(tree);
    scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    super.setPopupComponent(scrollPane);

    ComboBoxModel treeComboBoxModel = createComboBoxModel(tree);
    setModel(treeComboBoxModel);
    treeComboBoxModel.addListDataListener(listDataListener);
    tree.addMouseListener(mouseListener);
  }

  protected ComboBoxModel createComboBoxModel(JTree tree) {
    return new TreeComboBoxModel(tree);
  }

  public JComponent getPopupComponent() {
    // The parent holds the scroll pane, so the tree is taken from its viewport.
    JScrollPane scrollPane = (JScrollPane) super.getPopupComponent();
    if(scrollPane != null) {
      return (JTree) scrollPane.getViewport().getView();
    } else {
      return null;
    }
  }

  public void doLayout() {
    super.doLayout();
    resize();
  }

  /**
   * Sizes the popup to getMaximumRowCount rows at the combo's own width, and runs after every
   * layout pass. A row height of 0 makes the tree size each row through its renderer, so 16 pixels
   * is assumed: with a maximum row count of 8 the popup then asks for 8 * 16 = 128 pixels of
   * height.
   */
  protected void resize() {
    final JComponent component = getComboPopup();
    JComponent treeComponent = getPopupComponent();

    if(treeComponent instanceof JScrollPane) {
      treeComponent = (JComponent)((JScrollPane) treeComponent).getViewport().getView();
    }
    if (component != null && treeComponent instanceof JTree) {
      JTree tree = (JTree) treeComponent;
      int rowHeight = tree.getRowHeight() != 0 ? tree.getRowHeight() : 16;
      component.setPreferredSize(
          new Dimension(getWidth(), rowHeight * super.getMaximumRowCount()));
    }
  }

  private class ComboBoxListDataListener implements ListDataListener {
    public void contentsChanged(ListDataEvent e) {
      JTree tree = (JTree) getPopupComponent();
      // Nothing scrolls while the popup is closed.
      if(tree != null && isPopupVisible()) {
        tree.scrollPathToVisible(tree.getPathForRow(e.getIndex0()));
      }
    }

    public void intervalRemoved(ListDataEvent e) {}

    public void intervalAdded(ListDataEvent e) {}
  }

  private class PopupMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      JTree tree = (JTree) getPopupComponent();
      TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
      // A click on blank space gives a null path and leaves the popup open.
      if(treePath != null) {
        if(tree.getSelectionModel().isPathSelected(treePath)) {
          hidePopup();
        }
      }
    }
  }

  public static class TreeComboBoxTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    private TreeMouseMotionListener mouseMotionListener;

    public TreeComboBoxTreeCellRenderer(TreeMouseMotionListener mouseMotionListener) {
      this.mouseMotionListener = mouseMotionListener;
    }

    /**
     * While the tree paints a row, this renderer's bounds are that row's rectangle in tree
     * coordinates, the same space as the recorded mouse point, so the row under the mouse reports
     * focus.
     */
    public boolean hasFocus() {
      Rectangle bounds = getBounds();
      return bounds != null
          && mouseMotionListener.point != null
          && bounds.contains(mouseMotionListener.point);
    }

    public void paint(Graphics g) {
      // The inherited field is what the default painting reads, so it is refreshed before each
      // paint.
      hasFocus = hasFocus();

      super.paint(g);
    }
  }

  public static class TreeMouseMotionListener extends MouseMotionAdapter {
    private JTree tree;
    public Point point;

    public TreeMouseMotionListener(JTree tree) {
      this.tree = tree;
    }

    /**
     * The old row is repainted to clear its highlight, then the new row to draw one; a point
     * outside any row gives -1 and repaints nothing.
     */
    public void mouseMoved(MouseEvent e) {
      if(point != null) {
        int row = tree.getRowForLocation(point.x, point.y);
        if (row >= 0) {
          tree.repaint(tree.getRowBounds(row));
        }
      }

      point = e.getPoint();
      int row = tree.getRowForLocation(point.x, point.y);
      if(row >= 0) {
        tree.repaint(tree.getRowBounds(row));
      }
    }
  }

  public static class TreeComboBoxListCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    private JTree tree;

    public TreeComboBoxListCellRenderer(JTree tree) {
      this.tree = tree;
    }

    /**
     * Shows a TreePath as the tree would show its last node, asking the tree's own renderer with
     * expanded false and a fixed row of 1; other values keep the default list rendering.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if(value instanceof TreePath) {
        TreePath treePath = (TreePath) value;
        boolean isLeaf = tree.getModel().isLeaf(treePath.getLastPathComponent());

        Component renderer = tree.getCellRenderer().getTreeCellRendererComponent(tree,
            treePath.getLastPathComponent(), isSelected, false, isLeaf, 1, cellHasFocus);

        if(renderer instanceof JLabel) {
          this.setText(((JLabel)renderer).getText());
          this.setIcon(((JLabel)renderer).getIcon());
        } else {
          this.setText(treePath.getLastPathComponent().toString());
        }
      }

      return this;
    }
  }

  /**
   * Elements are the tree's visible rows, so expanding or collapsing nodes changes getSize and the
   * index of later rows.
   */
  public static class TreeComboBoxModel implements ComboBoxModel {
    private JTree tree;
    private List listDataListeners;

    public TreeComboBoxModel(JTree tree) {
      listDataListeners = new ArrayList();
      this.tree = tree;
      // Selections made directly in the tree, not only through setSelectedItem, reach the
      // listeners this way.
      tree.addTreeSelectionListener(new TreeSelectionListener(){
        public void valueChanged(TreeSelectionEvent e) {
          selectedValueChanged(e.getSource());
        }
      });
    }

    public Object getElementAt(int index) {
      return tree.getPathForRow(index);
    }

    public Object getSelectedItem() {
      return tree.getSelectionPath();
    }

    public int getSize() {
      return tree.getRowCount();
    }

    public void removeListDataListener(ListDataListener l) {
      listDataListeners.remove(l);
    }

    public void addListDataListener(ListDataListener l) {
      listDataListeners.add(l);
    }

    public void setSelectedItem(Object anItem) {
      // Non-TreePath items, null included, are ignored; expanding first makes the path's children
      // visible rows.
      if(anItem instanceof TreePath) {
        tree.expandPath((TreePath) anItem);
        tree.getSelectionModel().setSelectionPath((TreePath) anItem);
      }
    }

    protected void selectedValueChanged(Object source) {
      // One CONTENTS_CHANGED event (type 0) naming no specific row is built per change and passed
      // to each listener in registration order.
      ListDataEvent listDataEvent = new ListDataEvent(source, 0, -1, -1);
      for (Iterator iterator = listDataListeners.iterator(); iterator.hasNext();) {
        ListDataListener listDataListener = (ListDataListener) iterator.next();
        listDataListener.contentsChanged(listDataEvent);
      }
    }
  }
}
