package net.lorrerel.GUI.model.writers;

import java.lang.reflect.InvocationTargetException;

/**
 * A PropertyWriter is a strategy used to write the value of a property
 * to a given target object.
 */
public interface PropertyWriter {

    /**
     * Both writers here ignore a value whose type does not fit getPropertyType().
     */
    void setProperty(Object target, Object value) throws InvocationTargetException;

    Class getPropertyType();

    String getDisplayName();


}
