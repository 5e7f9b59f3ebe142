/*
 * Compares a term, such as a metadata property or a checkout time, against a fixed value with a
 * relational operator. All three parts are checked for null on construction and never change
 * afterwards, and visitors read them through the getters.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class BinaryRelationCondition extends AbstractCondition {

    private final SimpleTerm term;
    private final RelationalOperator operator;
    private final Object value;

    /**
     * Each argument is required, and a missing one raises NullPointerException naming it.
     */
    public BinaryRelationCondition( SimpleTerm term, RelationalOperator operator, Object value ) {
        if( term == null ) {
            throw new NullPointerException("term");
        }
        if( operator == null ) {
            throw new NullPointerException("operator");
        }
        if( value == null ) {
            throw new NullPointerException("value");
        }
        this.term = term;
        this.operator = operator;
        this.value = value;
    }

    public SimpleTerm getTerm() {
        return term;
    }

    public RelationalOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitBinaryRelation(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        BinaryRelationCondition that = (BinaryRelationCondition)o;
        // The operator is compared by identity, while term and value use equals, so an Integer 5
        // and a Long 5 give unequal conditions.
        return operator == that.operator && term.equals(that.term) && value.equals(that.value);

    }

    @Override
    public int hashCode() {
        // Combines the three hashes in the order equals checks them, using multiplier 31.
        int result = term.hashCode();
        result = 31 * result + operator.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }
}
