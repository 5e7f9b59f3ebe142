package net.lorrerel.console.mdk.exceptions;

import org.jetbrains.annotations.NonNls;

/**
 * Invalid object id exception because the object could not be resolved.
 *
 */
@NonNls
public class InvalidObjectIdException extends Exception {

    /**
     * The message is fixed, so callers cannot attach which id failed to resolve.
     */
    public InvalidObjectIdException() {
        super("The object referenced by the MDK cannot be found or is invalid.");
    }
}
