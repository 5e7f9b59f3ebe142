package com.dratetro.workgroup.gui.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * The <code>MultipleOccurenceFilter</code> ignores all incoming node events for
 * already send nodes.
 * 
 * Otherwise every link node which matches a search with several disks within a
 * project would be queued several times. Since there should be only one
 * occurence in the GUI keep track of returned node names.
 * 
 */
public class MultipleOccurenceFilter implements NodeFilter {
    /**
     * Property to fetch from related filter nodes.
     */
    private static final PropertyKey FORWARD_NAME_KEY = PropertyKey.NAME_DIRECT
            .deriveKey(0, 16);

    /**
     * Set of already known names.
     */
    private Set<String> nameStore = new HashSet<String>();

    /**
     * Accepts all command node events but not link nodes with already known
     * names on the forward side.
     * 
     * @return <code>true</code> if element is not in local store, else
     *         <code>false</code>.
     */
    public boolean accept(Node node) throws CommandFailedException {
        // Nodes that are not links always pass and are not recorded.
        if (!(node instanceof LinkNode))
            return true;

        // A link with no name is stored as null, so only the first unnamed link passes.
        String name = node.properties().getString(FORWARD_NAME_KEY, null);
        if (nameStore.contains(name))
            return false;

        // The store grows with each new name and is never cleared, so one instance filters across
        // its whole lifetime.
        nameStore.add(name);
        return true;
    }

    /**
     * Returns the property keys this filter needs.
     */
    public Collection<PropertyKey> getKeys() {
        return Arrays.asList(FORWARD_NAME_KEY);
    }
}
