package net.lorrerel.GUI;

/**
 * Implemented by components whose node selection can be tracked, for example by SelectionManager.
 */
public interface NodeSelectionSupport {

    //~ Methods

    // --- Abstract Methods ------------------------------------------------------

    /**
     * The model that controls the Node selection for this
     * component.
     * 
     * @return A NodeSelectionModel instance.
     * @see net.lorrerel.GUI.NodeSelectionModel
     */
    NodeSelectionModel getNodeSelectionModel();
}
