package net.lorrerel.GUI.events;

import java.util.EventObject;

/**
 * An icon cache resolved the icon of the given value.
 */
public class IconCacheEvent extends EventObject {

    private final Object value;

    /**
     * The source is the cache; value is the object whose icon was resolved.
     */
    public IconCacheEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
