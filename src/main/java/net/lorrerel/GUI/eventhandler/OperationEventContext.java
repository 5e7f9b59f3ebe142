package net.lorrerel.GUI.eventhandler;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.events.OperationEvent;

/**
 * Parameter of an operation event that tells the progress display what to show for it.
 */
public interface OperationEventContext {

    /**
     * If this throws, the failure is logged and no note is shown.
     */
    String getMessage(OperationEvent event) throws CommandFailedException;
}
