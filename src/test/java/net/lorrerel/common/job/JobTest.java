/*
 * Exercises jobs and their executors: the listener order and thread of an asynchronous job, strict
 * start order on a queue, interrupts of a queued job and a running job, the queue carrying on
 * after a job throws, and the default dispatcher's monitoring bean read through the platform MBean
 * server. Each queue test makes its own queue, and jobs hand results back through synchronized
 * lists or one-element arrays written from the job's thread.
 */
package net.lorrerel.common.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerInvocationHandler;

import org.junit.Test;

public class JobTest {

    @Test
    public void asynchronousJobRunsInBackgroundAndReportsStartAndEnd() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // A one-element array lets the anonymous Runnable record its thread, because captured
        // locals must be effectively final.
        final Thread[] runner = new Thread[1];
        AsynchronousJob job = new AsynchronousJob(new Runnable() {
            public void run() {
                runner[0] = Thread.currentThread();
                events.add("run");
            }
        }, Dispatchers.getDefault());
        job.addAsynchronousOperationListener(new AsynchronousOperationListener() {
            public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
                events.add("started");
            }

            public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
                events.add("ended");
            }
        });
        job.start();
        job.join();
        // The list is synchronized because entries are added from the job's thread; the expected
        // order is both listener events around the run.
        assertEquals(Arrays.asList("started", "run", "ended"), events);
        // The runnable must have run on a dispatcher thread, not on the thread that called start.
        assertNotSame(Thread.currentThread(), runner[0]);
        assertFalse(job.isRunning());
    }

    @Test
    public void queueRunsJobsOneAfterAnotherInStartOrder() throws Exception {
        ExecutorService queue = Dispatchers.createQueue();
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        List<Job> jobs = new ArrayList<Job>();
        for (int i = 0; i < 5; i++) {
            // A copy of the loop counter that the anonymous job can capture.
            final int n = i;
            Job job = new Job(queue) {
                public void run() {
                    order.add(n);
                }
            };
            jobs.add(job);
            job.start();
        }
        for (Job job : jobs) {
            job.join();
        }
        // The strict order 0 to 4 holds only if the queue runs one job at a time, in the order the
        // jobs were started.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    @Test
    public void interruptSkipsQueuedJobAndStopsRunningOneWithoutHarmingTheNext() throws Exception {
        ExecutorService queue = Dispatchers.createQueue();
        final CountDownLatch running = new CountDownLatch(1);
        final boolean[] interrupted = new boolean[1];
        final boolean[] skippedRan = new boolean[1];
        // This starts as true, so the final assertion fails if next never runs and never
        // overwrites it.
        final boolean[] nextSawInterrupt = {true};
        Job blocking = new Job(queue) {
            public void run() {
                running.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    interrupted[0] = true;
                }
            }
        };
        Job skipped = new Job(queue) {
            public void run() {
                skippedRan[0] = true;
            }
        };
        Job next = new Job(queue) {
            public void run() {
                nextSawInterrupt[0] = Thread.currentThread().isInterrupted();
            }
        };
        blocking.start();
        skipped.start();
        // Waits until blocking is really inside run, so skipped is still queued behind it when it
        // is interrupted.
        assertTrue(running.await(5, TimeUnit.SECONDS));
        // skipped is interrupted while it waits in the queue, and its run must never execute;
        // blocking is interrupted while it sleeps, which ends its sleep with InterruptedException.
        skipped.interrupt();
        blocking.interrupt();
        // next follows blocking on the same queue, and the last assertion requires that the
        // interrupt aimed at blocking does not leak into it.
        next.start();
        // A bounded join makes a stuck queue fail the test instead of hanging it.
        next.join(5000);
        assertFalse(next.isRunning());
        assertTrue(interrupted[0]);
        assertFalse(skippedRan[0]);
        assertFalse(skipped.isRunning());
        assertFalse(nextSawInterrupt[0]);
    }

    @Test
    public void failingJobEndsAndQueueGoesOn() throws Exception {
        ExecutorService queue = Dispatchers.createQueue();
        Job failing = new Job(queue) {
            public void run() {
                throw new IllegalStateException("job failure in test");
            }
        };
        final boolean[] ran = new boolean[1];
        Job after = new Job(queue) {
            public void run() {
                ran[0] = true;
            }
        };
        // after is queued behind the failing job, so ran can only be true if the queue survived
        // the exception.
        failing.start();
        after.start();
        failing.join();
        after.join();
        assertFalse(failing.isRunning());
        assertTrue(ran[0]);
    }

    @Test
    public void defaultDispatcherIsVisibleToTheJobMonitor() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // Built without a queue; the pool-state assertion below relies on this job holding a
        // default dispatcher thread while it waits for release.
        Job job = new Job() {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // end
                }
            }
        };
        job.start();
        // The proxy reaches the bean registered under DEFAULT_DISPATCHER_BEAN_NAME; false means
        // the proxy does not implement the notification emitter interface.
        DispatcherMBean monitor = MBeanServerInvocationHandler.newProxyInstance(
                ManagementFactory.getPlatformMBeanServer(), Dispatchers.DEFAULT_DISPATCHER_BEAN_NAME, DispatcherMBean.class, false);
        assertTrue(monitor.getMaximumPoolSize() > 0);
        // At least one pool entry is expected while the job is still blocked on the latch.
        assertTrue(monitor.getPoolState().size() >= 1);
        assertTrue(monitor.getNumberOfQueuedJobs() >= 0);
        // Releasing the latch lets the job end, so join returns and no dispatcher thread is left
        // waiting.
        release.countDown();
        job.join();
    }
}
