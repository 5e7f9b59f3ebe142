/*
 * A checked command failure that carries only a message string.
 */
package net.lorrerel.JXDK;

public class MonikerNotFoundException extends CommandFailedException {
    public MonikerNotFoundException(final String errStr) {
        super(errStr);
    }
}
