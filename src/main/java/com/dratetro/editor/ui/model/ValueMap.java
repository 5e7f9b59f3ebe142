/*
 * Defines a map of values keyed by typed ValueMapKey, with typed getters, a get that falls back to
 * a default, put, remove and clear. It also covers copying, merging another map, replacing
 * content, a parent-map link and change listeners. Adding a listener may throw
 * TooManyListenersException, so an implementation can limit how many it accepts.
 */
package com.dratetro.editor.ui.model;

import java.util.TooManyListenersException;

import javax.swing.event.ChangeListener;

import net.lorrerel.wghelpers.timecode.TimeCode;

public interface ValueMap {
    
    public ValueMap copy();

    public <T> boolean containsKey(ValueMapKey<T> key);

    public void setContent(AbstractValueMap content);

    public float getFloat(ValueMapKey<Float> key);

    public int getInt(ValueMapKey<Integer> key);

    public long getLong(ValueMapKey<Long> key);

    public String getString(ValueMapKey<String> key);
    
    public <T> T get(ValueMapKey<T> key);

    public void addChangeListener(ChangeListener listener) throws TooManyListenersException;
    
    public void removeChangeListener(ChangeListener listener);
    
    public ValueMap getParentMap();

    public void setParentMap(ValueMap parentMap);

    public <T> T put(ValueMapKey<T> key, T value);

    public void merge(ValueMap map);

    /**
     * Returns defaultValue when the key has no value; SegmentValueMap.isEWC relies on this to read
     * false.
     */
    public <T> T get(ValueMapKey<T> key, T defaultValue);

    public boolean isSet(ValueMapKey<?> key);

    public <T> T remove(ValueMapKey<T> key);

    public void clear();

    public TimeCode getTimeCode(ValueMapKey<TimeCode> key);

}
