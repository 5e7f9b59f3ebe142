/*
 * Table model whose rows each map to a node, tied to the producer that supplies them.
 */
package net.lorrerel.GUI.model;

import javax.swing.table.TableModel;

import net.lorrerel.JXDK.Node;

public interface NodeEnabledTableModel extends TableModel {

    Node getNodeForRow(int row);

    int getRowCount();    

    NodeProducer getNodeProducer();
    
}
