/*
 * Holds every time of day from hour 0 to hour 23 in steps of a set number of minutes as TimeOfDay
 * values; ten minutes is the default and gives 144 entries. Callers can set a time, and one off
 * that grid is rounded onto it. findNextMatch serves the typing completion of HourSpinner by
 * searching the list cyclically for an entry whose formatted text starts with a given prefix.
 */
package net.lorrerel.GUI.admin.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerListModel;

import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.common.StringUtilities;

public class HourSpinnerListModel extends SpinnerListModel
{
    private int minuteIntervall;

    public HourSpinnerListModel()
    {
        this(10);
    }

    public HourSpinnerListModel(int minuteIntervall)
    {
        this.minuteIntervall = minuteIntervall;
        Calendar cal = Calendar.getInstance();
        List values = new ArrayList();
        for (int hour = cal.getMinimum(Calendar.HOUR_OF_DAY); hour <= cal.getMaximum(Calendar.HOUR_OF_DAY); ++hour)
        {
            // The interval must be positive, since with zero the minute never advances; an
            // interval that doesn't divide 60, such as 7, gives minutes 0, 7, ..., 56 in each
            // hour.
            for (int min = cal.getMinimum(Calendar.MINUTE); min <= cal.getMaximum(Calendar.MINUTE); min += minuteIntervall)
            {
                values.add(new TimeOfDay(hour, min));
            }
        }

        setList(values);
    }

    public int getMinuteIntervall()
    {
        return minuteIntervall;
    }

    public void setTime(TimeOfDay timeOfDay)
    {
        int minutes = timeOfDay.getMinute();
        if (minutes % getMinuteIntervall() == 0)
        {
            setValue(timeOfDay);
        }
        else
        {
            setValue(getRoundedTime(timeOfDay));
        }
    }

    private TimeOfDay getRoundedTime(TimeOfDay timeOfDay)
    {
        int hour = timeOfDay.getHourOfDay();
        int minutes = timeOfDay.getMinute();
        int roundedMinutes = 0;
        int minuteIntervall = getMinuteIntervall();
        // Ties round down: with an interval of 10, minute 35 has an overhead of 5, equal to the
        // border, and becomes 30.
        int roundingBorder = minuteIntervall / 2;
        int minutesOverhead = minutes % minuteIntervall;
        if (minutesOverhead <= roundingBorder)
        {
            roundedMinutes = minutes - minutesOverhead;
        }
        else
        {
            // Adding the overhead again lands past the next multiple: for minute 37 and interval
            // 10, 37 + 7 = 44, and 44 - 4 = 40.
            int overshotMinutes = minutes + minutesOverhead;
            roundedMinutes = overshotMinutes - (overshotMinutes % minuteIntervall);
        }

        // Rounding up can reach the full hour; 23:56 with interval 10 gives 60 minutes, which
        // becomes 00:00.
        if (roundedMinutes == 60)
        {
            roundedMinutes = 0;
            if (++hour == 24)
            {
                hour = 0;
            }
        }
        TimeOfDay roundedTimeOfDay = new TimeOfDay(hour, roundedMinutes);
        return roundedTimeOfDay;
    }

    private int getIndex()
    {
        List list = getList();
        // Uses the entry after the current one, so the search starts one step ahead; on the last
        // entry there is no next value and the index is -1.
        Object value = getNextValue();
        return value == null ? -1 : list.indexOf(value);
    }

    public Object findNextMatch(JFormattedTextField.AbstractFormatter formatter, String substring)
        throws ParseException
    {
        List list = getList();
        int index = getIndex();
        int max = list.size();
        // An empty list, or a current value at the end of the list, gives no match.
        if (max == 0 || index == -1)
        {
            return null;
        }

        int counter = index;
        // Visits every entry once, wrapping from the end of the list to the start, and returns the
        // first whose formatted text starts with the substring, ignoring case.
        do
        {
            Object value= list.get(counter);
            String string = formatter.valueToString(value);
            if (string != null && StringUtilities.startsWithIgnoreCase(string, substring))
            {
                return value;
            }

            counter = (counter + 1) % max;
        }
        while (counter != index);
        return null;
    }

    public TimeOfDay getTime()
    {
        return (TimeOfDay) getValue();
    }
}
