/*
 * A term for the checkout time of one user, or of no chosen user when user is null. The checkout
 * builder in Conditions compares it against an Instant inside a BinaryRelationCondition.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class CheckOutTimeFunction extends AbstractQueryNode implements SimpleTerm {

    private final String user;

    /**
     * Unlike the condition classes, this constructor allows null, which stands for any user.
     */
    public CheckOutTimeFunction( String user ) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitCheckOutTime(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        CheckOutTimeFunction that = (CheckOutTimeFunction)o;
        // Two null users count as equal, and hashCode returns 0 for null to match.
        return user != null ? user.equals(that.user) : that.user == null;

    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }
}
