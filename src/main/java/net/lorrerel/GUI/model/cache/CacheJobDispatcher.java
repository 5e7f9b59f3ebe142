package net.lorrerel.GUI.model.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * This dispatcher will create and manage loading jobs for caching.
 *
 */
class CacheJobDispatcher {

    /**
     * A single process-wide dispatcher, shared by all view caches through getInstance.
     */
    private static CacheJobDispatcher INSTANCE;

    /**
     * Held weakly so a cache that is never disposed can still be collected; the cleanup thread
     * prunes cleared references.
     */
    private final List<Reference<AbstractViewIconCache>> registerViewCaches;

    /** The number of threads in pool. */
    private final int threadCount;

    /**
     * The executer used for this dispatcher.
     */
    private final ExecutorService executor;

    /** The stackn where icon loading jobs were pushed onto. */
    private final Stack<CacheEntry> stack;

    private boolean jobsInitialized;

    protected CacheJobDispatcher() {
        this(AbstractViewIconCache.LOADING_THREAD_COUNT);
    }

    /**
     * Creates an instance.
     *
     * @param threadCount the number of threads in worker thread pool
     */
    protected CacheJobDispatcher(int threadCount) {
        this.registerViewCaches = new ArrayList<Reference<AbstractViewIconCache>>();
        this.stack = new Stack<CacheEntry>();
        this.jobsInitialized = false;

        // Created at once, but threads are started lazily in initJobs on the first push.
        this.executor = Executors.newFixedThreadPool(threadCount);
        this.threadCount = threadCount;
    }

    public static synchronized CacheJobDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CacheJobDispatcher();
        }
        return INSTANCE;
    }

    public int getStackSize(AbstractViewIconCache cache) {
        int count = 0;
        synchronized (stack) {
            for (CacheEntry entry : stack) {
                if (entry.getIconCache() == cache) {
                    count++;
                }
            }
        }
        return count;
    }

    void registerViewIconCache(AbstractViewIconCache cache) {
        synchronized (registerViewCaches) {
            registerViewCaches.add(new WeakReference<AbstractViewIconCache>(cache));
        }
    }

    void unregisterViewIconCache(AbstractViewIconCache cache) {
        synchronized (registerViewCaches) {
            Iterator<Reference<AbstractViewIconCache>> i = registerViewCaches.iterator();
            while (i.hasNext()) {
                Reference<AbstractViewIconCache> ref = i.next();
                if (ref.get() == cache || ref.get() == null) {
                    i.remove();
                }
            }
        }
    }

    /**
     * The stack is LIFO, so the most recently requested icons load first. A duplicate push is
     * ignored.
     */
    public void push(CacheEntry entry) {
        synchronized (stack) {
            initJobs();
            if (!stack.contains(entry)) {
                stack.push(entry);
                stack.notify();
            }
        }
    }

    public void remove(CacheEntry entry) {
        synchronized (stack) {
            stack.removeElement(entry);
        }
    }

    public void removeAll(AbstractViewIconCache cache) {
        synchronized (stack) {
            Iterator<CacheEntry> itr = stack.iterator();
            while (itr.hasNext()) {
                CacheEntry entry = itr.next();
                if (entry.getIconCache() == cache) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Blocks until an entry is available. An interrupt while waiting ends the calling job.
     */
    private CacheEntry nextEntry() throws InterruptedException {
        synchronized (stack) {
            while (stack.isEmpty()) {
                stack.wait();
            }
            return stack.pop();
        }
    }

    /**
     * Listeners are always notified on the Swing event thread.
     */
    private void fireIconResolvedEventInGuiThread(final CacheEntry entry) {
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                AbstractViewIconCache cache = entry.getIconCache();
                cache.fireIconResolvedEvent(entry);
            }
        });
    }

    /**
     * Called with the stack lock held, which keeps the threads from being started twice. With the
     * default of 4 threads, 3 loaders and 1 cleanup job run, so a count of 1 gives no loader at
     * all.
     */
    private void initJobs() {
        if (!jobsInitialized) {
            jobsInitialized = true;
            // start the loading jobs; one thread is left for the cleanup job
            for (int i = 0; i < threadCount - 1; i++) {
                new LoadingJob(executor, "LoadIconJob_" + threadCount).start();
            }
            // also create a cleanup task.
            new CleanupThread(executor).start();
        }
    }

    /**
     * Job to load cache items from stack. This job will pop the top cache entry
     * from stack, checkout if entry is visible and load icon with
     * {@link AbstractViewIconCache#createIcon(CacheEntry)}. At end
     * {@link AbstractViewIconCache#fireIconResolvedEvent(CacheEntry)} is fired.
     */
    class LoadingJob extends Job {

        private VisibilityHelper visibility;
        private boolean running;
        private String name;

        public LoadingJob(ExecutorService dispatcher, String name) {
            super(dispatcher);
            running = false;
            this.name = name;
        }

        public String toString() {
            return name;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    final CacheEntry entry = nextEntry();
                    if (entry.getIconCache().isDisposed()) {
                        continue;
                    }
                    boolean updateNeeded = true;
                    // Locking the entry keeps cleanup from judging its age while the icon is being
                    // created.
                    synchronized (entry) {
                        // runcount includes this entry from here until the finally block, so
                        // isLoading stays true while it loads.
                        setRunning(entry, true);
                        try {
                            // may be the visibility state has change, so
                            // request visibility for each entry again
                            // (lock if entry is from cache).
                            if (isVisible(entry)) {
                                checkThread();
                                updateNeeded = entry.getIconCache().createIcon(entry);
                                // A null icon becomes UNKNOWN_ICON, which getIcon re-queues only
                                // after MAX_ICON_LIFE_TIME.
                                if (entry.getIcon() == null) {
                                    entry.setIcon(AbstractViewIconCache.UNKNOWN_ICON);
                                }
                            }
                        } catch (ImageLoadingFailedException ex) {
                            Log.writeError("Image loading fails:");
                            Log.write(ex.getTargetException());
                            entry.setIcon(AbstractViewIconCache.ERROR_ICON);
                        } finally {
                            setRunning(entry, false);
                        }
                    }
                    // An interrupt here stops the loop without firing an event for this entry.
                    checkThread(); // the updateNeeded value must be guaran
                                    // teed
                    if (updateNeeded) {
                        fireIconResolvedEventInGuiThread(entry);
                    }
                }
            } catch (InterruptedException ex) {
                // Leave run method
                return;
            } finally {
                running = false;
            }
        }

        /**
         * This reads and clears the flag, so each check consumes the interrupt.
         */
        private boolean isInterrupted() {
            // see if current thread is interrupted (Thread.interrupted()
            // clears the interrupt state)
            return Thread.interrupted();
        }

        /**
         * Returns true if this entry is visible for it's pending image cache. This
         * method may lock the cache if there are caches. If using visibility data
         * from caches please lock the needed caches before calling this method.
         *
         * @param entry the current cache entry.
         * @return <code>true</code> if the entry is visible - or visibility could
         *         not be determined.
         * @throws InterruptedException if thread is interrupt.
         */
        private boolean isVisible(CacheEntry entry) throws InterruptedException {
            if (visibility == null) {
                visibility = new VisibilityHelper();
            }
            return visibility.isVisible(entry);
        }

        /**
         * Throws an InterruptedException if thread is interrupt;
         *
         * @throws InterruptedException
         */
        private void checkThread() throws InterruptedException {
            if (isInterrupted()) {
                throw new InterruptedException();
            }
        }

        /**
         * Set the status of <code>running</code> and update the run count of the
         * entry's cache.
         *
         * @param entry the current cache entry.
         * @param value the new value.
         */
        private void setRunning(CacheEntry entry, boolean value) {
            // The running flag keeps the increments and decrements paired, so a second call with
            // the same value does not change the count twice.
            AbstractViewIconCache cache = entry.getIconCache();
            synchronized (cache.getRunCountLock()) {
                if (value && running) {
                    cache.decreaseRunCount();
                }
                if (value || running) {
                    running = value;
                    if (value) {
                        cache.increaseRunCount();
                    } else {
                        cache.decreaseRunCount();
                    }
                }
            }
        }

    }

    protected class CleanupThread extends Job {

        public CleanupThread(ExecutorService dispatcher) {
            super(dispatcher);
        }

        public void run() {
            try {
                while (!isInterrupted()) {
                    // The sweep runs once every MAX_CACHE_AGE ms, so an unused entry can live
                    // about twice that long.
                    Thread.sleep(AbstractViewIconCache.MAX_CACHE_AGE);
                    synchronized (registerViewCaches) {
                        Iterator<Reference<AbstractViewIconCache>> i = registerViewCaches
                                .iterator();
                        while (i.hasNext()) {
                            AbstractViewIconCache cache = i.next().get();
                            if (cache != null) {
                                cleanCache(cache.getCache(), System.currentTimeMillis());
                            } else {
                                Log.writeWarning("AbstractViewIconCache not removed from CacheJobDispatcher");
                                i.remove();
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // exit
            }
        }

        /**
         * The Hashtable enumeration does not fail when the table changes, but an entry removed in
         * the meantime makes get return null.
         */
        private void cleanCache(final Cache cache, long currentTime) throws InterruptedException {
            // remove all entries if `age` >
            // AbstractViewIconCache.MAX_CACHE_AGE
            // and no longer visible
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                if (isInterrupted()) {
                    return;
                }
                Object key = keys.nextElement();
                final CacheEntry entry = cache.get(key);
                if (entry == null) {
                    continue;
                }
                synchronized (entry) {
                    // This only schedules the work. The visibility check and the removal both
                    // happen later on the Swing thread.
                    if (entry.getAge(currentTime) >= AbstractViewIconCache.MAX_CACHE_AGE) {
                        flushIfNotVisible(entry);
                    }
                }
            }

        }

        public String toString() {
            return "IconCacheCleanupJob";
        }

        private void flushIfNotVisible(final CacheEntry entry) {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    AbstractViewIconCache cache = entry.getIconCache();
                    boolean isVisible = cache.isEntryVisible(entry);
                    if (!isVisible) {
                        // entries are stored under their value as key
                        cache.getCache().remove(entry.getValue());
                        CacheJobDispatcher.this.remove(entry);
                    }
                }
            });
        }

        private boolean isInterrupted() {
            // see if current thread is interrupted (Thread.interrupted()
            // clears the interrupt state)
            return Thread.interrupted();
        }

    }

}
