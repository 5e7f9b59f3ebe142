/*
 * Subtype of CommandFailedException with a no-argument constructor and a message constructor; it
 * adds no fields or behaviour of its own.
 */
package net.lorrerel.JXDK.merge;

import net.lorrerel.JXDK.CommandFailedException;

public class TargetItemExistsException extends CommandFailedException {
    public TargetItemExistsException() {
    }
    
    public TargetItemExistsException(String msg) {
        super(msg);
    }
}
