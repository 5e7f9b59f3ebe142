package net.lorrerel.GUI.util;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.job.AsynchronousJob;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;

public abstract class AvidSwingWorker<T> {
	private static final Logger LOG = Logger.getLogger(AvidSwingWorker.class.getName());

	/**
	 * Written by the worker thread and read by other threads, so it is only accessed through the
	 * synchronized getter and setter.
	 */
	private T value;

	private DebugWrapperException callerStackTrace = null;

	/**
	 * Assigned once in the constructor; the job inside it is set to null when construct ends or
	 * the worker is interrupted, and get, start and interrupt use that null as the "no running
	 * job" signal.
	 */
	private JobVar jobVar;

	/**
	 * Class to maintain reference to current worker thread under a separate synchronization control.
	 */
	private static class JobVar {
		private Job job;

		JobVar(Job j) {
			this.job = j;
		}

		synchronized Job get() {
			return job;
		}

		synchronized void clear() {
			this.job = null;
		}
	}

	/**
	 * Get the value produced by the worker thread, or null if it hasn't been constructed yet.
	 */
	protected synchronized T getValue() {
		return value;
	}

	/**
	 * Set the value produced by worker thread
	 */
	private synchronized void setValue(T x) {
		value = x;
	}

	/**
	 * Compute the value to be returned by the <code>get</code> method.
	 */
    public abstract T construct() throws Exception;

	/**
	 * Called on the event dispatching thread (not on the worker thread) after the <code>construct</code> method has returned.
	 */
	public abstract void finished();

	/**
	 * Interrupts the worker thread. Call this method to force the worker to stop what it's doing.
	 */
	public void interrupt() {
        // The job is read once into a local, so a concurrent clear cannot leave a null between the
        // check and the call.
        Job t = jobVar.get();
		if (t != null) {
			t.interrupt();
		}
		jobVar.clear();
	}

	/**
	 * Return the value created by the <code>construct</code> method. Returns null if either the constructing
	 * threw an exception or the calling thread was interrupted while waiting.
	 */
	public T get() {
		// Loops because join can return while the job is still referenced; the loop only exits
		// once the reference has been cleared or the wait is interrupted.
		while (true) {
            Job t = jobVar.get();
			if (t == null) {
				return getValue();
			}
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt(); // propagate
																				// interrupt
																				// bit to
																				// current Thread
				return null;
			}
		}
	}

	/**
	 * Create an "AvidSwingWorker" with a default dispatcher.
	 */
	public AvidSwingWorker() {
		this(Dispatchers.getDefault());
	}
	
	/**
	 * Create an "AvidSwingWorker".
	 *
	 * @param dispatcher the ExecutorService to use for asynchronous execution
	 */
	public AvidSwingWorker(ExecutorService dispatcher) {
        final Runnable doFinished = new Runnable() {
			public void run() {
                try {
                    AvidSwingWorker.this.finished();
                } catch (Throwable ex) {
                    handleException(ex);
                }
			}
		};

        final Runnable doConstruct = new Runnable() {
			public void run() {
                try {
                    // finished is queued only after construct succeeds; on failure handleException
                    // runs instead and finished is never called.
                    setValue(construct());
                    SwingTask.invokeLater(doFinished);
                } catch (Throwable ex) {
                    handleException(ex);
                    return;
                } finally {
                    // Cleared in every case, including failure, so get cannot keep waiting on a
                    // finished job.
                    jobVar.clear();
                }
			}
		};
        Job t = new AsynchronousJob(doConstruct, dispatcher);
        jobVar = new JobVar(t);
	}

	protected void handleException(Throwable ex) {
		if (SwingTask.ignoreException(ex)) {
			return;
		}

		// Attaches the caller's stack captured in start to the innermost cause, so the log shows
		// who started the worker. Setting that cause fails if it was already set, and that failure
		// is ignored.
		if (isDebug() && callerStackTrace != null) {
			Throwable lastCause = ex;
			while (lastCause.getCause() != null) {
				lastCause = lastCause.getCause();
			}
			try {
                ex = lastCause.initCause(callerStackTrace);
            } catch (IllegalStateException e) {
                // the cause of the innermost exception has already been initialized
            }

		}
		// An interrupted worker only logs at INFO level and shows no dialog.
		if (Thread.currentThread().isInterrupted()) {
			LOG.log(Level.INFO, "Exception in interrupted thread", ex);
		} else {
			LOG.log(Level.SEVERE, "", ex);
			final Throwable finalEx = ex;
            SwingTask.invokeLater(new Runnable() {
				public void run() {
					displayException(finalEx);
				}
			});
		}
	}

	protected void displayException(Throwable ex) {
		ShowMessageDialogInvoker.handleException(ex);
	}

	private boolean isDebug() {
		return Configuration.getInstance().isDebug();
	}

	/**
	 * Start the worker thread.
	 */
	public void start() {
		// A throwaway exception records the stack of the thread calling start, but only in debug
		// mode.
		if (isDebug()) {
			try {
				throw new DebugWrapperException();
			} catch (DebugWrapperException ex) {
				// We'll capture the caller's stacktrace, so we can
				// append it to the exception handled by this
				// AvidSwingWorker.
				callerStackTrace = ex;
			}
		}

        // After interrupt has cleared the job, start does nothing, so a worker cannot be started
        // again.
        Job t = jobVar.get();
		if (t != null) {
			t.start();
		}
	}

	/**
	 * An Exception which is used as cause of all exceptions which occur in this AvidSwingWorker, so that the real cause will
	 * become visible, even if the caller of the AvidSwingWorker is in some other thread than the event dispatcher.
	 */
	private static class DebugWrapperException extends Exception {
		private static final long serialVersionUID = 1L;

		public DebugWrapperException() {
			super("This is not a real exception! "
					+ "This exception is just there to show the stacktrace of the caller of the thread which threw the parent exceptions.");
		}
	}
}
