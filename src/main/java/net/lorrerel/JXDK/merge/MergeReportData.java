/*
 * Immutable pairing of a DbNode and a PropertyList, exposed through MergeData. The constructor
 * rejects null for either value, so both getters never return null.
 */
package net.lorrerel.JXDK.merge;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

public class MergeReportData implements MergeData {
    private final DbNode node;
    private final PropertyList list;

    public MergeReportData(DbNode node, PropertyList list) {
        // If either argument is null, this throws NullPointerException before any field is set.
        if (node == null || list == null)
            throw new NullPointerException();
        this.node = node;
        this.list = list;
    }

    public DbNode getDbNode() {
        return node;
    }

    public PropertyList getPropertyList() {
        return list;
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("node", getDbNode())
                .append("list", getPropertyList())
                .toString();
    }
}
