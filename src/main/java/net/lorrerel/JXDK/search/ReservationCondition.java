/*
 * Selects assets by comparing a reservation expiration time to a given instant, either before or
 * after it, optionally tied to a user. Fields are final, and visitors receive it through
 * visitReservation.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.Instant;

class ReservationCondition extends AbstractCondition {
    public enum Operator {
        BEFORE,
        AFTER
    }


    /**
     * May be null; equals and hashCode both handle a null user.
     */
    private final String user;

    private final Instant expirationTime;

    private final Operator operator;



    /* CTOR */
    public ReservationCondition(String user, Instant expirationTime, Operator operator) {
        // Expiration time and operator are required; user is stored without a check.
        if(expirationTime == null) {
            throw new NullPointerException("expirationTime");
        }
        if(operator == null) {
            throw new NullPointerException("operation");
        }

        this.user = user;
        this.expirationTime = expirationTime;
        this.operator = operator;
    }




    public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
        return visitor.visitReservation(this);
    }



    public String getUser() {
        return user;
    }

    public Instant getExpirationTime() {
        return expirationTime;
    }

    public Operator getOperator() {
        return operator;
    }



    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ReservationCondition that = (ReservationCondition) o;

        // expirationTime and operator cannot be null after construction, so only user needs the
        // null-safe comparison.
        return expirationTime.equals(that.expirationTime)
                && (operator == that.operator)
                && ((user != null) ? user.equals(that.user) : (that.user == null));
    }

    @Override
    public int hashCode() {
        int result = (user != null) ? user.hashCode() : 0;
        result = 31 * result + expirationTime.hashCode();
        result = 31 * result + operator.hashCode();
        return result;
    }
}
