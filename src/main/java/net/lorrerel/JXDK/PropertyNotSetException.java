package net.lorrerel.JXDK;

/**
 * Thrown when the value of a property is requested that is not set.
 */
public class PropertyNotSetException extends PropertyException {

    public PropertyNotSetException(PropertyKey key) {
        // Localization key for the message; the missing key becomes its argument.
        super("net.lorrerel.JXDK.PropertyNotSetException.Message", key);
    }
}
