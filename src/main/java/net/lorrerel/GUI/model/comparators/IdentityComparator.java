package net.lorrerel.GUI.model.comparators;

import java.util.Comparator;

/**
 * This comparator compares 2 objects based on equality. The comparator
 * is only defined for components that have a proper hashcode (e.g.
 * by not implementing a own hashcode method).
 * <p>
 * The comparison is based on hashcode, thus of two objects that are not equal
 * the object with the smaller hashcode is earlier in the index.
 */
class IdentityComparator implements Comparator<Object> {

    /**
     * {@inheritDoc}
     */
    public int compare(final Object o1, final Object o2) {
        // Calls equals on o1, so null is only handled by the null-safe wrapper used in
        // Comparators.
        if (o1.equals(o2)) {
            return 0;
        }
        // Unequal objects with equal hash codes both give -1, so the order for them is not
        // consistent.
        return o1.hashCode() > o2.hashCode() ? 1 : -1;
    }

}
