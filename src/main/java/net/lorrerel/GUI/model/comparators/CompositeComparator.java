package net.lorrerel.GUI.model.comparators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Compares by the first comparator, and by the next one where the previous ones find the values
 * equal.
 */
public class CompositeComparator<T> implements Comparator<T> {

    private final List<Comparator<? super T>> comparators;

    public CompositeComparator(Collection<? extends Comparator<? super T>> comparators) {
        this.comparators = new ArrayList<Comparator<? super T>>(comparators);
    }

    public int compare(T o1, T o2) {
        for (Comparator<? super T> comparator : comparators) {
            int result = comparator.compare(o1, o2);
            if (result != 0)
                return result;
        }
        return 0;
    }
}
