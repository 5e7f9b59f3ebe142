/*
 * Adapts byte arrays to the Hpp stream by delegating to its binary-data write and read, tagged
 * with Hpp type 1, subtype 0.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes byte arrays
 */
public class BinarySerializer implements HppSerializer<byte[]> {

    @Override
    public Class<byte[]> getType() {
        return byte[].class;
    }

    @Override
    public void write(HppOutputStream out, byte[] object) throws IOException {
        out.writeBinaryData(object);
    }

    @Override
    public byte[] read(HppInputStream in) throws IOException {
        return in.readBinaryData();
    }

    @Override
    public short getHppType() {
        // With subtype 0 this is the tag reported for byte arrays; the other serializers report
        // different pairs, so changing it can make two types share a tag.
        return 1;
    }

    @Override
    public short getHppSubType() {
        return 0;
    }
}
