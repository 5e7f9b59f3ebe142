/*
 * Defines three update policies as shared constants; deserialization swaps each read instance back
 * for the matching constant, so comparing policies with == keeps working.
 */
package net.lorrerel.JXDK.commands;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * <p>Represents the three different update policies , smartget, checkforupdate, force</p>
 *
 */
public class UpdatePolicy implements Serializable {

    /**
     * used to resolve serialization
     */
    private static final long serialVersionUID = -3896046230843952241L;
    public static final UpdatePolicy SMART_GET = new UpdatePolicy("smartget");
    public static final UpdatePolicy CHECK_FOR_UPDATE =  new UpdatePolicy("checkforupdate");
    public static final UpdatePolicy FORCE_UPDATE = new UpdatePolicy("force");

    /**
     * Its initializer runs only after the three constants are built, and they already took
     * ordinals 0, 1 and 2 from its default of zero.
     */
    private static int nextOrdinal = 0;
    
    private static final UpdatePolicy[] VALUES = 
        new UpdatePolicy[] { SMART_GET, CHECK_FOR_UPDATE, FORCE_UPDATE };
        
    private final String name;
    private final int ordinal = nextOrdinal++;
        
    private UpdatePolicy(String name) {
            this.name = name;
        }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Looks up VALUES by the stored ordinal, so the array order must match the order in which the
     * constants are declared.
     */
    private Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }


}
