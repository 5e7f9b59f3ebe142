/*
 * Describes a condition on media users: a mode, a collection of full names and an identifier, all
 * required. Modes and the condition itself get their display text from localization keys built
 * from this class's name. byDisplayName reverses that lookup, turning a shown text back into a
 * mode.
 */
package net.lorrerel.GUI.search.model;

import java.util.Collection;

import net.lorrerel.GUI.GuiLocalization;

public class MediaUserCondition implements SearchModelElement
{
    public enum Mode
    {
        None, All, Any, In;

        public String getDisplayName()
        {
            // The key is the class name, a dot and the constant name, for example
            // "net.lorrerel.GUI.search.model.MediaUserCondition.Any". The lookup repeats on every
            // call.
            return GuiLocalization.getInstance().getString(MediaUserCondition.class.getName() + "." + this);
        }

        /**
         * Scans the modes in declaration order, so if two modes share a text the earlier one wins.
         * An unknown or null text throws AssertionError.
         */
        public static Mode byDisplayName(String displayName)
        {
            for (final Mode mode : Mode.values())
            {
                if (mode.getDisplayName().equals(displayName))
                {
                    return mode;
                }
            }
            throw new AssertionError(displayName);
        }
    }

    private final String id;

    private final Mode              mode;
    private final Collection<String> fullNames;

    public MediaUserCondition(final Mode mode, final

    Collection<String>
                                              fullNames, final String id)
    {
        super();

        // All three nulls give the same NullPointerException, which has no message.
        if ((null == id) || (null == mode) || (null == fullNames))
        {
            throw new NullPointerException();
        }

        this.mode = mode;
        // Keeps the caller's collection itself, so later changes by the caller show through
        // getFullNames.
        this.fullNames = fullNames;
        this.id = id;
    }

    /**
     * @return the mode
     */
    public Mode getMode()
    {
        return mode;
    }

    /**
     * @return the fullNames
     */
    public Collection<String> getFullNames()
    {
        return fullNames;
    }

    @Override
    public <T> T accept(final SearchModelElementVisitor<T> visitor)
    {
        return visitor.visitMediaUserCondition(this);
    }

    public String getIdentifier()
    {
        return id;
    }

    public boolean isDisplayOnlyCondition()
    {
        return false;
    }

    public String getDisplayName()
    {
        return mode.getDisplayName();
    }
}
