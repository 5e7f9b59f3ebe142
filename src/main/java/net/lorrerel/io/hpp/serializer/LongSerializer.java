/*
 * Adapts Long values to the Hpp stream through its long write and read, tagged with Hpp type 5,
 * subtype 0.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes Longs as longs
 */
public class LongSerializer implements HppSerializer<Long> {

    @Override
    public Class<Long> getType() {
        return Long.class;
    }

    @Override
    public void write(HppOutputStream out, Long object) throws IOException {
        out.writeLong(object);
    }

    @Override
    public Long read(HppInputStream in) throws IOException {
        // Long.valueOf may return a cached instance for small values, so results should be
        // compared with equals rather than ==.
        return Long.valueOf(in.readLong());
    }

    @Override
    public short getHppType() {
        return 5;
    }

    @Override
    public short getHppSubType() {
        return 0;
    }
}
