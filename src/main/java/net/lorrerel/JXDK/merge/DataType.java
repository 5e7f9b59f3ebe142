/*
 * Defines a closed set of four branch kinds as constants that carry only a name, which toString
 * returns. The private constructor means no other instances can exist, so callers such as
 * ResultType.getResultType can compare instances by identity.
 */
package net.lorrerel.JXDK.merge;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class DataType {
    public static final DataType SOURCE_BRANCH_TYPE = new DataType("SOURCE_BRANCH_TYPE");
    public static final DataType TARGET_BRANCH_TYPE = new DataType("TARGET_BRANCH_TYPE");
    public static final DataType COMMON_BRANCH_TYPE = new DataType("COMMON_BRANCH_TYPE");
    public static final DataType RESULT_BRANCH_TYPE = new DataType("RESULT_BRANCH_TYPE");

    private static final DataType PRIVATE_VALUES[] = new DataType[]{
        SOURCE_BRANCH_TYPE,
        TARGET_BRANCH_TYPE,
        COMMON_BRANCH_TYPE,
        RESULT_BRANCH_TYPE,
    };
    /**
     * Read-only list in declaration order: source, target, common, result. The raw List type means
     * its elements come back as Object.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    private final String name;

    private DataType(@NonNls String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
