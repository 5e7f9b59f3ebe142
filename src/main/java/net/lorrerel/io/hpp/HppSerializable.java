/*
 * Objects that write and read their own fields directly on raw data streams.
 */
package net.lorrerel.io.hpp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface HppSerializable
{
    public void read(DataInputStream in) throws IOException;
    public void write(DataOutputStream out) throws IOException;    
}
