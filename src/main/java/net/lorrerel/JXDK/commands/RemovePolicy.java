/*
 * Two fixed deletion policies, kept as singletons even across Java serialization. readResolve
 * swaps each deserialized copy for the matching constant.
 */
package net.lorrerel.JXDK.commands;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Policies that describe user interaction when deleting items.
 */
public class RemovePolicy implements Serializable {

    private static final long serialVersionUID = 4914130801397293598L;

    public static final RemovePolicy ASK = new RemovePolicy("ask");      // NOI18N
    public static final RemovePolicy ALWAYS = new RemovePolicy("always"); // NOI18N

    private static int nextOrdinal = 0;
    private static final RemovePolicy[] VALUES = {ASK, ALWAYS};

    private final String name;
    /**
     * ASK gets ordinal 0 and ALWAYS gets 1, which match their indexes in VALUES, so readResolve
     * maps each copy back to its constant.
     */
    private final int ordinal = nextOrdinal++;

    private RemovePolicy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    private Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }

}
