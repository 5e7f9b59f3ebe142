/*
 * Public type for query conditions, each able to produce its own negation.
 */
package net.lorrerel.JXDK.search;

public interface Condition extends QueryNode {

    Condition negate();
}
