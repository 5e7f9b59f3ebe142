package net.lorrerel.GUI.eventhandler;

/**
 * Handler that only keeps its disabled flag; subclasses check it in run().
 */
public abstract class AbstractHandler implements Handler {

    /**
     * Volatile, so a change is seen by run() on any thread.
     */
    private volatile boolean disabled;

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
