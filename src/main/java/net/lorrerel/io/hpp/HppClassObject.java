/*
 * Self-serializing object whose class id picks its class on reading.
 */
package net.lorrerel.io.hpp;

public interface HppClassObject extends HppSerializable
{
    public long getClassId();
}
