/*
 * Stores model values keyed by ValueMapKey in a HashMap and falls back to an optional parent map
 * when a key has no local value. Changes go to a single ChangeListener. put and remove report only
 * for keys whose isFireUpdated is true, while merge and setContent mute events while copying and
 * then report once. Subclasses define copy and the keys that merge takes over.
 */
package com.dratetro.editor.ui.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.TooManyListenersException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Diese Klasse speichert Werte eines Model in einer Map. Der Zugriff auf die
 * Werte ist typischer weise über eindeutige Schlüssel implementiert (eine gute
 * Klasse für Schlüssel ist {@link ValueMapKey}.<br> Grundsätzlich reicht diese
 * Klasse nicht nur um Werte der Annotation Layer zu speichern. Wobei die
 * zentrale Stelle zum Definieren von Conventions durchaus {@link AnnotationKey}
 * ist.
 * 
 */
public abstract class AbstractValueMap implements ValueMap {

    protected final HashMap<ValueMapKey, Object> map;
    /**
     * While this is false, fireChangeEvent and put stay silent; only merge and setContent set it
     * to false.
     */
    private boolean fireUpdateAllowed = true;
    private ValueMap parentMap;
    private ChangeListener changeListener;

    /**
     * Dieser Konstruktor instanziert eine leere Map.
     */
    public AbstractValueMap() {
        this(new HashMap<ValueMapKey, Object>());
    }

    AbstractValueMap(HashMap<ValueMapKey, Object> map) {
        super();
        this.map = map;
    }

    @Override
    public abstract ValueMap copy();

    public abstract Collection<ValueMapKey<?>> getMergeKeys();

    @Override
    public final void merge(ValueMap map) {
        fireUpdateAllowed = false;
        try {
            for (ValueMapKey<?> key : getMergeKeys()) {
                // Values are read through the other map's get, so inherited values are copied too.
                // A key with no value there is stored here as null, and get on this map then falls
                // back to its own parent.
                this.map.put(key, map.get(key));
            }
        }
        finally {
            fireUpdateAllowed = true;
            // This single event fires even when no value changed.
            fireChangeEvent();
        }
    }

    @Override
    public void setContent(AbstractValueMap map) {
        if (!equals(map)) {
            fireUpdateAllowed = false;
            this.map.clear();
            // Only the other map's own entries are copied; its parent map is not taken over.
            this.map.putAll(map.map);
            fireUpdateAllowed = true;
            fireChangeEvent();
        }
    }

    @Override
    public <T> T get(ValueMapKey<T> key, T defaultValue) {
        Object result = map.get(key);
        // A key stored with a null value counts as absent and is looked up in the parent.
        if (result == null && getParentMap() != null) {
            result = getParentMap().get(key);
        }
        if (result == null) {
            result = defaultValue;
        }
        return key.castValue(result);
    }

    @Override
    public boolean isSet(ValueMapKey<?> key) {
        // Values inherited from the parent map also count as set.
        return get(key) != null;
    }

    @Override
    public <T> T get(ValueMapKey<T> key) {
        Object result = map.get(key);
        if (result == null && getParentMap() != null) {
            result = getParentMap().get(key);
        }
        return key.castValue(result);
    }

    @Override
    public <T> T put(ValueMapKey<T> key, T value) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        Object old = map.put(key, value);
        // An event needs a key that fires updates, no merge in progress, and a value that differs
        // both by identity and by equals. Replacing "a" with an equal "a", or null with null,
        // stays silent.
        if (key.isFireUpdated() && fireUpdateAllowed && (old != value && (old == null || !old.equals(value)))) {
            fireChangeEvent();
        }
        return key.castValue(old);
    }

    @Override
    public <T> T remove(ValueMapKey<T> key) {
        Object removed = map.remove(key);
        // Fires only when a non-null value was actually removed.
        if (key.isFireUpdated() && removed != null) {
            fireChangeEvent();
        }
        return key.castValue(removed);
    }

    @Override
    public <T> boolean containsKey(ValueMapKey<T> key) {
        return map.containsKey(key);
    }

    @Override
    public void clear() {
        // Fires whenever the map held entries, whatever the keys' isFireUpdated flags.
        boolean fireUpdate = !map.isEmpty();
        map.clear();
        if (fireUpdate) {
            fireChangeEvent();
        }
    }
    
    @Override
    public TimeCode getTimeCode(ValueMapKey<TimeCode> key) {
        return get(key);
    }

    @Override
    public float getFloat(ValueMapKey<Float> key) {
        return get(key).floatValue();
    }

    @Override
    public int getInt(ValueMapKey<Integer> key) {
        Integer res =  get(key);
        if (res != null) {
            return res.intValue();
        }
        // An unset key gives -1, including one missing from the parent as well.
        return -1;
    }

    @Override
    public long getLong(ValueMapKey<Long> key) {
        Long res = get(key);
        if (res != null) {
            return res.longValue();
        }
        return -1;
    }

    @Override
    public String getString(ValueMapKey<String> key) {
        return get(key);
    }

    void fireChangeEvent() {
        if (!fireUpdateAllowed) {
            return;
        }
        if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) throws TooManyListenersException {
        // There is a single listener slot; a second registration throws until the first listener
        // is removed.
        if (changeListener != null) {
            throw new TooManyListenersException();
        }
        changeListener = l;
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        // Any listener other than the registered one is ignored.
        if (l == changeListener) {
            changeListener = null;
        }
    }

    @Override
    public ValueMap getParentMap() {
        return parentMap;
    }

    @Override
    public void setParentMap(ValueMap map) {
        // Only direct self-parenting is refused.
        if (map == this) {
            throw new IllegalArgumentException("Parent is this");
        }
        parentMap = map;
    }

}
