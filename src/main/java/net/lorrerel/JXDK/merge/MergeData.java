package net.lorrerel.JXDK.merge;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Common view of a merge outcome: the node and property list chosen to be used.
 */
public interface MergeData {
    /**
     * @return the db node that is eventually selected to be used
     */
    public DbNode getDbNode();

    /**
     * @return the property list that is eventually selected to be used
     */
    public PropertyList getPropertyList();
}
