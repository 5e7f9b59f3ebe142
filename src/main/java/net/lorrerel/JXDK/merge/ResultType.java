/*
 * Closed set of five merge outcome kinds, each a named constant compared by identity.
 * getResultType maps a DataType branch to the matching outcome, and VALUES lists all five in
 * declaration order as a read-only raw List.
 */
package net.lorrerel.JXDK.merge;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class ResultType {
    public static final ResultType TARGET_TYPE = new ResultType("TARGET_TYPE");
    public static final ResultType COMMON_TYPE = new ResultType("COMMON_TYPE");
    public static final ResultType SOURCE_TYPE = new ResultType("SOURCE_TYPE");
    public static final ResultType MANUAL_TYPE = new ResultType("MANUAL_TYPE");
    public static final ResultType CLEAR_TYPE = new ResultType("CLEAR_TYPE");

    private static final ResultType PRIVATE_VALUES[] = new ResultType[]{
        TARGET_TYPE,
        COMMON_TYPE,
        SOURCE_TYPE,
        MANUAL_TYPE,
        CLEAR_TYPE,
    };

    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    private final String name;

    private ResultType(@NonNls String name) {
        this.name = name;
    }

    /**
     * Maps by identity: target gives TARGET_TYPE, source gives SOURCE_TYPE, and common gives
     * COMMON_TYPE. RESULT_BRANCH_TYPE and null match no branch and throw IllegalArgumentException.
     * MANUAL_TYPE and CLEAR_TYPE are never returned here.
     */
    public static ResultType getResultType(DataType type) {
        if (type == DataType.TARGET_BRANCH_TYPE)
            return TARGET_TYPE;
        if (type == DataType.SOURCE_BRANCH_TYPE)
            return SOURCE_TYPE;
        if (type == DataType.COMMON_BRANCH_TYPE)
            return COMMON_TYPE;
        throw new IllegalArgumentException();
    }

    public String toString() {
        return name;
    }
}
