package net.lorrerel.GUI.admin;

import java.util.List;

/**
 *  Interface for task groups
 */
public interface AdminTaskGroup {

    /**
     * Get the display name for this item
     *
     * @return String
     */
    String getDisplayName();

    /**
     * Get the short description for this item
     * This will be used as a tooltip and needs to give the user a clear
     * idea about the item is about.
     *
     * @return String
     */
    String getShortDescription();

    /**
     * Get the tasks associated with the this object
     *
     * @return List
     */
    List<AdminMenuItem> getTasks();

    /**
     * Add a task to this group. It is placed into the default group section
     *
     * @param task MenuItem
     */
    void addTask(AdminMenuItem task);

    /**
     * Add a task to this group. It is placed into the required group section
     *
     * @param task MenuItem
     * @param menuGroup group section
     */
    void addTask(AdminMenuItem task, AdminGroupSection menuGroup);
}
