/*
 * Adapts Short values to the Hpp stream through its short write and read, tagged with Hpp type 3,
 * subtype 0.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes Shorts as short.
 */
public class ShortSerializer implements HppSerializer<Short> {

    @Override
    public Class<Short> getType() {
        return Short.class;
    }

    @Override
    public void write(HppOutputStream out, Short object) throws IOException {
        out.writeShort(object);
    }

    @Override
    public Short read(HppInputStream in) throws IOException {
        return Short.valueOf(in.readShort());
    }

    @Override
    public short getHppType() {
        // BooleanAsShortWriter reports this same type and subtype, so its output carries the same
        // tag as a Short, with the value 1 or 0.
        return 3;
    }

    @Override
    public short getHppSubType() {
        return 0;
    }
}
