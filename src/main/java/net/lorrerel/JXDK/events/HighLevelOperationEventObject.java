/*
 * Base for the operation events. It keeps the source node, a required response handler and an
 * optional exception. toString is built by letting each subclass append its own fields through
 * appendParams.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;

import org.jetbrains.annotations.NonNls;

public class HighLevelOperationEventObject extends EventObject {
    private final ResponseHandler responseHandler;

    private final Throwable exception;

    protected HighLevelOperationEventObject(Node source, ResponseHandler handler, Throwable exception) {
        super(source);
        if (source == null) throw new NullPointerException("source");
        // A handler is required; exception may be null and is stored as given.
        if (handler == null) throw new NullPointerException("handler");
        this.responseHandler = handler;
        this.exception = exception;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public Node getNode() {
        return (Node) getSource();
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Package-private hook: subclasses in this package override it, call super first, then append
     * their own fields.
     */
    void appendParams(@NonNls net.lorrerel.common.ToStringHelper s) {
        s.append("source", source);
        s.append("responseHandler", responseHandler);
        s.append("exception", exception);
    }

    public String toString() {
        net.lorrerel.common.ToStringHelper s = new net.lorrerel.common.ToStringHelper(this);
        // appendParams dispatches to the runtime subclass, so a CheckInEvent prints source,
        // responseHandler, exception, param, localFile.
        appendParams(s);
        return s.toString();
    }
}
