/*
 * MalformedDataException subtype offering the same message, cause and key constructors, plus one
 * that builds a keyed message from a cause.
 */
package net.lorrerel.JXDK.connection;

public class MalformedXMLDataException
    extends MalformedDataException {

    public MalformedXMLDataException() {
    }

    public MalformedXMLDataException(String msg) {
        super(msg);
    }

    public MalformedXMLDataException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public MalformedXMLDataException(String key, Object[] params) {
        super(key, params);
    }

    /**
     * The cause is both the message argument and, through initCause, the chained cause, since the
     * key constructor takes no cause parameter.
     */
    public MalformedXMLDataException(Throwable cause) {
        super("net.lorrerel.JXDK.MalformedXMLDataException.Message", new Object[]{cause});
        initCause(cause);
    }

}
