package net.lorrerel.JXDK.util;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.ToStringHelper;

/**
 * This class creates a reference which hold the object at least timeout ms, but maybe more
 * depending on the reference type and the GC times. The timer starts when createReference is called.
 */
public class TimedReferenceFactory<T> {
    private static final Logger LOG = Logger.getLogger(TimedReferenceFactory.class.getName());

    private final long timeout;
    /**
     * Kept in creation order, which the cleanup loop relies on to stop at the first entry that is
     * still young. Guarded by its own monitor.
     */
    private final List<StrongRefData<T>> cleanupList;
    private final ReferenceType type;
    private Thread cleanupThread;
    /**
     * Receives the phantom references that wrap the returned references, once those references
     * become unreachable.
     */
    private final ReferenceQueue<Reference<T>> referenceList;

    /**
     * @param timeout the number of ms before a reference expires. If 0 references are created directly
     * and there is no cleanup thread started.
     * @precondition timeout >= 0
     * @precondition type != null
     */
    public TimedReferenceFactory(final long timeout, final ReferenceType type) {
        if(timeout < 0) throw new IllegalArgumentException("timeout < 0");
        if(type == null) throw new NullPointerException();

        this.timeout = timeout;
        this.cleanupList = new LinkedList<StrongRefData<T>>();
        this.type = type;
        this.referenceList = new ReferenceQueue<Reference<T>>();

        // With timeout 0 there is nothing to expire, so no thread is started.
        if(timeout != 0) {
            cleanupThread = new CleanupThread();
            cleanupThread.start();
        }
    }

    public Reference<T> createReference(final T obj,
                                        final ReferenceQueue<? super T> q) {
        if(timeout == 0) {
            return type.createReference(obj, q);
        } else {
            //a strong reference keeps the object alive until the timeout,
            //a phantom reference tells us when the returned reference itself has been collected.
            Reference<T> ref = type.createReference(obj, q);
            PhantomReference<Reference<T>> ref2ref = new PhantomReference<Reference<T>>(ref, referenceList);
            // This strong reference keeps obj from being collected until the entry is removed.
            StrongRefData<T> data = new StrongRefData<T>(obj, ref2ref);
            synchronized(cleanupList) {
                cleanupList.add(data);
            }
            return ref;
        }
    }

    public Reference<T> createReference(final T obj) {
        return createReference(obj, null);
    }

    public void dispose() {
        if(cleanupThread != null) {
            // The thread may take up to sleepTime to stop, because it notices the interrupt only
            // when remove() wakes up. It can also end through an InterruptedException.
            cleanupThread.interrupt();
            cleanupThread = null;
        }
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("timeout", timeout)
                .append("type", type)
                .toString();
    }

    private static class StrongRefData<T> {
        private final long creationTime;
        private final T strongRef;
        private final PhantomReference<Reference<T>> ref2ref;

        public StrongRefData(T obj, PhantomReference<Reference<T>> ref2ref) {
            this.strongRef = obj;
            this.creationTime = System.currentTimeMillis();
            this.ref2ref = ref2ref;
        }

        public long getAge() {
            return System.currentTimeMillis() - creationTime;
        }

        public PhantomReference<Reference<T>> getReference() {
            return ref2ref;
        }

        public String toString() {
            return new ToStringHelper(this).append("obj", strongRef).
                    append("age", getAge()).append("ref2ref", ref2ref).toString();
        }
    }

    private class CleanupThread extends Thread {
        private static final long sleepTime = 1000;

        public CleanupThread() {
            super("TimedRefCleanupThread");
            setDaemon(true);
            // A daemon thread, so it never keeps the JVM alive.
            setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {
            try {
                while(! isInterrupted()) {
                    // Waits at most sleepTime ms, so expired entries are still cleaned up when no
                    // reference is collected.
                    Reference<? extends Reference<T>> phantomRef = referenceList.remove(sleepTime);

                    synchronized(cleanupList) {
                        if(phantomRef != null) {
                            // Once a returned reference has been collected nobody can reach obj
                            // through it, so its strong entry is removed before the timeout.
                            do {
                                Iterator<StrongRefData<T>> i = cleanupList.iterator();
                                while(i.hasNext()) {
                                    StrongRefData<T> data = i.next();
                                    if(data.getReference() == phantomRef) {
                                        //Remove the entry
                                        i.remove();
                                        break;
                                    }
                                }
                            } while((phantomRef = referenceList.poll()) != null);
                        }

                        //Kill the references that have been around so long that they don't belong
                        //(entries are in insertion order, so the oldest come first)
                        Iterator<StrongRefData<T>> i = cleanupList.iterator();
                        while(i.hasNext()) {
                            StrongRefData<T> data = i.next();
                            // Entries are in creation order, so the first young one means every
                            // later one is younger too.
                            if(data.getAge() < timeout) {
                                break;
                            } else {
                                assert data.getAge() >= timeout;

                                // Clearing the phantom and removing the entry drops the strong
                                // reference; after that only the chosen reference type holds obj.
                                data.getReference().clear();
                                i.remove();
                            }
                        }
                    }
                }  //until interrupted
            } catch(InterruptedException ex) {
                //normal exit - since thread was interrupted
            } catch(Throwable ex) {
                LOG.log(Level.SEVERE, "", ex);
            }
        }  //run()
    }  //CleanupThread
}
