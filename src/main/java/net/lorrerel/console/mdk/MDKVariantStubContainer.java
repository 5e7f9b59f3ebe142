/*
 * Holds one HppClassObject given to the constructor and returns that same reference from
 * getResult.
 */
package net.lorrerel.console.mdk;

import net.lorrerel.io.hpp.HppClassObject;

/**
 * A container holding an HppClassObject result
 */
public class MDKVariantStubContainer
{
    HppClassObject hppObject;

    public MDKVariantStubContainer(HppClassObject object)
    {
        hppObject = object;
    }

    public HppClassObject getResult()
    {
        return hppObject;
    }
}
