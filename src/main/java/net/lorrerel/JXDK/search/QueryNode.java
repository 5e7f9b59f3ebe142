package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Tree Node Interface to build a Search Query with a tree like structure.
 *
 * @see SimpleTerm
 */
interface QueryNode {
    /**
     * Each node dispatches to the visitor method for its own type and returns what that method
     * returns.
     */
    public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException;
}
