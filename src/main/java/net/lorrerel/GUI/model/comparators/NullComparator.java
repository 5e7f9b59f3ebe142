package net.lorrerel.GUI.model.comparators;

import java.util.Comparator;

/**
 * This is a comparator that is always 0. This can be
 * used to make a table unsortable.
 */
class NullComparator implements Comparator<Object> {

    /**
     * {@inheritDoc}
     */
    public int compare(final Object o1, final Object o2) {
        // Every pair counts as equal, so a stable sort leaves the input order unchanged.
        return 0;
    }
}
