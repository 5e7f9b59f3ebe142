/*
 * Adapts String values to the Hpp stream through its string write and read, tagged with Hpp type
 * 2, subtype 0.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes strings
 */
public class StringSerializer implements HppSerializer<String> {

    @Override
    public Class<String> getType() {
        return String.class;
    }

    @Override
    public void write(HppOutputStream out, String object) throws IOException {
        out.writeString(object);
    }

    @Override
    public String read(HppInputStream in) throws IOException {
        return in.readString();
    }

    @Override
    public short getHppType() {
        // Type 2 also covers URLs (subtype 1) and platform files (subtype 2), and the subtype is
        // what separates them from plain strings.
        return 2;
    }

    @Override
    public short getHppSubType() {
        return 0;
    }
}
