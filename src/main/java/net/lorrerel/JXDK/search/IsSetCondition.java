package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Matches nodes that have a value for one property.
 */
class IsSetCondition extends ValueCondition<PropertyKey> {

    public IsSetCondition( PropertyKey key ) {
        // A null key throws. Two conditions on equal keys are equal.
        super(key);
    }

    public PropertyKey getKey() {
        return value();
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitIsSet(this);
    }
}
