package net.lorrerel.GUI.admin;

import java.awt.Component;

import javax.swing.Icon;

/**
 * The SeparatorTask is an AdminMenuItem that stands for blank space between other items.
 */
public class SeparatorTask implements AdminMenuItem
{

    /**
     * @return null
     */
    public Icon getLargeIcon()
    {
        return null;
    }

    /**
     * @return ""
     */
    public String getDisplayName()
    {
        return "";
    }

    public String getShortDescription()
    {
        return "";
    }

    /**
     * A separator has no screen; callers receive null.
     */
    public Component createScreen()
    {
        return null;
    }
}
