package net.lorrerel.common.job;

import java.util.concurrent.ExecutorService;

import net.lorrerel.common.Log;

/**
 * A piece of work that runs in the background on a dispatcher. Like a thread it is started once,
 * can be interrupted (a job still waiting in its queue is then skipped) and joined.
 */
public class Job implements Runnable {
    private final ExecutorService dispatcher;
    /**
     * thread, started, finished and interrupted are read and written only while holding this job's
     * monitor.
     */
    private Thread thread;
    private boolean started;
    private boolean finished;
    private boolean interrupted;

    /** A job for the default dispatcher. */
    public Job() {
        this(Dispatchers.getDefault());
    }

    public Job(ExecutorService dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The work of this job; subclasses override it. */
    public void run() {
    }

    public synchronized void start() {
        // A job runs at most once, as a thread does.
        if (started) {
            throw new IllegalStateException("Job already started: " + this);
        }
        started = true;
        dispatcher.execute(new Runnable() {
            public void run() {
                execute();
            }

            // Lets pool and queue dumps show the job rather than this wrapper.
            public String toString() {
                return Job.this.toString();
            }
        });
    }

    private void execute() {
        synchronized (this) {
            // Interrupted while still queued: run is skipped, but the job is still finished so
            // join returns.
            if (interrupted) {
                finish();
                return;
            }
            // Set under the lock, so interrupt either marks the job before it starts or reaches
            // this thread.
            thread = Thread.currentThread();
        }
        try {
            run();
        } catch (Throwable t) {
            // Logged, not rethrown, so the pool thread survives and the job is still finished.
            Log.write(t);
        } finally {
            synchronized (this) {
                thread = null;
                finish();
            }
            // an interrupt meant for this job must not reach the next job of the pool thread
            Thread.interrupted();
        }
    }

    /**
     * The caller must hold the monitor; notifyAll wakes every waiting join.
     */
    private void finish() {
        finished = true;
        notifyAll();
    }

    /** Interrupts the running job, or makes a job still waiting in its queue be skipped. */
    public synchronized void interrupt() {
        // Does nothing for a job that was never started or has already ended.
        if (started && !finished) {
            interrupted = true;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /** True from start until the job has ended. */
    public synchronized boolean isRunning() {
        return started && !finished;
    }

    /** Waits until the job has ended; returns at once if it was never started. */
    public synchronized void join() throws InterruptedException {
        while (started && !finished) {
            wait();
        }
    }

    /** Waits at most millis milliseconds (0 waits for ever) until the job has ended. */
    public synchronized void join(long millis) throws InterruptedException {
        // 0 waits for ever, as in Thread.join. A negative value returns at once.
        if (millis == 0) {
            join();
            return;
        }
        // wait can wake early, so the time left is computed again each pass. With 500 ms and a
        // wake after 200 ms, it waits about 300 ms more.
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; started && !finished && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
    }
}
