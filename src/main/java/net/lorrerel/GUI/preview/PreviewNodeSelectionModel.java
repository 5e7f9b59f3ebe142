package net.lorrerel.GUI.preview;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.AbstractNodeSelectionModel;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.DebugUtilities;

/**
 * A node selector that operates on a preview.
 * 
 */
class PreviewNodeSelectionModel extends AbstractNodeSelectionModel {

  /**
   * A single handler instance is kept so it can be removed from an old selection model when the
   * model is replaced.
   */
  private final SelectionUpdateHandler updateListener = new SelectionUpdateHandler();

  /** The view we are selecting nodes on. */
  private final NodePreview view;

  /**
   * Starts as the empty list so equals in setSelectionInternal never meets null.
   */
  private List selection = Collections.EMPTY_LIST;

  /**
   * Create a new selector for the given view.
   * 
   * @param view the view to select nodes on.
   * @throws NullPointerException if view is null.
   */
  public PreviewNodeSelectionModel(NodePreview view)
  {
    if (view == null)
    {
      throw new NullPointerException("view");
    }

    this.view = view;

    final ListSelectionModel selModel = view.getSelectionModel();
    selModel.addListSelectionListener(updateListener);

    view.addPropertyChangeListener
                    (
                    new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // When the view swaps its selection model, the listener moves to the new model and the
        // cached node selection is applied to it, so the selection survives the swap.
        if (evt.getPropertyName().equals("selectionModel"))
        {
          ListSelectionModel newModel = (ListSelectionModel) evt.getNewValue();
          ListSelectionModel old = (ListSelectionModel) evt.getOldValue();
          if (old != null)
          {
            old.removeListSelectionListener(updateListener);
          }

          if (newModel != null)
          {
            newModel.addListSelectionListener(updateListener);
          }

          //apply the current selection to the new model
          setSelectedNodes(selection);
        }
        else if (evt.getPropertyName().equals("nodeSelectionModel"))
        {
            // Once another node selection model is installed on the view, this one stops
            // listening. It only detaches from the model current at that moment.
            if(evt.getNewValue() != PreviewNodeSelectionModel.this) {
              view.getSelectionModel().removeListSelectionListener(updateListener);
              view.removePropertyChangeListener(this);
            }
        }
      }
    });
  }

  public List getSelectedNodes()
  {
    net.lorrerel.common.DebugUtilities.assertIsGuiThread();
    if (selection == null)
    {
      return Collections.EMPTY_LIST;
    }
    return selection;
  }

  public Component getSourceComponent()
  {
    return view;
  }

  /**
   * @inheritDoc
   *
   * The corresponding rows are selected in the view.
   */
  public void setSelectedNodes(List nodes)
  {
	  net.lorrerel.common.DebugUtilities.assertIsGuiThread();
    if (nodes == null)
    {
      throw new NullPointerException("selection");
    }

    ListSelectionModel selModel = view.getSelectionModel();

    boolean oldAdjustingValue = selModel.getValueIsAdjusting();
    // Adjusting is held for the whole clear and re-add, so the handler reads the view only once,
    // when the previous flag is restored. If the caller was already adjusting, no read happens
    // here.
    selModel.setValueIsAdjusting(true);

    selModel.clearSelection();
    selModel.setLeadSelectionIndex(-1);

    //Select the corresponding indices that match selection
    Set toSelect = new HashSet(nodes);

    // Stops early once every requested node has been found.
    for (int i = 0; i < view.getNodeCount() && !toSelect.isEmpty(); ++i)
    {
      Object row = view.getNode(i);

      //once we found a match we can remove it from the set
      if (toSelect.remove(row))
      {
        selModel.addSelectionInterval(i, i);
      }
    }

    selModel.setValueIsAdjusting(oldAdjustingValue);

    //ensure the scrollpane containing the view is displaying the current selection
    if (selModel.getLeadSelectionIndex() >= 0)
    {
      view.scrollToLeadSelection();
    }
  }

  /**
   * Internally set the selection and notify listeners. If the new selection
   * is equal to the old selection, no notifications will be fired.
   */
  private void setSelectionInternal(List nodes)
  {
    // A null element is rejected because every entry of the selection must be a node.
    if (nodes == null || nodes.contains(null))
    {
      throw new NullPointerException("selection");
    }

    // List equality is order sensitive, so the same nodes in another order still fire a change.
    if (selection.equals(nodes) == false)
    {
      selection = nodes;
      fireNodeSelectionChanged(selection);
    }
  }

  /**
   * Collect the selected nodes from the underlying view.
   * 
   * This method iterates all of the rows between the min and max index
   * looking for selected indices. Selected indices are queried for
   * their rowValue.
   */
  private List getSelectedNodesFromView()
  {
    net.lorrerel.common.DebugUtilities.assertIsGuiThread();

    // Current model in the table
    TableModel dtm = view.getModel();

    //figure out the selected regions from the table selection model
    final javax.swing.ListSelectionModel selModel = view.getSelectionModel();

    int min = selModel.getMinSelectionIndex();
    int max = selModel.getMaxSelectionIndex();

    // Sized to the row count as an upper bound on the number of selected rows.
    ArrayList data = new ArrayList(dtm.getRowCount());

    if (min != -1 && max != -1)
    {
      for (int i = min; i < max + 1; ++i)
      {
        //not selected, so we can ignore it
        if (selModel.isSelectedIndex(i))
        {
          Object row = view.getRowValue(i);
          if (row instanceof Node)
          {
            data.add(row);
          }
          else
          {
            // Every selected row must hold a Node; any other row value is treated as a broken
            // invariant.
            throw new AssertionError("Not a node");
          }
        }
      }
    }
    return data;
  }

  /**
   * A list selection listener that reads the selection from the view and
   * notifies selection listeners of any changes.
   * 
   * While the view is adjusting values no updates are made.
   */
  private class SelectionUpdateHandler implements ListSelectionListener
  {

    SelectionUpdateHandler() {
    }

    public void valueChanged(ListSelectionEvent e)
    {
      // Intermediate events are skipped; the final event with adjusting false carries the complete
      // selection.
      if (e.getValueIsAdjusting() == false)
      {
        List newSelection = getSelectedNodesFromView();

        //update state from underlying view
        setSelectionInternal(newSelection);
      }
    }
  }
}
