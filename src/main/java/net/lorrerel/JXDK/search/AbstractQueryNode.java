/*
 * Renders any query node as text by running a ToStringVisitor over it.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

abstract class AbstractQueryNode implements QueryNode {

    @Override
    public String toString() {
        // The string visitor is not expected to fail, so a checked failure becomes an
        // AssertionError.
        try {
            return accept(new ToStringVisitor()).toString();
        } catch( CommandFailedException e ) {
            throw new AssertionError(e);
        }
    }
}
