package net.lorrerel.JXDK.attributes;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * An extension to the <code>AbstractNodeAttribute</code> class that assumes that the contained
 * value of the attribute is not <code>null</code>.
 */
public abstract class DefaultNodeAttribute<T> extends AbstractNodeAttribute<T> {

    /**
     * Initializes the attribute. 
     * @param singleKey The only key the attribute needs
     * @param type Used to check the returned value of the <code>get</code> and <code>getInternal
     *  </code> methods
     */
    public DefaultNodeAttribute(PropertyKey singleKey, Class<?> type) {
        // Every constructor simply forwards to AbstractNodeAttribute; subclasses only supply the
        // eval methods.
        super(singleKey, type);
    }

    /**
     * Initializes the attribute. 
     * @param keys An array of keys the attribute needs
     * @param type Used to check the returned value of the <code>get</code> and <code>getInternal
     *  </code> methods
     */
    public DefaultNodeAttribute(PropertyKey[] keys, Class<?> type) {
        super(keys, type);
    }

    /**
     * Initializes the attribute. 
     * @param keys A collection of keys the attribute needs
     * @param type Used to check the returned value of the <code>get</code> and <code>getInternal
     *  </code> methods
     */
    public DefaultNodeAttribute(Collection<PropertyKey> keys, Class<?> type) {
        super(keys, type);
    }

    /**  {@inheritDoc}  */
    @Override
    public final T get(Node node) throws CommandFailedException {
        // The get and getInternal methods are final, so subclasses change behavior only through
        // eval.
        return super.get(node);
    }

    /**  {@inheritDoc}  */
    @Override
    public final T get(Node node, T defaultValue) throws CommandFailedException {
        return super.get(node, defaultValue);
    }

    /**  {@inheritDoc}  */
    public final T getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        // The node argument is ignored, and the value comes from the prefetched map alone.
        return checkReturnValue(eval(valueMap));
    }
    
    /**  {@inheritDoc}  */    
    public final T getInternal(Node node, PropertyMap valueMap, T defaultValue) throws CommandFailedException {
        // Falling back to defaultValue when the property is unset is left to the subclass eval.
        return checkReturnValue(eval(valueMap, defaultValue));
    }

    private T checkReturnValue(T value) {
        // The type check runs only when assertions are enabled, and null always passes it.
        assert value == null || getType().isInstance(value) : value + " not of type " + getType();
        return value;
    }

    /**
     * Calculates the attribute value from the retrieved properties.
     * 
     * @param valueMap a map containing all properties specified in the constructor
     * @return the result of the get operation
     * @throws CommandFailedException if the read operation fails
     */
    protected abstract T eval(PropertyMap valueMap) throws CommandFailedException;
    
    /**
     * Calculates the attribute value from the retrieved properties or uses the default value if no
     * value is set.
     * 
     * @param valueMap a map containing all properties specified in the constructor
     * @param defaultValue a value to use instead of the returned value if no value is set in the
     *      database
     * @return the result of the get operation
     * @throws CommandFailedException if the read operation fails
     */
    protected abstract T eval(PropertyMap valueMap, T defaultValue) throws CommandFailedException;
    
}
