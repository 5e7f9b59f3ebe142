/*
 * Stores segment-level values in the inherited map under a name key and an EWC key. copy builds a
 * new map from a shallow HashMap clone, so keys and value references are shared while later puts
 * stay separate. isEWC reads false when the flag was never set. getMergeKeys reports exactly these
 * two keys.
 */
package com.dratetro.editor.ui.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class SegmentValueMap extends AbstractValueMap {
    
    public static final ValueMapKey<String> NAME = ValueMapKey.valueOf(String.class, "Name");
    public static final ValueMapKey<Boolean> IS_EWC = ValueMapKey.valueOf(Boolean.class, "EWC");
    
    public SegmentValueMap(String name) {
        setName(name);
    }

    public SegmentValueMap() {}
    
    SegmentValueMap(HashMap<ValueMapKey, Object> map) {
        super(map);
    }

    @Override
    public SegmentValueMap copy() {
        return new SegmentValueMap((HashMap<ValueMapKey, Object>) map.clone());
    }

    public void setEWC(boolean isEWC) {
        put(IS_EWC, isEWC);
    }

    public boolean isEWC() {
        return get(IS_EWC, false);
    }

    
    public String getName() {
        return getString(NAME);
    }
    
    public void setName(String name) {
        put(NAME, name);
    }
    
    @Override
    public Collection<ValueMapKey<?>> getMergeKeys() {
        return Arrays.<ValueMapKey<?>> asList(NAME, IS_EWC);
    }
}
