/*
 * Adapts Integer values to the Hpp stream through its int write and read, tagged with Hpp type 4,
 * subtype 0.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes Integers as integers
 */
public class IntegerSerializer implements HppSerializer<Integer> {

    @Override
    public Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public void write(HppOutputStream out, Integer object) throws IOException {
        out.writeInt(object);
    }

    @Override
    public Integer read(HppInputStream in) throws IOException {
        // Integer.valueOf may hand back a cached instance for small values such as 5, so results
        // should be compared with equals rather than ==.
        return Integer.valueOf(in.readInt());
    }

    @Override
    public short getHppType() {
        return 4;
    }

    @Override
    public short getHppSubType() {
        return 0;
    }
}
