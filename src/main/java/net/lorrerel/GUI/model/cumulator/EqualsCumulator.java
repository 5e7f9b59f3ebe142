package net.lorrerel.GUI.model.cumulator;

/**
 * A <code>Cumulator</code> that creates a resulting object if both
 * objects are equals and throws an exception otherwise.
 * This results in cumulating <code>null</code> values and <code>String</code>,
 * too.
 * 
 * @see Cumulator
 */
public class EqualsCumulator implements Cumulator<Object> {

    /**
     * {@inheritDoc}
     */
    public Object cumulate(final Object value1, 
                           final Object value2)
    throws CumulateException {
        // Covers two nulls and identical instances; a null value1 with a non-null value2 falls
        // through and throws.
        if (value1 == value2) {
            return value1;
        } else if ((value1 != null) && (value1.equals(value2))) {
            return value1;
        } else {
            throw new CumulateException("Value1 ist not equals value2");
        }
    }

}
