package net.lorrerel.JXDK.search;

/**
 * Marker for simple search terms and criteria.
 */
public interface SimpleTerm extends QueryNode {
}
