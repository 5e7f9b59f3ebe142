package net.lorrerel.GUI.admin;

import java.util.List;

/**
 * Special interface for admin panes which can handle back references of AdminTaskGroups.
 */
public interface AdminGroupPane extends AdminPane {

    /**
     * Menu screens of the groups this pane refers back to.
     */
    List<AbstractMenuScreen> getGroups();

    /**
     * If this pane should show slices of groups since his parent TaskGroup contains more than one.
     * If this method returns false the parent TaskGroup is the last one and contains all tasks.
     * If this method returns true this panels parent TaskGroup contains other TaskGroups which may contains
     * interesting tasks for a user.
     *
     * @return true if other groups exist and should be shown for selection.
     */
    boolean showGroupView();
}
