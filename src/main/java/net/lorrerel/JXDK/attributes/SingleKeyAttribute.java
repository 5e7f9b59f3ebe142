/*
 * The base for attributes backed by exactly one property key, which subclasses read through
 * getSingleKey.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public abstract class SingleKeyAttribute<T> extends DefaultNodeAttribute<T> {
    private final PropertyKey singleKey;

    public SingleKeyAttribute(PropertyKey singleKey, Class<?> type) {
        super(singleKey, type);
        // Runs after super has already been given the key, so a null key is rejected only after
        // the parent constructor has run.
        if (singleKey == null) throw new NullPointerException("singleKey");
        this.singleKey = singleKey;
    }

    protected PropertyKey getSingleKey() {
        return singleKey;
    }

}
