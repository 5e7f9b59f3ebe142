/*
 * Signals that a property key's value had the wrong type, keeping the underlying failure as cause.
 */
package net.lorrerel.JXDK;

public class PropertyTypeException extends PropertyException {

    public PropertyTypeException(PropertyKey pk, Throwable cause) {
         super("net.lorrerel.JXDK.PropertyTypeException.Message", pk);
        initCause(cause);
    }

}
