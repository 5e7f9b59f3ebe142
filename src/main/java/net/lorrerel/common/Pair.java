/*
 * Holds two values of any types, each possibly null, fixed at construction; equals and hashCode
 * both use both values, so equal pairs can serve as map keys or set members.
 */
package net.lorrerel.common;

import java.io.Serializable;

/**
 * An immutable pair of two values, compared by both values.
 */
public class Pair<F, S> implements Serializable {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> valueOf(F first, S second) {
        return new Pair<F, S>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        // Null-safe comparison: a null value matches only a null value in the other pair.
        return (first == null ? p.first == null : first.equals(p.first))
                && (second == null ? p.second == null : second.equals(p.second));
    }

    public int hashCode() {
        // Null values count as 0; e.g. hashes 1 and 2 give 31 * 1 + 2 = 33.
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
