package net.lorrerel.JXDK.commands;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * Contains information that is passed to each update command to control recursion: the start time and,
 * if a label is used, the time each object pinned by the label was labeled with.
 *
 */
class LabelRecursionInfo
{
    /**
     * Maps an object handle to its labeled time; null when no label was given.
     */
    private final Map dateMap;
    private final Instant startDate;


    protected LabelRecursionInfo(final Instant date, final Map dateMap)
    {
        startDate = date;
        this.dateMap = dateMap;
    }


    /**
     * Factory method for creating a new recursion info object based on a date and/or label.
     * If a label is non-null, then the times of the objects pinned by the label are fetched.
     *
     * @param label The current label. May be <code>null</code>
     * @param date  The current time (version). May be <code>null</code>
     * @return Returns a new info object.
     * @throws CommandFailedException if there is a communication error
     */
    public static LabelRecursionInfo createRecursionInfo(Instant date, final LabelNode label)
            throws CommandFailedException
    {
        if (label != null)
        {
            try
            {
                // With a label, the label's own time replaces the passed date.
                date = label.getTime();
            }
            catch (final PropertyNotSetException ex)
            {
                // the label has no time, so only the times of the labeled objects are used
                date = null;
            }
        }
        Map labelTimeMap = null;
        // With a label, a null date is allowed: objects not in the map then get a null time.
        if (label == null && date == null)
        {
            throw new IllegalArgumentException("Either date or label must be != null");
        }

        if (label != null)
        {
            final ParamList inParams = new ParamList();
            final PropertyList propertyList = new PropertyList();
            propertyList.putKey(PropertyKey.VCTIME_DIRECT);
            inParams.add("PropertyList", propertyList);
            // Asks for the version time of every object pinned by the label. A null handler is
            // passed, so no events are reported.
            final ParamList outParams = label.runCommand(null, "EnumPinnedObjects", inParams);
            final ParamObjectList labelObjectList = (ParamObjectList) outParams.getRequired("ObjectList");
            labelTimeMap = new HashMap();
            for (int i = 0; i < labelObjectList.length(); ++i)
            {
                final ParamObject labeledObject = labelObjectList.get(i);
                final Instant instant = labeledObject.getPropertyList().getInstant(PropertyKey.VCTIME_DIRECT);
                // A later entry with the same handle overwrites an earlier one.
                labelTimeMap.put(labeledObject.getHandle(), instant);
            }
        }

        return new LabelRecursionInfo(date, labelTimeMap);
    }


    /**
     * Returns the date for an object that may have a label set
     *
     * @param object The object
     * @param date   The default time (version). May be <code>null</code>
     * @return Returns the label time if it is set for this object or returns date
     */
    public Instant getDateForObject(final DbNode object, final Instant date)
    {
        if (dateMap != null)
        {
            // An object without an entry, or with a null time, falls back to the default date.
            final Instant labelDate = (Instant) dateMap.get(object.getHandle());
            if (labelDate != null)
            {
                return labelDate;
            }
        }
        return date;
    }


    /**
     * @return The start time for recursion
     */
    public Instant getStartTime()
    {
        return startDate;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        final ToStringHelper s = new ToStringHelper(this);
        s.append("startTime", startDate);
        s.append("dateMap", dateMap);
        return s.toString();
    }
}
