package net.lorrerel.GUI.layout;

import java.awt.Component;

/**
 * Some <code>LayoutManagers</code> does not support the <code>getConstraints</code> method, while
 * you wish to retrieve the constraints.
 * 
 * This is a generic interface for <code>ConstrainedLayoutManager</code>s.
 * 
 */
public interface ConstrainedLayout {

    /**
     * Return the constraints used to add the comp to the container.
     * 
     * @param comp The component that you wish to find the constraints for.
     * 
     * @return the constraints or <code>null</code>.
     */
    public Object getConstraints(Component comp);
}
