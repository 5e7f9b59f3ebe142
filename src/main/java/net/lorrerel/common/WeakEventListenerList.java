/*
 * Keeps event listeners as pairs of a type and a weak reference, so being registered here does not
 * keep a listener reachable. Entries whose listener has been collected are removed lazily when
 * getListenerList, getListeners or remove walk the list. getListenerList builds the flat
 * alternating type/listener array of an EventListenerList and caches it behind a weak reference,
 * which add and remove clear. Every public method except toString synchronizes on the instance,
 * guarding the shared list and cache. Serialization writes live serializable listeners as
 * class-name/listener pairs ending with null, and reading re-registers them through add.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * An event listener list, which keeps the registered listeners as weak
 * references. <br>
 */
public class WeakEventListenerList extends EventListenerList {

    private static final long serialVersionUID = -8565608272774262836L;

    private static final Logger LOG = Logger.getLogger(WeakEventListenerList.class.getName());

    /**
     * Transient, so readObject must rebuild it via init before adding entries.
     */
    private transient ArrayList<ListenerInfo<?>> listeners;

    /**
     * Weakly held so an unused cached array can be reclaimed. A non-null cached array is returned
     * as is to every caller until add or remove clears it.
     */
    private transient WeakReference<Object[]> listenerListCache;

    /**
     * Creates an empty listener list.
     */
    public WeakEventListenerList() {
        super();
        init();
    }

    private void init() {
        listeners = new ArrayList<ListenerInfo<?>>();
    }

    /*
     * inherit javadoc
     */
    @Override
    public synchronized Object[] getListenerList() {
        Object[] result = listenerListCache != null ? listenerListCache.get() : null;
        if (result != null) {
            return result;
        }
        // Sized for the worst case of two slots per entry. With 3 entries and 1 collected, 6 slots
        // are filled to 4 and then trimmed to 4.
        result = new Object[listeners.size() * 2];
        int resultCount = 0;

        for (Iterator<ListenerInfo<?>> i = listeners.iterator(); i.hasNext();) {
            ListenerInfo<?> info = i.next();
            EventListener l = info.getListener();
            if (l != null) {
                result[resultCount++] = info.getType();
                result[resultCount++] = l;
            } else {
                i.remove();
            }
        }
        if (resultCount != result.length) {
            Object[] tmp = new Object[resultCount];
            System.arraycopy(result, 0, tmp, 0, resultCount);
            result = tmp;
        }
        listenerListCache = new WeakReference<Object[]>(result);
        return result;
    }

    /*
     * inherit javadoc
     */
    @Override
    public synchronized <T extends EventListener> T[] getListeners(Class<T> t) {
        // n counts entries of exactly type t, including collected ones, so the array may be larger
        // than needed and is trimmed below.
        int n = getListenerCount(t);
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(t, n);
        int resultCount = 0;

        for (Iterator<ListenerInfo<?>> i = listeners.iterator(); i.hasNext();) {
            ListenerInfo<?> info = i.next();
            EventListener l = info.getListener();
            if (l != null) {
                // Types are compared by identity, so a listener registered under a supertype or
                // subtype of t is not returned.
                if (info.getType() == t) {
                    result[resultCount++] = t.cast(l);
                }
            } else {
                i.remove();
            }
        }
        if (resultCount != result.length) {
            @SuppressWarnings("unchecked")
            T[] tmp = (T[]) Array.newInstance(t, resultCount);
            System.arraycopy(result, 0, tmp, 0, resultCount);
            result = tmp;
        }
        return result;
    }

    /*
     * inherit javadoc
     */
    @Override
    public synchronized int getListenerCount() {
        // Counts every entry, including ones whose listener has been collected but not yet pruned.
        return listeners.size();
    }

    /*
     * inherit javadoc
     */
    @Override
    public synchronized int getListenerCount(Class<?> t) {
        int count = 0;
        for (ListenerInfo<?> info : listeners) {
            if (info.getType() == t) {
                ++count;
            }
        }
        return count;
    }

    /*
     * inherit javadoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends EventListener> void add(Class<T> t, T l) {
        if (l == null) {
            throw new NullPointerException();
        }
        // Guards callers that bypass generics with raw types, since getListeners later casts each
        // listener to its registered type.
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        // Duplicates are not filtered, so adding the same listener twice creates two entries.
        listeners.add((ListenerInfo) ListenerInfo.create(t, l));
        listenerListCache = null;
    }

    /*
     * inherit javadoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
        if (l == null) {
            throw new NullPointerException();
        }
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }

        // Removes only the first entry that has the same type and the identical listener.
        // Collected entries are pruned only up to that match, because the loop breaks there.
        for (Iterator<ListenerInfo<?>> i = listeners.iterator(); i.hasNext();) {
            ListenerInfo info = i.next();
            EventListener inList = info.getListener();
            if (inList == null) {
                i.remove();
                continue;
            }
            if (info.getType() == t) {
                if (inList == l) {
                    i.remove();
                    break;
                }
            }
        }
        listenerListCache = null;
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Taken before default serialization, so collected entries are pruned and the pairs are a
        // consistent snapshot.
        Object[] list = getListenerList();
        s.defaultWriteObject();

        for (int i = 0; i < list.length; i += 2) {
            Class<?> t = (Class<?>) list[i];
            EventListener l = (EventListener) list[i + 1];

            // Non-serializable listeners are silently left out of the stream.
            if (l instanceof Serializable) {
                s.writeObject(t.getName());
                s.writeObject(l);
            }
        }
        // Null end marker that stops the read loop in readObject.
        s.writeObject(null);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Initialize transient fields.
        init();
        s.defaultReadObject();

        Object listenerTypeOrNull;
        while (null != (listenerTypeOrNull = s.readObject())) {
            EventListener l = (EventListener) s.readObject();
            // Resolved with this class's loader, and re-added through add, which checks the type
            // again and resets the cache.
            Class<EventListener> type = (Class<EventListener>) Class.forName((String) listenerTypeOrNull, true, getClass().getClassLoader());
            add(type, l);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new ToStringHelper(this).append(listeners).toString();
    }

    /**
     * ListenerInfo class ...
     * The type of the listener and a weak pointer to it.
     * <br>
     */
    private static class ListenerInfo<T extends EventListener> {

        private final Class<T> type;

        private final Reference<T> listener;

        protected ListenerInfo(Class<T> type, T listener) {
            this.type = type;
            this.listener = new WeakReference<T>(listener);
        }

        public static <T extends EventListener> ListenerInfo<T> create(Class<T> type, T listener) {
            // In debug mode each entry also records where it was added, for the collection
            // warning.
            if (Configuration.getInstance().isDebug()) {
                return new DebugListenerInfo<T>(type, listener);
            }
            return new ListenerInfo<T>(type, listener);
        }

        protected void writeCollectionWarning() {
            // for non-debug behaviour do nothing
        }

        public Class<T> getType() {
            return type;
        }

        public T getListener() {
            T l = listener.get();
            if (l == null) {
                // Runs on every lookup that finds the listener gone, including from toString, so
                // the debug warning can repeat for one entry until it is pruned.
                writeCollectionWarning();
            }
            return l;
        }

        public String toString() {
            return "[type=" + getType() + ", listener=" + getListener() + "]"; // NOI18N
        }
    } // End of class ListenerInfo.

    /**
     * ListenerInfo class for debug support. Instances keep the stack trace of
     * the thread, which has added the listener.
     */
    private static class DebugListenerInfo<T extends EventListener> extends ListenerInfo<T> {

        private Throwable addStackTrace;

        protected DebugListenerInfo(Class<T> type, T listener) {
            super(type, listener);
            try {
                // Throwing and catching at once captures the stack of the thread that is adding
                // the listener.
                throw new Exception("added"); // NOI18N
            } catch (Throwable ex) {
                this.addStackTrace = ex;
            }
        }

        @Override
        protected void writeCollectionWarning() {
            LOG.log(Level.SEVERE, "Listener of type '" + getType() + "' collected."); // NOI18N
            LOG.log(Level.SEVERE, "Add stack trace: ", addStackTrace); // NOI18N
        }
    } // End of class DebugListenerInfo.
}
