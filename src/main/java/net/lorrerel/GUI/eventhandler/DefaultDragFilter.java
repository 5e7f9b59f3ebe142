package net.lorrerel.GUI.eventhandler;

import net.lorrerel.JXDK.filters.ClassNodeFilter;

/**
 * Filter of the nodes that may be dragged; it starts empty, the caller accepts the node classes.
 */
public class DefaultDragFilter extends ClassNodeFilter {

    /**
     * No node class is accepted until the caller adds one.
     */
    public DefaultDragFilter() {
        super();
    }
}
