package net.lorrerel.GUI.model.writers;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Writes a value straight into a DbNode's property set. The key is the property name together with
 * the current flags.
 */
public class NodePropertyWriter implements PropertyWriter, Serializable {


    static final long serialVersionUID = -2007942766591622942L;

    protected String propertyName;
    protected Class propertyType;
    protected String displayName;
    protected PropertyKey[] prefetchProperties;

    /**
     * Constructor. The display name defaults to the property name and the property type
     * defaults to Object.class.
     * @param propertyName the name of the property the Writer can write.
     */
    public NodePropertyWriter(String propertyName) {
        this(propertyName, Object.class);
    }

    /**
     * Constructor. The display name defaults to the property name.
     * @param propertyName the name of the property the Writer can write
     * @param propertyType the type of the property the Writer can write
     */
    public NodePropertyWriter(String propertyName, Class propertyType) {
        this(propertyName, propertyName, propertyType);
    }

    /**
     * Constructor. The written property itself is the only prefetch property.
     * @param propertyName the name of the property the Writer can write
     * @param displayName the name that will be used for GUI presentation
     * @param propertyType the actual type of the property the Writer can write
     */
    public NodePropertyWriter(String propertyName, String displayName, Class propertyType) {
        if (propertyName == null)
            throw new NullPointerException("PropertyName is null");

        if (propertyType == null)
            propertyType = Object.class;

        this.propertyName = propertyName;
        this.displayName = displayName;
        this.propertyType = propertyType;

        // The default prefetch key is the written property itself with flags 17. getFlags reads
        // those flags back.
        prefetchProperties = new PropertyKey[] {PropertyKey.get(propertyName, 17)};
    }

    public void setFlags(int flags) {
        // Replaces the whole array, so the prefetched key and the key used when writing always
        // carry the same flags.
        prefetchProperties = new PropertyKey[] {PropertyKey.get(propertyName, flags)};
    }

    public int getFlags() {
        // Relies on the array holding exactly one key, which the constructor and setFlags both
        // ensure.
        return prefetchProperties[0].getFlags();
    }



    public void setProperty(Object source, Object value) throws InvocationTargetException {
        try {
            // Targets that are not nodes, and projects that are not connected, are skipped without
            // error.
            if (!(source instanceof DbNode))
                return;
                
            if (source instanceof ProjectNode && !((ProjectNode)source).isConnected())
                return;

            // null has no class to check, so it is passed to the node without the type test.
            if (value == null) {
                ((DbNode)source).properties().set(PropertyKey.get(propertyName, getFlags()), null);
                return;
            }

            // Values of any other type are dropped silently.
            if (propertyType.isAssignableFrom(value.getClass()))
                ((DbNode)source).properties().set(PropertyKey.get(propertyName, getFlags()), value);
        } catch (CommandFailedException ex) {
            // Wrapped so callers get the same checked exception type as from reflective writers.
            throw new InvocationTargetException(ex);
        }
    }

    public Class getPropertyType() {
        return propertyType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PropertyKey[] getPrefetchProperties() {
        return prefetchProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (o instanceof NodePropertyWriter) {
            NodePropertyWriter writer = (NodePropertyWriter) o;
            return writer.propertyName.equals(propertyName) &&
                   writer.propertyType.equals(propertyType);
        }
        return false;
    }

}
