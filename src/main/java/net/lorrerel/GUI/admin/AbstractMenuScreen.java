/*
 * An admin screen that doubles as a task group by keeping an ordered list of menu items. Tasks are
 * appended through addTask or addAllTasks and read back as a read-only view, while the short
 * description reuses the Swing tooltip text.
 */
package net.lorrerel.GUI.admin;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMenuScreen extends AbstractAdminScreen implements AdminTaskGroup {

    public static final Dimension MENU_ITEM_SPACER = new Dimension(5, 10);

    public static final String LOCALIZATION_SUFFIX_FOR_MENU_ITEMS = ".MenuString";

    private final List<AdminMenuItem> tasks = new ArrayList<AdminMenuItem>();

    @Override
    public List<AdminMenuItem> getTasks() {
        // The view blocks callers from changing the list but still reflects tasks added later.
        return Collections.unmodifiableList(tasks);
    }

    @Override
    public String getShortDescription() {
        return getToolTipText();
    }

    /**
     * Adds the given task.
     * @param task the task to add
     */
    public void addTask(AdminMenuItem task) {
        tasks.add(task);
    }

    protected void addAllTasks(List<AdminMenuItem> newTasks) {
        // Appends in the given list's order after any existing tasks; duplicates are kept.
        tasks.addAll(newTasks);
    }

    /**
     * Adds the given task; the section is ignored.
     */
    public void addTask(AdminMenuItem task, AdminGroupSection section) {
        // Because the section is dropped, every task lands in one flat list in insertion order.
        this.addTask(task);
    }

}
