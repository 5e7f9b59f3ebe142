package net.lorrerel.GUI.admin;

import java.util.ArrayList;
import java.util.List;

/**
 * A <tt>AdminGroupSection</tt> is a collection of tasks that have something in common.
 */
public final class AdminGroupSection {
    /** Section identifier.  Cannot be changed. */
    private String identifier;

    /**
     * Constructs a new instance.
     *
     * @param identifier group identifier.
     */
    public AdminGroupSection(String identifier) {
        this.identifier = identifier;
    }

    /** List of tasks. */
    private List tasks = new ArrayList();

    /**
     * Adds an <code>AdminMenuItem</code> to this section.
     *
     * @param task menu task.
     */
    public void addTask(AdminMenuItem task) {
        tasks.add(task);
    }

    /**
     * Returns all the tasks configured for this section.
     *
     * @return all the tasks configured for this section.
     */
    public List getTasks() {
        return tasks;
    }

    /**
     * Returns this section's identifier.
     *
     * @return this section's identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns a <code>String</code> representation of this object.
     *
     * @return <code>String</code> representation of this object.
     */
    public String toString() {
        return identifier;
    }
}
