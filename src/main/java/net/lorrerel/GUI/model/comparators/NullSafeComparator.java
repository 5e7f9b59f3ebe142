package net.lorrerel.GUI.model.comparators;

import java.util.Comparator;

/**
 * Puts null before every other value and compares the others with the given comparator.
 */
public class NullSafeComparator<T> implements Comparator<T> {

    private final Comparator<T> comparator;

    public NullSafeComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public int compare(T o1, T o2) {
        if (o1 == null)
            return o2 == null ? 0 : -1;
        if (o2 == null)
            return 1;
        return comparator.compare(o1, o2);
    }
}
