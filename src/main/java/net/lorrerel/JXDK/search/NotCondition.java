/*
 * Wraps one condition to invert it. Negating again unwraps instead of nesting, so not(not(c))
 * returns c itself.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class NotCondition extends AbstractCondition {

    private final Condition condition;

    public NotCondition( Condition condition ) {
        if( condition == null ) {
            throw new NullPointerException("condition");
        }
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitNot(this);
    }

    @Override
    public Condition negate() {
        return condition;
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        NotCondition that = (NotCondition)o;
        // Equality and hash follow the wrapped condition, so not(a) equals not(b) whenever a
        // equals b.
        return condition.equals(that.condition);

    }

    @Override
    public int hashCode() {
        return condition.hashCode();
    }
}
