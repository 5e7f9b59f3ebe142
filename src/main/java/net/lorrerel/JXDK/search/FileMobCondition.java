/*
 * Groups property and value pairs that must all match or may match singly, as the Type says. It is
 * built by FileMobConditionBuilder, exposes its pairs read-only through iteration and refuses to
 * be negated.
 */
package net.lorrerel.JXDK.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

class FileMobCondition extends AbstractCondition implements Iterable<FileMobCondition.PropertyValuePair> {

    private final List<PropertyValuePair> list;
    private final Type type;

    /**
     * Both arguments are required and the list must hold at least one pair. The list is kept as
     * passed, not copied, so later changes by the caller show through.
     */
    FileMobCondition( Type type, List<PropertyValuePair> list ) {
        if( type == null ) {
            throw new NullPointerException("type");
        }
        if( list == null ) {
            throw new NullPointerException("additional");
        }
        if( list.isEmpty() ) {
            throw new IllegalArgumentException("list must contains at least one element");
        }
        this.list = list;
        this.type = type;
    }

    public Iterator<PropertyValuePair> iterator() {
        // The unmodifiable view keeps callers from removing pairs through the iterator.
        return Collections.unmodifiableList(list).iterator();
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitFileMobCondition(this);
    }

    @Override
    public Condition negate() {
        // Negation throws AssertionError instead of wrapping in NotCondition, so Conditions.not on
        // this condition fails at run time.
        throw new AssertionError("It is not allowed to negate a FileMobCondition");
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        All,
        Any
    }

    /**
     * A pair may carry a null value; the builder's isSet and isNotSet helpers create such pairs.
     */
    public static final class PropertyValuePair {

        private final PropertyKey property;
        private final String value;

        PropertyValuePair( PropertyKey property, String value ) {
            this.property = property;
            this.value = value;
        }

        public PropertyKey getProperty() {
            return property;
        }

        public String getValue() {
            return value;
        }
    }

}
