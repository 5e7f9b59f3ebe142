package net.lorrerel.JXDK.collections;

/**
 * Defines possible iteration orders for {@link BlockIterator}.
 */
public enum SortOrder {
    /**
     * Blocks that contain a parent node must have been fetched from the server
     * earlier than blocks that contain its children.
     */
    PARENT_FIRST,
    /**
     * Blocks that contain a parent node must have been fetched from the server
     * later than blocks that contain its children.
     */
    CHILDREN_FIRST,
    /**
     * No special order is guaranteed. Blocks may be returned in random order.
     */
    NO_ORDER;
}
