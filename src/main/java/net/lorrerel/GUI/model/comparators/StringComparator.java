package net.lorrerel.GUI.model.comparators;

import java.util.Comparator;

import net.lorrerel.common.ToStringHelper;

/**
 * This is a helper class to compare objects. The main advantage
 * to <code>String</code> is, that this comparator compares simply
 * the value of the <code>toString</code> method and can therefore
 * be used on different objects what allows more compatibility.
 */
class StringComparator implements Comparator<Object> {

    /**
     * Wether this comparator is case-sensitve or not.
     */
    private final boolean ignoreCase;

    /**
     * This constructor creates a new immutable <code>StringComparator</code>
     * inside of this package.
     *
     * @param ignoreCase Whether case is ignored on comparison.
     */
    StringComparator(final boolean ignoreCase) {
        super();
        // True means case is ignored; the field comment describes the opposite.
        this.ignoreCase = ignoreCase;
    }

    /**
     * {@inheritDoc}
     */
    public int compare(final Object o1, final Object o2) {
        // toString is called without a null check; nulls are handled by the null-safe wrapper in
        // Comparators.
        final String s1 = o1.toString();
        final String s2 = o2.toString();

        if (ignoreCase) {
            // Different objects with the same toString compare as 0.
            return s1.compareToIgnoreCase(s2);
        } else {
            return s1.compareTo(s2);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.append("ignoreCase", ignoreCase);
        return helper.toString();
    }
}
