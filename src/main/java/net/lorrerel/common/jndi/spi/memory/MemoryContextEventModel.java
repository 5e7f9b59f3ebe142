package net.lorrerel.common.jndi.spi.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;

import net.lorrerel.common.ToStringHelper;

/**
 * A manager of event listener registration information.
 */
class MemoryContextEventModel {
    // Inner Class
    // ----------------------------------------------------------------

    /**
     * Listener registration information.
     */
    private static class ListenerInfo {
        /** The pattern that determines which events apply. */
        private final Pattern appliesPattern;
        /** The registered listener. */
        private final NamingListener listener;

        /**
         * Creates a new listener info.
         *
         * @param target The target of the events.
         * @param scope The scope of the target.
         * @param listener The registered listener.
         *
         * @throws NamingException If there is a problem.
         */
        public ListenerInfo(final String target, final int scope, final NamingListener listener) throws NamingException {
            if (listener == null) {
                throw new NullPointerException("listener");
            }

            // The target is quoted so that dots and other characters in it match literally.
            String escapedTarget = Pattern.quote(target);

            if (scope == EventContext.OBJECT_SCOPE) {
                // Events must have the same name.
                appliesPattern = Pattern.compile("^" + escapedTarget + "$");
            } else if (scope == EventContext.ONELEVEL_SCOPE) {
                // Events at the current event level.
                if (target.length() == 0) {
                    // With an empty target, one-level scope matches any name without a dot,
                    // meaning direct children, including the empty name of a changed event.
                    appliesPattern = Pattern.compile("[^\\.]*");
                } else {
                    // Matches the target's direct children only. For a target of a, a.x matches,
                    // but a itself and a.x.y do not.
                    appliesPattern = Pattern.compile("^" + escapedTarget + "\\.[^\\.]*");
                }
            } else if (scope == EventContext.SUBTREE_SCOPE) {
                // Events applying to the entire tree.
                if (target.length() == 0) {
                    appliesPattern = Pattern.compile(".*");
                } else {
                    // Matches the target itself and everything below it. For a target of a, a and
                    // a.x.y match, but ab does not.
                    appliesPattern = Pattern.compile("(?:^" + escapedTarget + "\\..*)|(?:^" + escapedTarget + "$)");
                }
            } else {
                // This is an IllegalArgumentException, not a NamingException.
                throw new IllegalArgumentException("Invalid scope: " + scope);
            }

            this.listener = listener;
        }

        /**
         * Determines whether the target applies to the given name.
         *
         * @param eventSource The source name of the event.
         *
         * @return <code>true</code> if the name befits the target or otherwise lets it through.
         */
        public boolean applies(final String eventSource) {
            return appliesPattern.matcher(eventSource).matches();
        }

        /**
         * Gets the listener.
         *
         * @return The listener.
         */
        public NamingListener getListener() {
            return listener;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("pattern", appliesPattern.pattern())
                    .append("listener", listener)
                    .toString();
        }
    }

    /** The listener information. */
    private final List<ListenerInfo> listenerInfo;

    /**
     * Creates a new instance.
     */
    public MemoryContextEventModel() {
        this.listenerInfo = new ArrayList<ListenerInfo>();
    }

    /**
     * Adds a naming listener.
     *
     * @param target The target of the events.
     * @param scope The scope of the target.
     * @param l The registered listener.
     *
     * @throws NamingException If there's a problem.
     */
    public void addNamingListener(final String target, final int scope, final NamingListener l)
            throws NamingException {
        listenerInfo.add(new ListenerInfo(target, scope, l));
    }

    /**
     * Removes a naming listener.
     *
     * @param l The listener to remove.
     */
    public void removeNamingListener(final NamingListener l) {
        if (l == null) {
            throw new NullPointerException("listener");
        }

        Iterator<ListenerInfo> i = listenerInfo.iterator();
        while (i.hasNext()) {
            ListenerInfo info = i.next();
            // Listeners are compared by identity, and every registration of that listener is
            // removed, whatever its target or scope.
            if (info.getListener() == l) {
                i.remove();
            }
        }
    }

    /**
     * Fires an objectAdded event.
     *
     * @param source The source of the event.
     * @param name The source name of the event
     * @param addedObject The added object
     *
     * @throws NamingException If there's a problem.
     */
    public void fireObjectAdded(final EventContext source, final String name, final Object addedObject)
            throws NamingException {
        // This runs once for each context in the parent chain, with the name given relative to
        // that context.
        List<NamespaceChangeListener> listeners = getRegisteredListeners(name, NamespaceChangeListener.class);
        NamingEvent event = null;
        for (NamespaceChangeListener listener : listeners) {
            // Delay actually instantiating the event until we know that we're needed.
            if (event == null) {
                Binding binding = new Binding(name, addedObject);
                event = new NamingEvent(source, NamingEvent.OBJECT_ADDED, binding, null, null);
            }

            listener.objectAdded(event);
        }
    }

    /**
     * Fires an objectRemoved event.
     *
     * @param source The source of the event.
     * @param name The source name of the event
     * @param removedObject The removed object
     *
     * @throws NamingException If there's a problem.
     */
    public void fireObjectRemoved(final EventContext source, final String name, final Object removedObject)
            throws NamingException {
        List<NamespaceChangeListener> listeners = getRegisteredListeners(name, NamespaceChangeListener.class);
        NamingEvent event = null;
        for (NamespaceChangeListener listener : listeners) {
            // Delay actually instantiating the event until we know that we're needed.
            if (event == null) {
                Binding binding = new Binding(name, removedObject);
                // For a removal, the binding is placed in the old-binding slot and the new binding
                // is null.
                event = new NamingEvent(source, NamingEvent.OBJECT_REMOVED, null, binding, null);
            }

            listener.objectRemoved(event);
        }
    }

    /**
     * Fires an objectChanged event.
     *
     * @param source The source of the event.
     * @param name The source name of the event
     * @param changedObject The changed object
     *
     * @throws NamingException If there's a problem.
     */
    public void fireObjectChanged(final EventContext source, final String name, final Object changedObject)
            throws NamingException {
        List<ObjectChangeListener> listeners = getRegisteredListeners(name, ObjectChangeListener.class);
        NamingEvent event = null;
        for (ObjectChangeListener listener : listeners) {
            // Delay actually instantiating the event until we know that we're needed.
            if (event == null) {
                Binding binding = new Binding(name, changedObject);
                event = new NamingEvent(source, NamingEvent.OBJECT_CHANGED, binding, null, null);
            }

            listener.objectChanged(event);
        }
    }

    /**
     * Determines if there are any registered listeners of the given type.
     *
     * @param listenerClass The listener type.
     *
     * @return <code>true</code> if there are listeners for this type, otherwise <code>false</code>.
     */
    public boolean hasListeners(final Class<? extends NamingListener> listenerClass) {
        if (listenerInfo.isEmpty()) {
            return false;
        }

        for (ListenerInfo info : listenerInfo) {
            if (listenerClass.isInstance(info.getListener())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the registered naming listeners
     * @param name The name of the event.
     * @param listenerClass The listener type
     * @param <T> The listener type.
     *
     * @return The applicable listeners.
     *
     * @throws NamingException If there is a problem
     */
    private <T extends NamingListener> List<T> getRegisteredListeners(final String name, final Class<T> listenerClass)
            throws NamingException {
        List<T> result = null;

        for (ListenerInfo info : listenerInfo) {
            if (listenerClass.isInstance(info.getListener())
                    && info.applies(name)) {
                // No list is allocated when nothing matches; the shared empty list is returned
                // instead.
                if (result == null) {
                    result = new ArrayList<T>();
                }

                result.add(listenerClass.cast(info.getListener()));
            }
        }

        return result == null ? Collections.<T>emptyList() : result;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("listenerInfo", listenerInfo)
                .toString();
    }
}
