package net.lorrerel.GUI.model.writers;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.BeanPropertyHelper;

/**
 * Writes one named bean property through its reflective write method, skipping values that do not
 * match the declared type.
 */
public class BeanPropertyWriter implements PropertyWriter, Serializable {

    private static final long serialVersionUID = 5192990138737057867L;

    /**
     * Transient, so it is null after deserialization; setProperty rebuilds it on first use.
     */
    protected transient BeanPropertyHelper helper;
    protected String propertyName;
    protected Class propertyType;

    private String displayName;
    private PropertyKey[] prefetchProperties;

    /**
     * Constructor. The display name defaults to the propery name and the property type
     * defaults to Object.class.
     * @param propertyName the name of the property the Writer can write.
     */
    public BeanPropertyWriter(String propertyName) {
        this(propertyName, Object.class);
    }

    /**
     * Constructor. The display name defaults to the property name.
     * @param propertyName the name of the property the Writer can write
     * @param propertyType the type of the property the Writer can write
     */
    public BeanPropertyWriter(String propertyName, Class propertyType) {
        this(propertyName, propertyName, propertyType);
    }

    /**
     * Constructor. Use this convenience constructor to be sure that the prefetch properties
     * are never null since no prefetch properties are defined.
     * @param propertyName the name of the property the Writer can write
     * @param displayName the name that will be used for GUI presentation
     * @param propertyType the actual type of the property the Writer can write
     */
    public BeanPropertyWriter(String propertyName, String displayName, Class propertyType) {
        this(propertyName, displayName, propertyType, new PropertyKey[0]);
    }

    /**
     * Constructor. A null propertyType defaults to Object.class.
     * @param propertyName the name of the property the Writer can write
     * @param displayName the name that will be used for GUI presentation
     * @param propertyType the actual type of the the property the Writer can write
     * @param prefetchProperties the keys of the properties that must be prefetched
     */
    public BeanPropertyWriter(String propertyName, String displayName, Class propertyType, PropertyKey[] prefetchProperties) {
        if (propertyName == null)
            throw new NullPointerException("PropertyName is null");

        // Replacing null here keeps the isAssignableFrom check and equals free of a null type.
        if (propertyType == null)
            propertyType = Object.class;

        this.propertyName = propertyName;
        this.displayName = displayName;
        this.propertyType = propertyType;
        this.prefetchProperties = prefetchProperties;
    }

    public void setProperty(Object source, Object value) throws InvocationTargetException {
        if (helper == null)
            helper = new BeanPropertyHelper(propertyName);

        // The write method is looked up from the runtime class of source, so source must be
        // non-null.
        Method writeMethod = helper.getWriteMethod(source.getClass());
        try {
            // Values whose class is not assignable to propertyType are ignored without any error,
            // as is a source class with no write method. A null value always passes the check, and
            // with the default Object type every non-null value passes.
            if (writeMethod != null && (value == null || propertyType.isAssignableFrom(value.getClass())))
                writeMethod.invoke(source, value);
        } catch (IllegalAccessException ex) {
            //If it ever occurs then there is an programming error
        }
    }

    public Class getPropertyType() {
        return propertyType;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (o instanceof BeanPropertyWriter) {
            BeanPropertyWriter writer = (BeanPropertyWriter) o;
            // Only name and type decide equality; display name and prefetch keys do not.
            return writer.propertyName.equals(propertyName) &&
                   writer.propertyType.equals(propertyType);
        }
        return false;
    }

    /**
     * Helper method. Creates property keys from an array of propertyNames and their associated flags.
     * the prefetchPropertyNames and flags arrays must be non-null arrays with the same length.
     * @param prefetchPropertyNames the propertyNames to get flags for
     * @param prefetchFlags the flag for each property in prefetchPropertyNames.
     * prefetchFlags[0] is the flag for proeprty prefetchPropertyNames[0].
     * @return array of PropertyKeys built from the given propertyNames and their flags.
     */
    private PropertyKey[] createPrefetchProperties(String[] prefetchPropertyNames, int[] prefetchFlags) {
        // The length comes from the names array, so prefetchFlags needs at least that many
        // entries.
        PropertyKey[] keys = new PropertyKey[prefetchPropertyNames.length];
        for (int i = 0; i < keys.length; i++)
            keys[i] = PropertyKey.get(prefetchPropertyNames[i], prefetchFlags[i]);
        return keys;
    }    

    public PropertyKey[] getPrefetchProperties() {
        // Returns the stored array itself, so changes made by callers are seen by this writer.
        return prefetchProperties;
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("BeanPropertyWriter [");
        s.append("propertyName=");
        s.append(propertyName);
        s.append(", propertyType=");
        s.append(propertyType);
        s.append(", displayName=");
        s.append(displayName);
        s.append(", prefetchProperties=");
        s.append("[");

        for (int i = 0; i < prefetchProperties.length; i++) {
            if (i != 0)
                s.append(", ");
            s.append(prefetchProperties[i]);
        }

        s.append("]");
        s.append("]");
        return s.toString();
    }


}
