/*
 * Holds serializers in registration order and looks them up either by Java class, for writing, or
 * by a tag read from the stream. Registration refuses a serializer whose type equals or is a
 * supertype of one already present, so general types must come first. Lookups walk the list as
 * ArrayUtilities.reverse returns it, so that a later, more specific serializer is met before an
 * earlier, general one.
 */
package net.lorrerel.io.hpp;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.io.hpp.serializer.BinarySerializer;
import net.lorrerel.io.hpp.serializer.IntegerSerializer;
import net.lorrerel.io.hpp.serializer.LongSerializer;
import net.lorrerel.io.hpp.serializer.PlatformFileSerializer;
import net.lorrerel.io.hpp.serializer.ShortSerializer;
import net.lorrerel.io.hpp.serializer.StringSerializer;
import net.lorrerel.io.hpp.serializer.UrlSerializer;

public class HppRegistry
{
    private final List<HppSerializer<?>> serializers
        = new ArrayList<HppSerializer<?>>();

    private HppRegistry(HppSerializer<?>... serializers)
    {
        for (HppSerializer<?> s : serializers)
        {
            registerSerializer(s);
        }
    }

    public static HppRegistry create(HppSerializer<?>... serializers)
    {
        return new HppRegistry(serializers);
    }

    public static HppRegistry createDefault()
    {
        return new HppRegistry(
            new BinarySerializer(),
            new ShortSerializer(),
            new IntegerSerializer(),
            new LongSerializer(),
            new StringSerializer(),
            new UrlSerializer(),
            new PlatformFileSerializer(),
            new HppClassObjectSerializer());
    }

    public void registerSerializer(HppSerializer<?> serializer)
    {
        // Both checks run only with assertions enabled; an HPP type of zero is TYPE_UNKNOWN.
        assert(serializer.getType() != null);
        assert(serializer.getHppType() != 0);

        // find out if the new HppSerializer could shadow existing HppSerializers
        Class<?> handledClass = serializer.getType();
        for (HppSerializer<?> s : serializers)
        {
            // isAssignableFrom is true for the class itself, so a second serializer for the same
            // type is also rejected.
            if (handledClass.isAssignableFrom(s.getType()))
            {
                // we disallow serializers that handle more general types (for
                // example a Object serializer) than previously added serializers
                // that handle more specific types (for example a Integer serializer)
                // this is to avoid shadowing problems
                throw new IllegalArgumentException("New serializer " + serializer + " shadows already existing serializer " + s);
            }
        }

        serializers.add(serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> HppSerializer<? super T> getSerializer(Class<T> clazz)
    {
        for (HppSerializer<?> s : ArrayUtilities.reverse(serializers))
        {
            // Matches when the serializer's type is the class or one of its supertypes; e.g. any
            // HppClassObject implementation finds HppClassObjectSerializer.
            if (s.getType().isAssignableFrom(clazz))
            {
                return (HppSerializer<? super T>)s;
            }
        }
        
        return null;
    }

    public HppSerializer<?> getSerializer(short type)
    {
        for (HppSerializer<?> s : ArrayUtilities.reverse(serializers))
        {
            // Main type and sub-type must both match, so a tag of 0x0102 only finds a serializer
            // reporting type 0x2 with sub-type 0x1.
            if (s.getHppType() == HppInputStream.getType(type)
                    && s.getHppSubType() == HppInputStream.getSubType(type))
            {
                return s;
            }
        }
        
        return null;
    }
}
