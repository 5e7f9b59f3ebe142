package net.lorrerel.GUI.model.cumulator;

/**
 * A <code>Cumulator</code> is the basic implementation what can be used
 * to cumulate 2 objects.
 * 
 * @param <T> The type the cumulator should act on.
 */
public interface Cumulator<T> {

    /**
     * This method is the operation to cumulate 2 elements. While the first
     * element act as resulting object, the 2 parameters are not changed
     * by calling this method.
     *
     * @param value1 A value to cumulate (resulting object).
     * @param value2 Another value to cumulate (non-modifying object).
     * @return The first parameter cumulated with the second one.
     * @throws net.lorrerel.GUI.model.cumulator.CumulateException If something went wrong.
     */
    public T cumulate(T value1, T value2) throws CumulateException;
}
