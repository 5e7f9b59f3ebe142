package net.lorrerel.common;

/**
 * A holder of a value that can be set, e.g. to hand a result out of an inner class or another thread.
 */
public final class MutableReference<T> {
    /**
     * volatile makes a set visible to get in other threads. A get followed by a set is still not
     * atomic.
     */
    private volatile T value;

    private MutableReference(T value) {
        this.value = value;
    }

    public static <T> MutableReference<T> valueOf(T value) {
        return new MutableReference<T>(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
