/*
 * Wraps work as a Job that tells registered AsynchronousOperationListeners when it starts and
 * ends. run fires the start event, runs the optional runnable and fires the end event. Each event
 * carries the job as its source.
 */
package net.lorrerel.common.job;

import java.util.concurrent.ExecutorService;

import javax.swing.event.EventListenerList;

/**
 * A job that tells its listeners when it starts and ends. By default it runs a given runnable
 * between these two events; subclasses that override run() fire them themselves.
 */
public class AsynchronousJob extends Job {
    private final EventListenerList listeners = new EventListenerList();
    private final Runnable runnable;

    public AsynchronousJob() {
        // With no runnable, run only fires the two events.
        this(null);
    }

    public AsynchronousJob(Runnable runnable) {
        this.runnable = runnable;
    }

    public AsynchronousJob(Runnable runnable, ExecutorService dispatcher) {
        // Passes the executor to Job; the other constructors use Job's no-argument constructor.
        super(dispatcher);
        this.runnable = runnable;
    }

    public void run() {
        fireAsynchronousOperationStarted();
        try {
            if (runnable != null) {
                runnable.run();
            }
        } finally {
            // In finally so listeners hear of the end even when the runnable throws; the exception
            // still propagates.
            fireAsynchronousOperationEnded();
        }
    }

    public void addAsynchronousOperationListener(AsynchronousOperationListener l) {
        listeners.add(AsynchronousOperationListener.class, l);
    }

    public void removeAsynchronousOperationListener(AsynchronousOperationListener l) {
        listeners.remove(AsynchronousOperationListener.class, l);
    }

    protected void fireAsynchronousOperationStarted() {
        AsynchronousOperationEvent event = new AsynchronousOperationEvent(this);
        // getListeners returns a new array, so listeners added or removed during firing do not
        // affect this round.
        for (AsynchronousOperationListener l : listeners.getListeners(AsynchronousOperationListener.class)) {
            l.asynchronousOperationStarted(event);
        }
    }

    protected void fireAsynchronousOperationEnded() {
        AsynchronousOperationEvent event = new AsynchronousOperationEvent(this);
        for (AsynchronousOperationListener l : listeners.getListeners(AsynchronousOperationListener.class)) {
            l.asynchronousOperationEnded(event);
        }
    }
}
