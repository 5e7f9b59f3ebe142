/*
 * Watches files by polling their modification times on a daemon thread that the constructor
 * starts. Each watched file maps to its listener list in a WeakHashMap and to its last seen time
 * in a HashMap. Both maps are read and changed only under this watcher's monitor. Every
 * pollInterval milliseconds, a new non-null time fires MODIFIED and is stored. An IOException
 * while reading the time fires DELETED once if a time was recorded, then clears it, so a file that
 * reappears later is reported as modified.
 */
package net.lorrerel.platform;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.EventListenerList;

import net.lorrerel.common.Configuration;
import net.lorrerel.platform.events.FileWatcherEvent;
import net.lorrerel.platform.events.FileWatcherListener;

class DefaultFileWatcher extends FileWatcher {

    /**
     * Milliseconds between polls; setPollInterval keeps it at least 1.
     */
    private long pollInterval;

    private Map<PlatformFile, EventListenerList> fileToListeners = new WeakHashMap<PlatformFile, EventListenerList>();
    private Map<PlatformFile, Date> fileToModificationTime = new HashMap<PlatformFile, Date>();


    public DefaultFileWatcher() {
        // Reads the interval from Configuration and falls back to 1000 ms when no value is
        // configured.
        this(Configuration.getInstance().getLong("net.lorrerel.platform.DefaultFileWatcher.pollInterval", 1000L));
    }

    public DefaultFileWatcher(long pollInterval) {
        setPollInterval(pollInterval);

        // Each instance starts its own poll thread, which runs until it is interrupted.
        PollThread thread = new PollThread();
        thread.start();
    }

    @Override
    public synchronized void addFileWatcherListener(PlatformFile file, FileWatcherListener listener) {
        // The first listener for a file records a baseline time, so an unchanged file does not
        // fire on the first poll.
        EventListenerList list = fileToListeners.get(file);
        if (list == null) {
            list = new EventListenerList();
            fileToListeners.put(file, list);
            try {
                final Date o = file.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME);
                fileToModificationTime.put(file, o);
            } catch (IOException ex) {
                // A null baseline also keeps the file in the weak listener map until it appears.
                fileToModificationTime.put(file, null);
            }

        }
        // EventListenerList does not check for duplicates, so a listener added twice is notified
        // twice for each change.
        list.add(FileWatcherListener.class, listener);
    }

    @Override
    public synchronized void removeFileWatcherListener(PlatformFile file, FileWatcherListener listener) {
        EventListenerList list = fileToListeners.get(file);
        if (list != null) {
            list.remove(FileWatcherListener.class, listener);
            // Removing the last listener stops polling the file; re-adding one later records a
            // fresh baseline.
            if (list.getListenerCount() == 0) {
                fileToListeners.remove(file);
            }
        }
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(long pollInterval) {
        // Zero or negative values are rejected, so sleep always gets a positive delay.
        if (pollInterval < 1) {
            throw new java.lang.IllegalArgumentException("pollinterval has to be >0");
        } else {
            this.pollInterval = pollInterval;
        }
    }




    /**
     * Daemon status keeps this thread from holding the JVM open; minimum priority makes polling
     * yield to other work.
     */
    private class PollThread extends Thread {
        PollThread() {
            super("FileWatcherThread");

            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        public void run() {
            try {
                // interrupted() clears the interrupt flag, and sleep throws InterruptedException
                // if interrupted while waiting; either way the loop ends.
                for (; !interrupted();) {
                    sleep(pollInterval);
                    // Listeners run on this thread while the lock is held and the key set is being
                    // iterated, so a callback that adds a new file or removes a file's last
                    // listener changes the map mid-loop, and the iterator throws
                    // ConcurrentModificationException.
                    synchronized (DefaultFileWatcher.this) {
                        for (PlatformFile file : fileToListeners.keySet()) {
                            try {
                                final Date mod = file.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME);
                                final Date modRef = fileToModificationTime.get(file);
                                // A null time is skipped. For example, a baseline of null and a
                                // file that then appears fires MODIFIED on the next poll.
                                if (mod != null && !mod.equals(modRef)) {
                                    fileToModificationTime.put(file, mod);
                                    fireModifiedToListeners(file);
                                }
                            } catch (IOException ex) {
                                final Date modRef = fileToModificationTime.get(file);
                                // Fires DELETED only if a time was recorded, so a file that stays
                                // unreadable is reported once, not on every poll.
                                if (modRef != null) {
                                    fileToModificationTime.remove(file);
                                    fireDeletedToListeners(file);
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // nothing to do here;clean up and exit
            }
        }

        /**
         * getListenerList holds pairs of class and listener. Stepping back by 2 from the last pair
         * notifies the most recently added listener first. One event is created lazily and shared
         * by all of them.
         */
        private void fireModifiedToListeners(PlatformFile file) {
            EventListenerList list = fileToListeners.get(file);
            if (list != null) {
                final Object[] listenerlst = list.getListenerList();
                FileWatcherEvent evt = null;
                for (int i = listenerlst.length - 2;
                     i >= 0; i -= 2) {
                    if (listenerlst[i] == FileWatcherListener.class) {
                        if (evt == null) {
                            evt = new FileWatcherEvent(file, FileWatcherEvent.FileWatchType.MODIFIED);
                        }
                        ((FileWatcherListener) listenerlst[i + 1]).fileStatusChanged(evt);
                    }
                }
            }
        }

        /**
         * Same walk as fireModifiedToListeners, but the shared event carries DELETED.
         */
        private void fireDeletedToListeners(PlatformFile file) {
            EventListenerList list = fileToListeners.get(file);
            if (list != null) {
                final Object[] listenerlst = list.getListenerList();
                FileWatcherEvent evt = null;
                for (int i = listenerlst.length - 2;
                     i >= 0; i -= 2) {
                    if (listenerlst[i] == FileWatcherListener.class) {
                        if (evt == null) {
                            evt = new FileWatcherEvent(file, FileWatcherEvent.FileWatchType.DELETED);
                        }
                        ((FileWatcherListener) listenerlst[i + 1]).fileStatusChanged(evt);
                    }
                }
            }
        }
    }
}
