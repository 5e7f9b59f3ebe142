package com.dratetro.workgroup.gui.search;

import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;

/**
 * A time argument list model that contains a list of {@link ExtendedDuration}s.
 * 
 */
public class ExtendedTimeArgumentListModel extends SimpleTimeArgumentListModel 
{
    /**
     * Create a new ExtendedTimeArgumentListModel.
     * 
     * The arguments of the list are {@link Long}s representing the 
     * durations in milliseconds and the description is the 
     * {@link ExtendedDuration#getName() name} of each duration.
     * 
     * @param durationValues The {@link java.util.List} of {@link ExtendedDuration} objects to use for this list.
     * @param addIgnore if <code>true</code>  the list will contain an entry representing 
     * the {@link net.lorrerel.GUI.search.model.argument.IgnoreArgument}.
     */
    public ExtendedTimeArgumentListModel(List<ExtendedDuration> durationValues, boolean addIgnore) 
    {
        // The list built by the superclass constructor is cleared first, so it holds only the
        // durations given here.
        clear();
        final ArgumentListElement[] values = new ArgumentListElement[durationValues.size()];
        for (int i=0; i<durationValues.size(); i++)
        {
            ExtendedDuration duration = durationValues.get(i);
            // Each argument is the duration in milliseconds, so WEEK gives 7 times DAY's
            // milliseconds.
            values[i] = new ArgumentListElement(duration.getName(), Long.valueOf(duration.getDuration().getMillis()));
        }

        for (int i = 0; i < values.length; i++)
            addValue(values[i]);

        // The ignore entry is always added after the durations, so it ends up last in the list.
        if (addIgnore)
            addValue(new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.All"), IgnoreArgument.getInstance()));
    }

    private static String localize(String id)
    {
        return GuiLocalization.getInstance().getString(id);
    }
}
