package com.dratetro.workgroup.gui.admin.ccs;

import net.lorrerel.JXDK.Node;

/**
 * Interface to listen on user group selection tab of Admin GUI. User can select group or (group and user)
 */
public interface GroupSelectionListener {
    /**
     * Set group selection inside show user tab.
     *
     * @param groupToSelect group to be selected.
     */
    void setGroupSelection(Node groupToSelect);

    /**
     * Set user selection inside show user tab.
     *
     * @param userNodeToShow     node for user to show in tree
     * @param userGroupNodeToShow node for group to show as parent of user
     */
    void showUserinGroup(Node userNodeToShow, Node userGroupNodeToShow);
}
