package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Matches checked out nodes, optionally only those checked out by one user and/or on one machine
 * (null stands for any).
 */
class CheckedOutCondition extends AbstractCondition {

    private final String user;
    private final String machine;

    /**
     * Either value may be null, which means any user or any machine.
     */
    public CheckedOutCondition( String user, String machine ) {
        this.user = user;
        this.machine = machine;
    }

    public String getUser() {
        return user;
    }

    public String getMachine() {
        return machine;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitCheckedOut(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        CheckedOutCondition that = (CheckedOutCondition)o;
        // Null matches only null, so a condition for any user never equals one for a named user.
        return (user == null ? that.user == null : user.equals(that.user))
            && (machine == null ? that.machine == null : machine.equals(that.machine));
    }

    @Override
    public int hashCode() {
        // A null part counts as 0, which agrees with equals treating two nulls as equal.
        return 31 * (user == null ? 0 : user.hashCode()) + (machine == null ? 0 : machine.hashCode());
    }
}
