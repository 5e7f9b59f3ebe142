package net.lorrerel.JXDK.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.Instant;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Utilities to build Condition hierarchies.
 */
public class Conditions {

    private Conditions() {
    }

    /**
     * Creates a Condition that will match any Node under a folder.
     *
     * @return constructed Condition
     */
    public static Condition any() {
        // The match-everything condition is the negation of none(), so it is a NotCondition
        // wrapping the NoneCondition singleton.
        return not( none());
    }

    /**
     * Creates a Condition that will never match any Node under a folder.
     *
     * @return constructed Condition
     */
    public static Condition none() {
        return NoneCondition.getInstance();
    }

    /**
     * Creates a conjunction of c1 and c2.
     *
     * @param c1 first Condition
     * @param c2 second Condition
     *
     * @return a Condition that matches if both c1 and c2 match.
     */
    public static Condition and( Condition c1, Condition c2 ) {
        return new AndCondition(c1, c2);
    }

    /**
     * Creates a conjunction of all Conditions in the parameter.
     *
     * @param conjunction conjuncts of the result
     *
     * @return a Condition that matches if all of the supplied Conditions match.
     */
    public static Condition and( Collection<? extends Condition> conjunction ) {
        // An empty collection has no neutral result here, so it is rejected instead of returning
        // any().
        if( conjunction.isEmpty() ) {
            throw new IllegalArgumentException("conjunction must not be empty");
        }
        Condition result = null;
        // Builds a left-leaning tree. For [a, b, c] the result is and(and(a, b), c).
        for( Condition condition : conjunction ) {
            result = result == null ? condition : and( result, condition );
        }
        // Reached only when the single or first element is null. A null in a later position is
        // stored inside the tree unchecked.
        if( result == null ) {
            throw new NullPointerException("null element in list");
        }
        return result;
    }

    /**
     * Creates a disjunction of c1 and c2.
     *
     * @param c1 first Condition
     * @param c2 second Condition
     *
     * @return a Condition that matches if either c1 or c2 match.
     */
    public static Condition or( Condition c1, Condition c2 ) {
        return new OrCondition(c1, c2);
    }

    /**
     * Creates a disjunction of all Conditions in the parameter.
     *
     * @param conjunction disjuncts of the result
     *
     * @return a Condition that matches if any of the supplied Conditions match.
     */
    public static Condition or( Collection<? extends Condition> conjunction ) {
        // Mirrors and(Collection). The parameter name is reused from it, but the elements here are
        // disjuncts.
        if( conjunction.isEmpty() ) {
            throw new IllegalArgumentException("conjunction must not be empty");
        }
        Condition result = null;
        // Left-leaning tree. For [a, b, c] the result is or(or(a, b), c).
        for( Condition condition : conjunction ) {
            result = result == null ? condition : or( result, condition );
        }
        if( result == null ) {
            throw new NullPointerException("null element in list");
        }
        return result;
    }

    /**
     * Returns a Condition that matches if and only if negation does not match.
     *
     * @param negation Condition to negate
     *
     * @return Negated Condition
     */
    public static Condition not( Condition negation ) {
        // Delegates to the condition itself, so not(not(x)) returns the original x instead of
        // nesting two wrappers.
        return negation.negate();
    }

    /**
     * Creates a Condition that will match nodes having a property set.
     *
     * @param key
     * @return a Condition that will match nodes having key set.
     */
    public static Condition isSet( PropertyKey key ) {
        return new IsSetCondition(key);
    }

    /**
     * Creates a binary relational condition that will match nodes which value by
     * key is less than the specified value.
     *
     * @param key
     * @param value
     * @return a Condition that will match nodes so that value of key is less than
     *  the given value.
     */
    public static Condition lt( PropertyKey key, Instant value ) {
        return compare(key, RelationalOperator.LESS_THAN, value);
    }

    public static Condition lt( PropertyKey key, Number value ) {
        return compare(key, RelationalOperator.LESS_THAN, value);
    }

    public static Condition lt( PropertyKey key, TimeCode value ) {
        return compare(key, RelationalOperator.LESS_THAN, value);
    }

    public static Condition le( PropertyKey key, Instant value ) {
        return compare(key, RelationalOperator.LESS_OR_EQUAL, value);
    }

    public static Condition le( PropertyKey key, Number value ) {
        return compare(key, RelationalOperator.LESS_OR_EQUAL, value);
    }

    public static Condition le( PropertyKey key, TimeCode value ) {
        return compare(key, RelationalOperator.LESS_OR_EQUAL, value);
    }

    public static Condition gt( PropertyKey key, Instant value ) {
        return compare(key, RelationalOperator.GREATER_THAN, value);
    }

    public static Condition gt( PropertyKey key, Number value ) {
        return compare(key, RelationalOperator.GREATER_THAN, value);
    }

    public static Condition gt( PropertyKey key, TimeCode value ) {
        return compare(key, RelationalOperator.GREATER_THAN, value);
    }

    public static Condition ge( PropertyKey key, Instant value ) {
        return compare(key, RelationalOperator.GREATER_OR_EQUAL, value);
    }

    public static Condition ge( PropertyKey key, Number value ) {
        return compare(key, RelationalOperator.GREATER_OR_EQUAL, value);
    }

    public static Condition ge( PropertyKey key, TimeCode value ) {
        return compare(key, RelationalOperator.GREATER_OR_EQUAL, value);
    }

    public static Condition eq( PropertyKey key, Instant value ) {
        return compare(key, RelationalOperator.EQUALS, value);
    }

    public static Condition eq( PropertyKey key, Number value ) {
        return compare(key, RelationalOperator.EQUALS, value);
    }

    public static Condition eq( PropertyKey key, String value ) {
        return compare(key, RelationalOperator.EQUALS, value);
    }

    public static Condition eq( PropertyKey key, Boolean value ) {
        return compare(key, RelationalOperator.EQUALS, value);
    }

    public static Condition eq( PropertyKey key, TimeCode value ) {
        return compare(key, RelationalOperator.EQUALS, value);
    }

    public static Condition ne( PropertyKey key, Instant value ) {
        return compare(key, RelationalOperator.NOT_EQUALS, value);
    }

    public static Condition ne( PropertyKey key, Number value ) {
        return compare(key, RelationalOperator.NOT_EQUALS, value);
    }

    public static Condition ne( PropertyKey key, String value ) {
        return compare(key, RelationalOperator.NOT_EQUALS, value);
    }

    public static Condition ne( PropertyKey key, Boolean value ) {
        return compare(key, RelationalOperator.NOT_EQUALS, value);
    }

    public static Condition ne( PropertyKey key, TimeCode value ) {
        return compare(key, RelationalOperator.NOT_EQUALS, value);
    }

    /**
     * Creates a Condition that will match nodes of the specified mime types.
     *
     * @param types mime types to match.
     *
     * @return condition that will match nodes of the specified mime types.
     */
    public static Condition ofType( InterplayMimeType... types ) {
        return new TypeCondition(Arrays.asList(types));
    }

    public static Condition ofType( Collection<InterplayMimeType> types ) {
        return new TypeCondition(types);
    }

    public static Condition contains( PropertyKey key, String value ) {
        return textMatch(key, TextMatchCondition.Operator.CONTAINS, value);
    }

    public static Condition beginsWith( PropertyKey key, String value ) {
        return textMatch(key, TextMatchCondition.Operator.BEGINS_WITH, value);
    }

    public static Condition endsWith( PropertyKey key, String value ) {
        return textMatch(key, TextMatchCondition.Operator.ENDS_WITH, value);
    }

    public static Condition contains( Collection<PropertyKey> key, String value ) {
        return textMatch(key, TextMatchCondition.Operator.CONTAINS, value);
    }

    public static Condition beginsWith( Collection<PropertyKey> key, String value ) {
        return textMatch(key, TextMatchCondition.Operator.BEGINS_WITH, value);
    }

    public static Condition endsWith( Collection<PropertyKey> key, String value ) {
        return textMatch(key, TextMatchCondition.Operator.ENDS_WITH, value);
    }

    /**
     * Returns a fresh builder. Nothing is built until condition() is called.
     */
    public static ReserverationConditionBuilder isReserved() {
        return new ReserverationConditionBuilder();
    }

    /**
     * Creates a Condition that will match nodes that have a DRM object associated.
     *
     * @return a Condition that will match nodes that have a DRM object associated.
     */
    public static Condition hasDrm() {
        return HasDrmCondition.getInstance();
    }

    /**
     * Creates a Condition that will match nodes that are scheduled for deletion.
     *
     * @return a Condition that will match nodes that are scheduled for deletion.
     */
    public static Condition isTrashed() {
        return TrashedCondition.getInstance();
    }

    /**
     * Creates a condition that matches checked out nodes.
     *
     * @return a builder for a Condition that matches checked out nodes.
     */
    public static CheckOutConditionBuilder isCheckedOut() {
        return new CheckOutConditionBuilder();
    }

    /**
     * Returns a shared singleton. Its negation is the matching not-streamable singleton, not a
     * NotCondition.
     */
    public static Condition isStreamableMedia() {
        return IsStreamableMediaCondition.getIsStreamble();
    }

    /**
     * Creates a condition that matches nodes categorized by the given name.
     *
     * @param category name of the category to search.
     * @return a Condition that matches nodes categorized by the given name.
     */
    public static Condition categorizedAs( String category ) {
        return new CategoryCondition(category);
    }

    /**
     * Creates a condition matching all items below the specified folder. In
     * other words, matched items will be contained in the specified folder or any
     * of its subfolders.
     *
     * @param node Folder to search below.
     * @return a Condition matching all items below the specified folder.
     */
    public static Condition below( FolderNode node ) {
        return new ContainmentCondition(node, true);
    }

    /**
     * Creates a condition matching all items directly below the specified folder.
     * In other words, matched items will be contained in the specified folder but
     * not in any of its subfolders.
     *
     * @param node Folder to search below.
     * @return a Condition matching all items directly below the specified folder.
     */
    public static Condition directlyBelow( FolderNode node ) {
        return new ContainmentCondition(node, false);
    }

    /**
     * Creates a condition matching all items below a special folder.
     *
     * @param folderId Folder to search below.
     * @return a Condition matching all items below the specified folder.
     */
    public static Condition below( ProjectNode.FolderType folderId ) {
        return new SpecialContainmentCondition(folderId, true);
    }

    /**
     * Creates a condition matching all items directly below a special folder.
     *
     * @param folderId Folder to search below.
     * @return a Condition matching all items directly below the specified folder.
     */
    public static Condition directlyBelow( ProjectNode.FolderType folderId ) {
        return new SpecialContainmentCondition(folderId, false);
    }

    /**
     * Creates a condition matching all items whose frame locator contains the
     * String.
     *
     * @param value Value to match.
     * @return a Condition matching all items whose frame locator contains the
     * String.
     */
    public static Condition frameLocatorContains( String value ) {
        return new FrameLocatorCondition(value);
    }

    /**
     * Creates a condition matching all items whose restriction contains the
     * String.
     *
     * @param value Value to match.
     * @return a Condition matching all items whose restriction contains the
     * String.
     */
    public static Condition restrictionContains( String value ) {
        return new RestrictionCondition(value);
    }

    /**
     * Creates a term for a metadata property.
     *
     * @param key key of property
     *
     * @return created SimpleTerm
     */
    public static SimpleTerm property( PropertyKey key ) {
        return new PropertyTerm(key);
    }

    /**
     * Creates a term for the current CheckOutTime of any user.
     *
     * @return created SimpleTerm
     */
    public static SimpleTerm checkOutTime() {
        // A null user means the checkout time of any user.
        return checkOutTime(null);
    }

    /**
     * Creates a term for the current CheckOutTime of the given user.
     *
     * @param user user of which to obtain the checkout time.
     *
     * @return created SimpleTerm
     */
    public static SimpleTerm checkOutTime( String user ) {
        return new CheckOutTimeFunction(user);
    }

    // +----------------+
    // | Helper methods |
    // +----------------+
    private static TextMatchCondition textMatch( PropertyKey key, TextMatchCondition.Operator op, String value ) {
        // A single key is handled as a one-element collection so that both overloads build the
        // same node type.
        return textMatch(Collections.singleton(key), op, value);
    }

    private static TextMatchCondition textMatch( Collection<PropertyKey> key, TextMatchCondition.Operator op, String value ) {
        return new TextMatchCondition(key, op, value);
    }

    /**
     * Comparisons on a key are comparisons on its property term. The public overload below accepts
     * any term.
     */
    private static Condition compare( PropertyKey key, RelationalOperator op, Object value ) {
        return compare(property(key), op, value);
    }

    public static Condition compare( SimpleTerm term, RelationalOperator op, Object value ) {
        return new BinaryRelationCondition(term, op, value);
    }

    // +------------+
    // | Inner      |
    // | classes    |
    // +------------+
    /**
     * Builder class to create reservation conditions.
     */
    public static class ReserverationConditionBuilder {

        private String user;
        private Instant expirationTime;
        private ReservationCondition.Operator operator;

        private ReserverationConditionBuilder() {
        }

        public ReserverationConditionBuilder by( String user ) {
            this.user = user;
            return this;
        }

        /**
         * expiresAfter and expiredBefore share one time field, so whichever is called last wins.
         */
        public ReserverationConditionBuilder expiresAfter( Instant time ) {
            if(time == null )
                throw new NullPointerException( "time" );
            expirationTime = time;
            operator = ReservationCondition.Operator.AFTER;
            return this;
        }


        public ReserverationConditionBuilder expiredBefore( Instant time ) {
            if( time == null )
                throw new NullPointerException( "time" );
            expirationTime = time;
            operator = ReservationCondition.Operator.BEFORE;
            return this;
        }

        public Condition condition() {
            // With no time given, the condition matches reservations that expire after the moment
            // condition() runs, which means reservations still active then. Calling it twice gives
            // different instants.
            if( expirationTime == null )
                return new ReservationCondition(user, Instant.now(), ReservationCondition.Operator.AFTER);
            else
                return new ReservationCondition(user, expirationTime, operator);
        }

    }

    /**
     * Builder class to create checkout conditions.
     */
    public static class CheckOutConditionBuilder {

        private String user;
        private String machine;
        private Instant before;
        private Instant after;

        private CheckOutConditionBuilder() {
        }

        public CheckOutConditionBuilder by( String user ) {
            this.user = user;
            return this;
        }

        public CheckOutConditionBuilder onMachine( String machine ) {
            this.machine = machine;
            return this;
        }

        public CheckOutConditionBuilder after( Instant after ) {
            this.after = after;
            return this;
        }

        public CheckOutConditionBuilder before( Instant before ) {
            this.before = before;
            return this;
        }

        public CheckOutConditionBuilder between( Instant after, Instant before ) {
            this.after = after;
            this.before = before;
            return this;
        }

        /**
         * Bounds are inclusive. Equal after and before are allowed, and only an after later than
         * before is rejected.
         */
        public Condition condition() {
            if( after != null && before != null && after.compareTo(before) > 0 )
                throw new IllegalArgumentException( "Illegal interval: " + after + " > " + before );
            // Time bounds are ANDed onto the checkout test. They use the same user, so a null user
            // bounds any user's checkout time.
            Condition result = new CheckedOutCondition(user, machine);
            if( after != null ) {
                result = Conditions.and(result, new BinaryRelationCondition(
                        new CheckOutTimeFunction(user), RelationalOperator.GREATER_OR_EQUAL, after) );
            }
            if( before != null ) {
                result = Conditions.and(result, new BinaryRelationCondition(
                        new CheckOutTimeFunction(user), RelationalOperator.LESS_OR_EQUAL, before) );
            }
            return result;
        }
    }
}
