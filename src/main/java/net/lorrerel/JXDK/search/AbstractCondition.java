/*
 * Gives conditions a default negation that wraps them in a NotCondition.
 */
package net.lorrerel.JXDK.search;

abstract class AbstractCondition extends AbstractQueryNode implements Condition {

    public Condition negate() {
        return new NotCondition(this);
    }
}
