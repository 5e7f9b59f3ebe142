/*
 * Checked exception that refuses a stretch; the no-argument form uses a fixed message.
 */
package net.lorrerel.GUI.events;

public class StretchVetoException extends Exception {
    public StretchVetoException() {
        super("Stretch vetoed");
    }

    public StretchVetoException(String msg) {
        super(msg);
    }
}
