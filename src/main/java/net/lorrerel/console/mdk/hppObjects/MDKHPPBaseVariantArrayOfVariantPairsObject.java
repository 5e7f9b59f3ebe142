/*
 * Shared base for write-only HPP objects that report the variant-array-of-variant-pairs class id.
 * read always throws AssertionError, subclasses supply write, and a session id is kept for them to
 * stamp on what they write.
 */
package net.lorrerel.console.mdk.hppObjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.lorrerel.io.hpp.HppClassObject;

/**
 * Abstract object, that is a baseclass for the other array objects.
 *
 */
public abstract class
        MDKHPPBaseVariantArrayOfVariantPairsObject implements HppClassObject {

    private final static long classID = HPPClassIds.MDKHPP_VARIANTARRAY_OF_VARIANTPAIRS_OBJECT_CLASSID;
    /**
     * Stays -1 until setSessionId is called.
     */
    protected int sessionId = -1;

    public final void read(DataInputStream is) throws IOException {
        throw new AssertionError("Not implemented");
    }

    public abstract void write(DataOutputStream os) throws IOException;

    public long getClassId() {
        return classID;
    }

    public void setSessionId(int sId) {
        sessionId = sId;

    }

    public int getSessionId() {
        return sessionId;
    }
}
