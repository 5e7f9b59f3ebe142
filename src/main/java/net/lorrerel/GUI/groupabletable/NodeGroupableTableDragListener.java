/*
 * Drop-side listener that finds the node under the pointer of a drag event over a table;
 * everything else comes from AbstractDragListener with the given action listener and drop policy.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.event.ActionListener;

import javax.swing.JTable;

import net.lorrerel.GUI.eventhandler.AbstractDragListener;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.table.TableDragListener;
import net.lorrerel.JXDK.Node;
import net.lorrerel.platform.PlatformDragEvent;

public class NodeGroupableTableDragListener extends AbstractDragListener {

    public NodeGroupableTableDragListener(ActionListener actionListener) {
        this(actionListener, null);
    }

    public NodeGroupableTableDragListener(ActionListener actionListener, DropPolicy policy) {
        super(actionListener, policy);
    }

    @Override
    public Node getNode(PlatformDragEvent e) {
        // Only TableDragEventAdapter events carry a row and column; any other event, or a row or
        // column of -1, gives null.
        if (e instanceof TableDragListener.TableDragEventAdapter) {
            TableDragListener.TableDragEventAdapter adapter = (TableDragListener.TableDragEventAdapter) e;
            if (adapter.getRow() != -1 && adapter.getColumn() != -1) {

                JTable table = (JTable) adapter.getSource();
                // NodeGroupableTable is tested first because it is itself a GroupableTable.
                if (table instanceof NodeGroupableTable) {
                    return ((NodeGroupableTable) table).getNode(adapter.getRow());
                }
                else if (table instanceof GroupableTable) {
                    Object value;
                    // A plain GroupableTable is read through its tree table model, which maps the
                    // view row to the row of the underlying model; a group row gives no node.
                    value = table.getValueAt(adapter.getRow(), -1);
                    // The column -1 value is cast to Node; a null value returns null.
                    return (Node) value;
                }
            }
        }

        return null;
    }
}
