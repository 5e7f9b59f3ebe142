/*
 * Holds a two-part label handle of the form h<object>p<label>: for example, "h12p3" parses to
 * objectHandle 12 and labelHandle 3, toString writes it back in the same form, and equality
 * compares both numbers.
 */
package net.lorrerel.JXDK.connection;

/**
 * A handle to a label.
 */
class LabelHandle extends AbHandle
{
    private final long objectHandle;
    private final long labelHandle;

    public LabelHandle(final String handleString)
    {
        // The first 'p' splits the parts. An empty string fails at charAt with
        // StringIndexOutOfBoundsException, and non-numeric parts fail with NumberFormatException.
        final int labelIndex = handleString.indexOf('p');
        if (handleString.charAt(0) != 'h'
            || labelIndex == -1)
        {
            throw new IllegalArgumentException("Invalid label handle: " + handleString);
        }
        objectHandle = Long.parseLong(handleString.substring(1, labelIndex));
        labelHandle = Long.parseLong(handleString.substring(labelIndex + 1));
    }

    public Handle.Type getType()
    {
        return Handle.Type.LABEL;
    }

    public long toLong()
    {
        // Returns 0 for every label handle.
        return 0;
    }

    @Override
    public String toString()
    {
        return "h" + objectHandle + "p" + labelHandle;
    }

    public static boolean isOfType(final String handle)
    {
        // Only checks for a 'p' anywhere in the string.
        return handle.indexOf('p') != -1;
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
        return o.getClass() == LabelHandle.class
            && ((LabelHandle) o).objectHandle == objectHandle
            && ((LabelHandle) o).labelHandle == labelHandle;
    }

    @Override
    public int hashCode()
    {
        return getType().hashCode()
            ^ longHashCode(objectHandle)
            ^ longHashCode(labelHandle);
    }

    public Handle toVersionIndependentHandle()
    {
        // Label handles are already independent.
        return this;
    }
}
