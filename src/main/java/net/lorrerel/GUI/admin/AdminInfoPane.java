package net.lorrerel.GUI.admin;

import java.awt.Component;

/**
 * Special interface for {@code AdminButton}s which can drive child {@code AdminButton}s of an {@code AdminPane}
 * to show other side informative panels. Eg. Header.
 *
 */
public interface AdminInfoPane {
    /**
     * Get the informative pane for the given {@code AdminButton}.
     *
     * @param taskGroup the parent task group
     * @param task      the button the user has selected.
     *
     * @return a component, usually a panel for displaying additional information for this button.
     */
    Component getInfoPane(AdminTaskGroup taskGroup, AdminMenuItem task);
}
