/*
 * Constant holding a display name. Transaction Merge is the only instance, since the constructor
 * is private, and toString returns that name.
 */
package net.lorrerel.JXDK.merge;

import org.jetbrains.annotations.NonNls;

public class MergeType {
    public static final MergeType TRANSACTION_MERGE = new MergeType("Transaction Merge");

    private final String name;

    private MergeType(@NonNls String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
