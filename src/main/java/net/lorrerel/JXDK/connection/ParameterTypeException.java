/*
 * Reports a parameter of the wrong type, passing its name, boxed index and expected type as
 * arguments for a localized message key.
 */
package net.lorrerel.JXDK.connection;

public class ParameterTypeException extends MalformedDataException {
    public ParameterTypeException(String paramName, int index, String expectedType) {
        super("net.lorrerel.JXDK.ParameterTypeException.Message",
            new Object[] {paramName, new Integer(index), expectedType});
    }

    public ParameterTypeException(String paramName, int index, String expectedType, Throwable cause) {
        this(paramName, index, expectedType);
        initCause(cause);
    }
}
