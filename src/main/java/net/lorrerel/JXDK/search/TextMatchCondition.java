/*
 * Holds a text search: a non-empty value matched by prefix, suffix or substring against one or
 * more property keys. The constructor checks every argument, then copies the keys into an
 * insertion-ordered set, which removes duplicates, and exposes that set read-only. Visitors
 * receive it through visitTextMatch, and equals and hashCode use the key set, operator and value.
 */
package net.lorrerel.JXDK.search;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Matches the text of one or more properties against a search value.
 */
class TextMatchCondition extends AbstractCondition {
    /**
     * Operator
     */
    public enum Operator {
        /** begins with "test" */
        BEGINS_WITH,

        /** ends with "test" */
        ENDS_WITH,

        /** contains e.g. "es" */
        CONTAINS
    }


    /** property keys */
    private final Set<PropertyKey> keys;

    /** how the value is matched */
    private final Operator operator;

    /** string to look for */
    private final String value;



    /**
     * A null keys, operator or value throws NullPointerException; an empty key collection or an
     * empty value throws IllegalArgumentException.
     */
    public TextMatchCondition(Collection<PropertyKey> keys, Operator operator, String value) {
        if(keys == null) {
            throw new NullPointerException("keys");
        }
        if(keys.isEmpty()) {
            throw new IllegalArgumentException("Need at least one property key");
        }

        if(operator == null) {
            throw new NullPointerException("operator");
        }

        if(value == null) {
            throw new NullPointerException("value");
        }
        if(value.length() == 0) {
            throw new IllegalArgumentException("Search value must not be empty");
        }

        // The LinkedHashSet copy drops duplicate keys and keeps first-seen order, so keys [A, B,
        // A] become {A, B}; later changes to the caller's collection do not reach this set.
        this.keys = Collections.unmodifiableSet(new LinkedHashSet<PropertyKey>(keys));
        this.operator = operator;
        this.value = value;
    }



    public Set<PropertyKey> getKeys() {
        return keys;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }




    public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
        return visitor.visitTextMatch(this);
    }





    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        TextMatchCondition that = (TextMatchCondition) o;

        // Set equality ignores order, so keys given as [A, B] and [B, A] yield equal conditions
        // even though getKeys iterates them differently.
        if(!keys.equals(that.keys)) {
            return false;
        }
        if(operator != that.operator) {
            return false;
        }
        return value.equals(that.value);

    }

    @Override
    public int hashCode() {
        int result = keys.hashCode();
        result = 31 * result + operator.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }
}
