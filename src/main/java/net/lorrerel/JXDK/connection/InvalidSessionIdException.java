/*
 * Exception whose only constructor builds its message from a fixed localization key with no
 * arguments.
 */
package net.lorrerel.JXDK.connection;

public class InvalidSessionIdException extends MalformedDataException {

    public InvalidSessionIdException() {
        super("net.lorrerel.JXDK.InvalidSessionIdException.Message", new Object[0]);
    }

}
