/*
 * Keeps distinct int values in a TreeSet, so an added duplicate collapses into one copy and the
 * values stay sorted for toIntArray and toString.
 */
package net.lorrerel.common;

import java.util.TreeSet;

/**
 * A set of int values.
 */
public class IntSet {
    private final TreeSet<Integer> values = new TreeSet<Integer>();

    public void add(int value) {
        values.add(value);
    }

    public void addAll(IntSet other) {
        values.addAll(other.values);
    }

    public void clear() {
        values.clear();
    }

    /** The values in ascending order. */
    public int[] toIntArray() {
        // Sized to the count of distinct values, so an empty set gives an empty array; adding 5, 2
        // and 5 yields [2, 5].
        int[] result = new int[values.size()];
        int i = 0;
        for (int value : values) {
            result[i++] = value;
        }
        return result;
    }

    public String toString() {
        return values.toString();
    }
}
