/*
 * Disjunction node that holds two conditions and hands itself to the visitor's visitOr.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class OrCondition extends BinaryCondition {

    public OrCondition( Condition left, Condition right ) {
        super(left, right);
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitOr(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        OrCondition that = (OrCondition)o;
        // Left is matched against left and right against right, so or(a, b) and or(b, a) are
        // unequal.
        return getLeft().equals(that.getLeft()) && getRight().equals(that.getRight());
    }
}
