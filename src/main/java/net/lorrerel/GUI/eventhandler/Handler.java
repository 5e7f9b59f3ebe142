package net.lorrerel.GUI.eventhandler;

/**
 * A piece of GUI work queued for later; its receiver may disable it before it runs, for example
 * when the data it would change is thrown away.
 */
public interface Handler extends Runnable {

    void setDisabled(boolean disabled);

    /**
     * Lets the receiver see whether the queued work was disabled before it runs.
     */
    boolean isDisabled();
}
