package net.lorrerel.GUI.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

/**
 * Extends the <code>BorderLayout</code> by storing the 
 * constraints from all added components. <code>ConstrainedBorderLayout</code>
 * implements the <code>ConstrainedLayout</code> interface and
 * overrides the <code>addLayoutComponent</code> / 
 * <code>removeLayoutComponent</code> / <code>getConstraints</code> /
 * methods.
 */
public class ConstrainedBorderLayout extends BorderLayout implements ConstrainedLayout {

    /**
     * Created lazily on the first constrained add. Until then getConstraints returns null and
     * removals only reach BorderLayout.
     */
    Hashtable constraintsMap = null;

    /**
     * @see java.awt.BorderLayout#addLayoutComponent(String, Component)
     */
    public void addLayoutComponent(String name, Component comp) {
        // Not recorded in constraintsMap. Only the constraints overload stores an entry.
        super.addLayoutComponent(name, comp);
    }

    /**
     * @see java.awt.BorderLayout#addLayoutComponent(Component, Object)
     */
    public void addLayoutComponent(Component comp, Object constraints) {

        // null means center
        if (constraints == null) {
            // BorderLayout places a null constraint in the center. Storing "Center" makes
            // getConstraints report that instead of null.
            constraints = "Center";
        }

        super.addLayoutComponent(comp, constraints);

        if (null == constraintsMap)
            constraintsMap = new Hashtable();
            
        // Stored only after BorderLayout accepted the constraint, so a rejected constraint is
        // never recorded.
        constraintsMap.put(comp, constraints);
    }

    /**
     * @see java.awt.BorderLayout#removeLayoutComponent(Component)
     */
    public void removeLayoutComponent(Component comp) {
        super.removeLayoutComponent(comp);

        if (null == constraintsMap)
            return;

        constraintsMap.remove(comp);
    }

    public Object getConstraints(Component comp) {
        if (null == constraintsMap)
            return null;

        return constraintsMap.get(comp);
    }
    
}
