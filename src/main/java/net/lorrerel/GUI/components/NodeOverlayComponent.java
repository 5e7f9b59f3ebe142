package net.lorrerel.GUI.components;

/**
 * Interface to be used by components that should show up a 
 * NodeOverlay upon searches.
 */
public interface NodeOverlayComponent
{
    /**
     * Sets overlay information with given color. During setting overlay 
     * information, also paints the overlay, which could be time consuming sometimes.
     * 
     * @param rgbColor color in integer form
     */
    void setOverlayInfo(int rgbColor);
    
    /**
     * Clears the overlay rendered on component. During clearing the overlay, also 
     * calls repaint on the component, which could be time consuming sometimes.
     * 
     */
    void clearOverlayInfo();
    
    /**
     * Returns the number of nodes in the component.
     * 
     * @return the number of nodes
     */
    int getNodeCount();
    
    /**
     * Sets default search overlay information, when the overlay component is added.
     * 
     */
    void initDefaultSearchOverlayInfo();
}
