package net.lorrerel.common.job;

import java.util.EventListener;

/**
 * Told when an operation that runs in the background starts and ends.
 */
public interface AsynchronousOperationListener extends EventListener {
    /**
     * For an AsynchronousJob, this is called on the thread that runs the job.
     */
    void asynchronousOperationStarted(AsynchronousOperationEvent e);

    /**
     * For an AsynchronousJob, this follows started even when the work throws.
     */
    void asynchronousOperationEnded(AsynchronousOperationEvent e);
}
