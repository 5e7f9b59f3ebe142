/*
 * Reports a bad parameter value, passing its name, boxed index and value as message arguments; the
 * cause is attached afterwards.
 */
package net.lorrerel.JXDK.connection;

public class ParameterValueException extends MalformedDataException {
    public ParameterValueException(String paramName, int index, String value) {
        super("net.lorrerel.JXDK.ParameterValueException.Message",
            new Object[] {paramName, new Integer(index), value});
    }

    public ParameterValueException(String paramName, int index, String value, Throwable cause) {
        this(paramName, index, value);
        initCause(cause);
    }
}
