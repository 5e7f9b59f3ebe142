package net.lorrerel.GUI.admin;

/**
 * A Named component provides an automated way to display a string representation of the component.
 * Each Named component also has a unique name.
 */
public interface Named
{

    /**
     * @return a String that uniquely identifies the component.
     */
    public String getName();

    /**
     * @return a String that describes the component.
     */
    public String getDisplayName();

}
