package net.lorrerel.common.job;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;
import javax.management.StandardMBean;

import net.lorrerel.common.Log;

/**
 * Creates the executors that jobs run on: the shared default dispatcher and single threaded
 * queues that run their jobs one after another in the order they were started.
 */
public final class Dispatchers {
    /** Name under which the default dispatcher is registered at the platform MBean server. */
    public static final ObjectName DEFAULT_DISPATCHER_BEAN_NAME = objectName("net.lorrerel.common.job:type=Dispatcher,name=default");

    /**
     * At most this many default jobs run at once; the rest wait in an unbounded queue.
     */
    private static final int DEFAULT_POOL_SIZE = 16;
    /**
     * One counter for queues and pools, so names such as "Queue-1" and "Pool-2" never clash.
     */
    private static final AtomicInteger QUEUE_COUNT = new AtomicInteger();
    /**
     * The bean name and this field must be set before the static block below registers them, so
     * the block has to stay after them.
     */
    private static final Dispatcher DEFAULT = new Dispatcher("Dispatcher-default", DEFAULT_POOL_SIZE);

    static {
        try {
            // A failed registration is only logged; the dispatcher still works without it.
            ManagementFactory.getPlatformMBeanServer().registerMBean(
                    new StandardMBean(DEFAULT, DispatcherMBean.class), DEFAULT_DISPATCHER_BEAN_NAME);
        } catch (Exception e) {
            Log.write(e);
        }
    }

    private Dispatchers() {
    }

    /** The shared dispatcher; jobs started on it run in parallel on a bounded pool of daemon threads. */
    public static ExecutorService getDefault() {
        return DEFAULT;
    }

    /** A new queue whose jobs run one at a time, in the order they were started, on a daemon thread. */
    public static ExecutorService createQueue() {
        return new Dispatcher("Queue-" + QUEUE_COUNT.incrementAndGet(), 1);
    }

    /** A thread factory that makes daemon threads, so pending work does not keep the program alive. */
    public static ThreadFactory createDaemonThreadPool() {
        return new DaemonThreadFactory("Pool-" + QUEUE_COUNT.incrementAndGet());
    }

    private static ObjectName objectName(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            // The name is a constant, so failing here stops the class from initialising.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static class DaemonThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();
        /**
         * Every thread made is recorded for getPoolState. It is guarded by locking the list
         * itself.
         */
        final List<Thread> threads = new ArrayList<Thread>();

        DaemonThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        public Thread newThread(Runnable r) {
            // For example "Dispatcher-default-1".
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            synchronized (threads) {
                threads.add(t);
            }
            return t;
        }
    }

    private static class Dispatcher extends ThreadPoolExecutor implements DispatcherMBean {
        Dispatcher(String name, int poolSize) {
            // Core and maximum are equal and the queue is unbounded, so there are never more than
            // poolSize threads and no job is ever rejected. With poolSize 1, jobs run strictly in
            // order.
            super(poolSize, poolSize, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DaemonThreadFactory(name));
            // Idle threads, core ones included, end after 30 seconds, so an idle dispatcher holds
            // no threads.
            allowCoreThreadTimeOut(true);
        }

        public int getNumberOfQueuedJobs() {
            // Counts only waiting jobs, not running ones.
            return getQueue().size();
        }

        public List<Thread.State> getPoolState() {
            List<Thread> threads = ((DaemonThreadFactory) getThreadFactory()).threads;
            List<Thread.State> result = new ArrayList<Thread.State>();
            synchronized (threads) {
                // Iterates over a copy so that ended threads can be removed while looping; they
                // are dropped only when the state is asked for.
                for (Thread t : new ArrayList<Thread>(threads)) {
                    Thread.State state = t.getState();
                    if (state == Thread.State.TERMINATED) {
                        threads.remove(t);
                    } else {
                        result.add(state);
                    }
                }
            }
            return result;
        }
    }
}
