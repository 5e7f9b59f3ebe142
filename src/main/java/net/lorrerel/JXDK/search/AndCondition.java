/*
 * Conjunction node that holds two conditions and hands itself to the visitor's visitAnd.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class AndCondition extends BinaryCondition {

    public AndCondition( Condition left, Condition right ) {
        super(left, right);
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitAnd(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        AndCondition that = (AndCondition)o;
        // Left is compared with left and right with right, so and(a, b) does not equal and(b, a).
        return getLeft().equals(that.getLeft()) && getRight().equals(that.getRight());
    }
}
