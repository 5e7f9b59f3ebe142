/*
 * Hides nodes flagged as hidden: a DbNode passes only when isHidden is false, and any other node
 * passes. FLAGS_DIRECT is the single key requested for prefetching.
 */
package net.lorrerel.JXDK.filters;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

/** This filter rejects all DbNodes with the FLAG_HIDDEN set. */
public class VisibleFlagNodeFilter implements NodeFilter {

    public boolean accept(Node node) throws CommandFailedException {
        return (node instanceof DbNode) ? (!((DbNode) node).isHidden()) : true;
    }

    public Collection<PropertyKey> getKeys() {
        return Collections.singleton(PropertyKey.FLAGS_DIRECT);
    }

}
