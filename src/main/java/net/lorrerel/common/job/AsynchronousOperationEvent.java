package net.lorrerel.common.job;

import java.util.EventObject;

/**
 * Start or end of an operation that runs in the background; the source is the operation.
 */
public class AsynchronousOperationEvent extends EventObject {
    public AsynchronousOperationEvent(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
