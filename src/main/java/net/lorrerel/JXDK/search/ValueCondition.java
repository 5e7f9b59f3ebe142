package net.lorrerel.JXDK.search;

/**
 * Base for conditions that match by one required value; conditions of the same class with equal
 * values are equal.
 */
abstract class ValueCondition<V> extends AbstractCondition {

    private final V value;

    protected ValueCondition( V value ) {
        if( value == null ) {
            throw new NullPointerException("value");
        }
        this.value = value;
    }

    protected V value() {
        return value;
    }

    @Override
    public boolean equals( Object o ) {
        // The runtime class must match, so two different subclasses holding equal values are never
        // equal.
        return this == o || (o != null && getClass() == o.getClass() && value.equals(((ValueCondition<?>)o).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
