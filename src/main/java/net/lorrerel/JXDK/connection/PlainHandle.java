/*
 * Holds a single numeric handle parsed from strings such as "h42", "42" or "-7", and compares and
 * hashes by that number alone.
 */
package net.lorrerel.JXDK.connection;

/**
 * A handle that starts with an optional 'h' and appears as a long value.
 */
class PlainHandle extends AbHandle
{
    private final long handle;

    PlainHandle(final String handleString)
    {
        // With an 'h' prefix, parsing goes through the inherited parseHandle; otherwise the whole
        // string must be a valid long.
        if (handleString.startsWith("h"))
        {
            handle = parseHandle(handleString, 'h');
        }
        else
        {
            handle = Long.parseLong(handleString);
        }
    }

    PlainHandle(final long handle)
    {
        super();
        this.handle = handle;
    }

    public Handle.Type getType()
    {
        return Handle.Type.PLAIN;
    }

    public long toLong()
    {
        return handle;
    }

    @Override
    public String toString()
    {
        // Zero prints bare as "0", and any other value gets the prefix: -7 prints "h-7", and a
        // handle read from "42" prints "h42".
        if (handle == 0)
        {
            return "0";
        }
        else
        {
            return "h" + handle;
        }
    }

    public static boolean isOfType(final String handle)
    {
        final char firstChar = handle.charAt(0);
        // Looks only at the first character, so an empty string throws, and a label string such as
        // "h12p3" also passes.
        return Character.isDigit(firstChar) || firstChar == '-' || firstChar == 'h';
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        return o.getClass() == PlainHandle.class && ((PlainHandle) o).handle == handle;
    }

    @Override
    public int hashCode()
    {
        return getType().hashCode() ^ longHashCode(handle);
    }

    public Handle toVersionIndependentHandle()
    {
        return this;
    }
}
