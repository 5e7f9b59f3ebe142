/*
 * Typed key for a value map, identified by its property name together with its value type. valueOf
 * makes keys whose flag says changes should fire updates, and noEventValueOf makes keys that
 * should not. equals and hashCode use only the name and the type, so valueOf(String.class, "Name")
 * and noEventValueOf(String.class, "Name") are equal keys.
 */
package com.dratetro.editor.ui.model;

import net.lorrerel.common.ToStringHelper;

public final class ValueMapKey<T> {

    
    private final String propertyName;
    private Class<T> valueType;
    private boolean fireUpdated;

    /**
     * Both arguments are required; each null is reported by name.
     */
    private ValueMapKey(Class<T> clazz, String propertyName, boolean fireUpdated) {
        if (clazz == null) throw new NullPointerException("clazz");
        if (propertyName == null) throw new NullPointerException("propertyName");
        this.valueType = clazz;
        this.propertyName = propertyName;
        this.fireUpdated = fireUpdated;
    }

    public boolean isFireUpdated() {
        return fireUpdated;
    }
    
    public String getPropertyName() {
        return propertyName;
    }
    
    public Class<?> getValueType() {
        return valueType;
    }
    
    @SuppressWarnings("unchecked")
    public T castValue(Object obj) {
        // Class.cast throws ClassCastException for an object of another type and passes null
        // through unchanged.
        return valueType.cast(obj);
    }
    
    
    void checkValue(Object obj) {
        // Used only for its check: the cast result is dropped, so a mismatched type surfaces as
        // ClassCastException.
        valueType.cast(obj);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValueMapKey that = (ValueMapKey) o;

        if (!propertyName.equals(that.propertyName)) return false;
        if (!valueType.equals(that.valueType)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = propertyName.hashCode();
        // Combines the two fields that equals compares, so equal keys hash alike.
        result = 31 * result + valueType.hashCode();
        return result;
    }

    public static <T> ValueMapKey<T> noEventValueOf(Class<T> clazz, String propertyName) {
        return new ValueMapKey<T>(clazz, propertyName, false);
    }
    
    public static <T> ValueMapKey<T> valueOf(Class<T> clazz, String propertyName) {
        return new ValueMapKey<T>(clazz, propertyName, true);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append("Class", getClass()).append("propertyName", propertyName).toString();
    }
}
