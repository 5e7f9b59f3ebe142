/*
 * Fixed set of four singleton dependency kinds, each carrying a display name and an integer code
 * used by the server. valueOf maps a code back to its constant, and isBidirectional and
 * getReverseType pair forward with backward links. readResolve uses a creation-order ordinal to
 * map a deserialized copy back onto the matching constant, so identity comparisons with == keep
 * working.
 */
package net.lorrerel.JXDK.ref;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Type of a Dependency.
 */
public class DependencyType implements Serializable {

    /**
     * Server codes run 1 to 4 and are independent of the ordinals 0 to 3 assigned in this
     * declaration order.
     */
    public static final DependencyType TYPE_LINK = new DependencyType("link", 1);

    public static final DependencyType TYPE_ATTACHMENT = new DependencyType("attachment", 2);

    public static final DependencyType TYPE_FORWARD_LINK = new DependencyType("forward link", 3);
    public static final DependencyType TYPE_BACKWARD_LINK = new DependencyType("backward link", 4);

    private static final long serialVersionUID = -5890025450675499260L;

    /**
     * Ordinal of the next type to be created.
     *
     * Declared after the type constants, which take their ordinals from the default value.
     */
    private static int nextOrdinal = 0;

    /**
     * Must list the constants in the same order they are created, because readResolve indexes this
     * array by ordinal.
     */
    private static final DependencyType[] PRIVATE_VALUES = new DependencyType[]{
        TYPE_LINK,
        TYPE_ATTACHMENT,
        TYPE_FORWARD_LINK,
        TYPE_BACKWARD_LINK,
    };

    public static final List<DependencyType> VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    private final String name;
    private final int serverValue;

    private final int ordinal = nextOrdinal++;

    private DependencyType(@NonNls String name, int serverValue) {
        this.name = name;
        this.serverValue = serverValue;
    }

    public String toString() {
        return name;
    }

    public int toInt() {
        return this.serverValue;
    }

    public boolean isBidirectional() {
        return this == TYPE_FORWARD_LINK
                || this == TYPE_BACKWARD_LINK;
    }

    public DependencyType getReverseType() {
        if (this == TYPE_FORWARD_LINK) {
            return TYPE_BACKWARD_LINK;
        } else if (this == TYPE_BACKWARD_LINK) {
            return TYPE_FORWARD_LINK;
        } else {
            throw new IllegalStateException("This type (" + this + ") has no reverse type");
        }
    }

    /**
     * Linear scan over the four constants; valueOf(3) returns TYPE_FORWARD_LINK, while 0 or 5
     * throws IllegalArgumentException.
     */
    public static DependencyType valueOf(int serverValue) {
        for (DependencyType value : PRIVATE_VALUES) {
            if (value.toInt() == serverValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("Invalid dependency type: " + serverValue);
    }

    /** Let serialization of DependencyType's respect it's singleton'ness*/
    private Object readResolve() throws ObjectStreamException
    {
        // The serialized ordinal selects the shared instance, so a deserialized TYPE_LINK (ordinal
        // 0) resolves to the constant itself.
        return DependencyType.PRIVATE_VALUES[ordinal];
    }
}
