/*
 * Names a java.lang.ref strength and builds references of that strength. The only instances are
 * the three constants: the constructor is private, so only the nested classes can extend it. Each
 * constant's createReference wraps the object in its Reference type and registers it on the given
 * queue. A soft reference is cleared under memory pressure, a weak one once the object is only
 * weakly reachable. A phantom reference's get() always returns null, so it only signals collection
 * through the queue.
 */
package net.lorrerel.JXDK.util;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * This class represents a java reference type and creates references of that type.
 */
public abstract class ReferenceType {
    public static final ReferenceType TYPE_WEAK = new ReferenceTypeWeak();
    public static final ReferenceType TYPE_SOFT = new ReferenceTypeSoft();
    public static final ReferenceType TYPE_PHANTOM = new ReferenceTypePhantom();

    private final String name;

    private ReferenceType(final String name) {
        this.name = name;
    }

    /**
     * Package-private, so only code in this package can create references through these types.
     */
    abstract <T> Reference<T> createReference(final T obj,
                                              final ReferenceQueue<? super T> q);

    public String toString() {
        return name;
    }

    static class ReferenceTypeSoft extends ReferenceType {
        ReferenceTypeSoft() {
            super("SOFT");
        }

        <T> Reference<T> createReference(final T obj,
                                         final ReferenceQueue<? super T> q) {
            return new SoftReference<T>(obj, q);
        }
    }

    static class ReferenceTypeWeak extends ReferenceType {
        ReferenceTypeWeak() {
            super("WEAK");
        }

        <T> Reference<T> createReference(final T obj,
                                         final ReferenceQueue<? super T> q) {
            return new WeakReference<T>(obj, q);
        }
    }

    static class ReferenceTypePhantom extends ReferenceType {
        ReferenceTypePhantom() {
            super("PHANTOM");
        }

        <T> Reference<T> createReference(final T obj,
                                         final ReferenceQueue<? super T> q) {
            return new PhantomReference<T>(obj, q);
        }
    }
}
