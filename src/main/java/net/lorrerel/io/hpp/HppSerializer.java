/*
 * Binds a Java type to an HPP type and sub-type, and converts its values on HPP streams.
 */
package net.lorrerel.io.hpp;

import java.io.IOException;

public interface HppSerializer<T>
{
    public Class<T> getType();

    public void write(HppOutputStream out, T obj) throws IOException;
    public T read(HppInputStream in) throws IOException;

    public short getHppType();
    public short getHppSubType();
}
