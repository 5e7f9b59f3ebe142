package net.lorrerel.common.job;

import java.util.List;

/**
 * Management view of a job dispatcher, as shown by the job monitor.
 */
public interface DispatcherMBean {
    /** Number of jobs waiting in the queue for a free thread. */
    int getNumberOfQueuedJobs();

    /** Largest number of threads the dispatcher runs at once. */
    int getMaximumPoolSize();

    /** States of the threads the dispatcher currently holds. */
    List<Thread.State> getPoolState();
}
