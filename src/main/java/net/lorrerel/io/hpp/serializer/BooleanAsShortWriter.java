/*
 * Writes a Boolean as the short 1 or 0 under Hpp type 3, subtype 0, the same tag ShortSerializer
 * reports, so the output carries no mark that it was a boolean; reading is refused with
 * UnsupportedOperationException.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes booleans as shorts. Reading is not supported.
 */
public class BooleanAsShortWriter implements HppSerializer<Boolean> {

    private static final short TRUE = 1;
    private static final short FALSE = 0;

    @Override
    public Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public void write(HppOutputStream out, Boolean object) throws IOException {
        // The conditional unboxes the Boolean, so a null value throws NullPointerException before
        // anything is written.
        out.writeShort(object ? TRUE : FALSE);
    }

    @Override
    public Boolean read(HppInputStream in) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public short getHppType() {
        return 3;
    }

    @Override
    public short getHppSubType() {
        return 0;
    }
}
