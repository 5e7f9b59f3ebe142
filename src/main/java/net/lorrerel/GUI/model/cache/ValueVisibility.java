package net.lorrerel.GUI.model.cache;

/**
 * This is a class to evaluate if the values inside its key is visible. 
 */
public interface ValueVisibility {

    /**
     * This method test if the value is visible or not. This can e.g.
     * be detected by testing if the value has really a rectangle.
     * 
     * @param value The value to test. 
     * @return <code>true</code> iff the value is visible for the user,
     *          <code>false</code> otherwise.
     */
    public boolean isValueVisible(final Object value);
}
