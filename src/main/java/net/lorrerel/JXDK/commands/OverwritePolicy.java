package net.lorrerel.JXDK.commands;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * <p/>
 * The policy which is used to determine
 * what should be done when a new node should replace another one.
 */

public class OverwritePolicy implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize.
     */
    static final long serialVersionUID = 6756795358113308929L;

    /**
     * The name of this policy field.
     */
    private final String name;

    /**
     * The ordinal of this policy field.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * Private constructor to avoid multiple instances of
     * this class.
     *
     * @param name The name of the policy.
     */
    private OverwritePolicy(final String name) {
        this.name = name;
    }

    /**
     * The ordinals come from declaration order, SKIP 0, REPLACE 1 and ASK 2, and must line up with
     * the VALUES order.
     */
    public static final OverwritePolicy SKIP = new OverwritePolicy("skip");
    
    public static final OverwritePolicy REPLACE = new OverwritePolicy("replace");
    
    public static final OverwritePolicy ASK = new OverwritePolicy("ask");
    
    /** The next ordinal. */
    private static int nextOrdinal = 0;
    
    /** The list of all entries. */
    private static final OverwritePolicy[] VALUES = new OverwritePolicy[]{SKIP, REPLACE, ASK};

    /**
     * Returns the name of the policy.
     *
     * @return The name of the policy.
     */
    public String toString() {
        return name;
    }

    /**
     * Helper method for serialization. Returns the value instance to be used
     * for non-transient instances after deserialization.
     *
     * @return The value instance.
     *
     * @throws ObjectStreamException Thrown in case of a streaming problem.
     */
    private Object readResolve() throws ObjectStreamException {
        // Maps a deserialized copy back to its shared constant through the ordinal, so identity
        // comparisons keep working.
        return VALUES[ordinal];
    }
}
