package net.lorrerel.GUI.model.comparators;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import net.lorrerel.common.Instant;

/**
 * This class is a utility class to create/return special comparators.
 */
public class Comparators {

    /**
     * For compatible comparison, use case insensitive String compare.
     */
    private static final Comparator<Object> TO_STRING_COMPARATOR =
        makeNullSafe(new StringComparator(true));
    /**
     * Case sensitive String compare of the toString values.
     */
    private static final Comparator<Object> CASE_SENSITIVE_TO_STRING_COMPARATOR =
        makeNullSafe(new StringComparator(false));
    /**
     * Compares only identity.
     */
    private static final Comparator<Object> IDENTITY_COMPARATOR =
        makeNullSafe(new IdentityComparator());
    /**
     * Compares the database time code.
     */
    private static final TimeCodeComparator TIME_CODE_COMPARATOR =
        new TimeCodeComparator();
    /**
     * Compares on minutes (returns zero if Instants differs only in
     * seconds, millis, ...).
     */
    private static final  Comparator<Instant> MINUTE_INSTANT_COMPARATOR =
        makeNullSafe(new InstantUIComparator());
    /**
     * Always returns 0. Can be used to make a table unsortable.
     */
    private static final NullComparator NULL_COMPARATOR =
        new NullComparator();


    /**
     * String comparator instance.
     */
    private static final Comparator<String> STRING_COMPARATOR =
        makeNullSafe(String.CASE_INSENSITIVE_ORDER);

    /**
     * Comperator for colors.
     */
    private static final Comparator<Color> COLOR_COMPARATOR =
        makeNullSafe(new ColorComparator());

    /**
     * Utility class, not instantiable.
     */
    private Comparators() { }

    /**
     * Returns comperator for colors.
     *
     * @return comperator.
     */
    public static Comparator<Color> colorComparator() {
        return COLOR_COMPARATOR;
    }

    /**
     * Returns a comparator that always returns 0 on compare(Object, Object).
     * @return Comparator that always return 0.
     * @see NullComparator
     */
    public static Comparator<Object> noSortComparator() {
        return NULL_COMPARATOR;
    }

    /**
     * Converting function because java type checks are not strong enough
     * at this point.
     * 
     * @param <T> Arbitrary Type
     * @return Comparator.
     */
    public static <T extends Comparable<? super T>> Comparator<T> comparableComparator() {
        return Comparators.makeNullSafe(new ComparableComparator<T>());
    }
    
    /**
     * Creates composite of the given comparators.
     * @param comparators  comparators
     * @return COmposted comparator
     */
    public static <T> Comparator<T> composite(Comparator<? super T> ... comparators) {
        // Arrays.asList wraps the varargs array without copying it.
        return new CompositeComparator<T>(Arrays.asList(comparators));
    }

    /**
     * Creates composite of the given comparators.
     * @param comparators  comparators
     * @return COmposted comparator
     */
    public static <T> Comparator<T> composite(Collection<? extends Comparator<? super T>> comparators) {
        return new CompositeComparator<T>(comparators);
    }
    
    /**
     * Returns a instance of a case-insensitive <code>String</code> comparator.
     * It returns always the same instance.
     *
     * @return The default comparator for comparing <code>String</code>s.
     */
    public static Comparator<String> stringComparator() {
        return STRING_COMPARATOR;
    }

    /**
     * This method returns a <code>StringComparator</code>. It returns always
     * the same instance.
     *
     * @return The <code>StringComparator</code> for comparing their <code>toString</code> method.
     * @see StringComparator
     */
    public static Comparator<Object> toStringComparator() {
        return TO_STRING_COMPARATOR;
    }

    /**
     *
     * @return case-sensitive toString-comparator.
     */
    public static Comparator<Object> caseSensitiveToStringComparator() {
        return CASE_SENSITIVE_TO_STRING_COMPARATOR;
    }

    /**
     * This method returns a <code>IdentityComparator</code>.
     *
     * @return An <code>IdentityComparator</code>.
     * @see IdentityComparator
     */
    public static Comparator<Object> identityComparator() {
        return IDENTITY_COMPARATOR;
    }

    /**
     * This method returns a <code>Comparator</code> to compare objects
     * that represents a timecode (e.g. 00.00.00.00).
     * The comparison is done on String-Level, but the String is parsed as
     * <code>TimeCode</code>.
     *
     * @return <code>Comparator</code> for <code>TimeCode</code>s.
     * @see TimeCodeComparator
     */
    public static Comparator<String> timeCodeComparator() {
        return TIME_CODE_COMPARATOR;
    }

    /**
     * This method returns a <code>Comparator</code> to compare <code>Instant</code>s
     * on a minute basis. All settings that are smaller than a minute are ignored.
     *
     * @return <code>Comparator</code> to compare <code>Instant</code>s
     * @see InstantUIComparator
     */
    public static Comparator<Instant> minuteInstantComparator() {
        return MINUTE_INSTANT_COMPARATOR;
    }

    /**
     * This converts the given <code>Comparator</code> into
     * a <code>NullSafeComparator</code>.
     *
     * @param cmp Comparator that is inner to this comparator.
     * @return <code>NullSafeComparator</code> using the given base comparator.
     * @see NullSafeComparator
     */
    public static <T> Comparator<T> makeNullSafe(final Comparator<T> cmp) {
        // Every call wraps the comparator again; wrapping an already null-safe comparator adds one
        // more layer.
        return new NullSafeComparator<T>(cmp);
    }

    /**
     * This method reverses a <code>Comparator</code>. Thus the result
     * of a compare operation of this comparator is reversed.
     * <pre>
     *  -1 -> 1
     *   0 -> 0 (for symmetric comparators)
     *  +1 -> -1
     * </pre>
     * If called with a reversed comparator (a comparator that already
     * reverses semantics), the original inner comparator is returned,
     * otherwise a new <code>Comparator</code> with reversed semantics.
     * <pre>
     *   Comparator&lt;Object&gt; comp = ...;
     *   assertSame(comp, Comparators.reverse(Comparators.reverse(comp)));
     * </pre>
     *
     * @param cmp Base comparator, that is used for semantics.
     * @return Reversed <code>Comparator</code>.
     * @throws java.lang.NullPointerException If the comparator is null.
     */
    public static <T> Comparator<T> reverse(final Comparator<T> cmp) {
        // Reversing twice hands back the original instance instead of stacking wrappers.
        if (cmp instanceof ReverseComparator) {
            // Raw cast; the inner comparator has the same T as cmp, so the result is typed
            // correctly.
            final Comparator<T> result = ((ReverseComparator) cmp).inner();
            return result;
        }
        return new ReverseComparator<T>(cmp);
    }



    /**
     * This comparator reverses it's base comparator.
     * 
     * @param <T> Type, this comparator operates on.
     */
    private static final class ReverseComparator<T> implements Comparator<T> {

        /**
         * This is the base comparator that we reverse.
         */
        private final Comparator<T> cmp;

        /**
         * This constructor creates a reversing <code>Comparator</code> that uses
         * the given comparator as base. If the base comparator is also a
         * <code>ReverseComparator</code> an <code>IllegalArgumentException</code>
         * is thrown.
         *
         * @param cmp Base comparator that is used with reverted result.
         * @throws java.lang.NullPointerException
         *          If the given comparator is <code>null</code>.
         * @throws java.lang.IllegalArgumentException
         *          If the given comparator also reverts its base comparator
         */
        public ReverseComparator(final Comparator<T> cmp) {
            super();
            if (cmp == null) {
                throw new NullPointerException("comp");
            } else if (cmp.getClass().isAssignableFrom(getClass())) {
                throw new IllegalArgumentException("Comparator must be not " +
                        "a instance of " + getClass().getName());
            }
            this.cmp = cmp;
        }

        /**
         * This method returns the inner comparator of this <code>Comparator</code>.
         * It is assumed, that this method is used to get the original comparator
         * that has been reverted before.
         *
         * @return The inner comparator of this <code>ReverseComparator</code>.
         */
        Comparator<T> inner() {
            return this.cmp;
        }

        /**
         * This passes the arguments to the inner comparator in swapped order.
         *
         * @param arg0 first argument to compare
         * @param arg1 second argument to compare
         * @return The value of <code>cmp.compare(arg1, arg0)</code>.
         */
        public int compare(final T arg0, final T arg1) {
            // Swapping the arguments avoids negating the result, which would overflow for
            // Integer.MIN_VALUE.
            return cmp.compare(arg1, arg0);
        }
    }
}
