package net.lorrerel.GUI.components;

import java.util.List;

import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.JXDK.Node;

/**
 * Interface for tables that bound to a list of Avid Nodes.  
 */
public interface NodeEnabledTable extends NodeDataSupport
{
    
    /**
     * Sets selected nodes to the given list of Avid Nodes.
     * 
     */
    void setSelectedNodes(List nodes);


    /**
     * Returns Node for table row.
     */
    Node getNode(int row);
    
    /**
     * Sets node selection model.
     */
    void setNodeSelectionModel(NodeSelectionModel model);
}
