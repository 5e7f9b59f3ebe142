package net.lorrerel.JXDK.connection;

/**
 * A handle to a message as returned by the server.
 */
class MessageHandle extends AbHandle
{
    /**
     * The handle text is this prefix followed by the number.
     */
    private static char PREFIX = 'M';
    private final long handle;

    /** @param handleString The string returned by the server as a handle to a message. */
    public MessageHandle(final String handleString)
    {
        handle = parseHandle(handleString, PREFIX);
    }

    public Handle.Type getType()
    {
        return Handle.Type.MESSAGE;
    }

    public long toLong()
    {
        // Message handles have no long form here, so 0 is returned.
        return 0;
    }

    @Override
    public String toString()
    {
        return formatHandle(PREFIX, handle);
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
        return o.getClass() == MessageHandle.class
            && ((MessageHandle) o).handle == handle;
    }

    public static boolean isOfType(final String handle)
    {
        // Throws StringIndexOutOfBoundsException on an empty string.
        return handle.charAt(0) == PREFIX;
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
