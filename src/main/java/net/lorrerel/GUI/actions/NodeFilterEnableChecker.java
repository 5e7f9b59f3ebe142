/*
 * Enable checker whose per-node test is a node filter, with an optional name. The three shorter
 * constructors pass a null name or turn update-event handling on, then all delegate to the full
 * one. The filter's property keys are exposed through getKeys.
 */
package net.lorrerel.GUI.actions;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ToStringHelper;

public class NodeFilterEnableChecker extends AbstractActionEnableChecker {

    private final String name;
    private final NodeFilter filter;

    public NodeFilterEnableChecker(NodeFilter filter, boolean allowMultiSelect) {
        this(null, filter, allowMultiSelect, true);
    }

    public NodeFilterEnableChecker(String name, NodeFilter filter, boolean allowMultiSelect) {
        this(name, filter, allowMultiSelect, true);
    }

    public NodeFilterEnableChecker(NodeFilter filter, boolean allowMultiSelect, boolean handleUpdateEvents) {
        this(null, filter, allowMultiSelect, handleUpdateEvents);
    }

    public NodeFilterEnableChecker(String name, NodeFilter filter, boolean allowMultiSelect, boolean handleUpdateEvents) {
        if (filter == null) {
            // A null filter is rejected here, so acceptNode, getKeys and toString can use it
            // without checks.
            throw new NullPointerException("filter");
        }
        this.name = name;
        this.filter = filter;
        // Update-event handling and multi-selection are passed straight to the inherited settings.
        setHandleUpdateEvents(handleUpdateEvents);
        setMultiSelectionAllowed(allowMultiSelect);
    }

    public String getName() {
        return name;
    }

    public final NodeFilter getFilter() {
        return filter;
    }

    @Override
    public boolean acceptNode(Node node) throws CommandFailedException {
        // Accepts exactly the nodes the filter accepts; a filter failure propagates to the caller.
        return getFilter().accept(node);
    }

    public Collection<PropertyKey> getKeys() {
        return getFilter().getKeys();
    }

    @Override
    public String toString() {
        // Output is the superclass text followed by the filter.
        return new ToStringHelper(this)
            .appendSuper(super.toString())
            .append("filter", filter)
            .toString();
    }

}
