package net.lorrerel.GUI;

import javax.swing.Action;

import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;

/**
 * Common contract for viewers that show nodes and attach actions, popups and drag support to them.
 * Selection comes from NodeSelectionSupport.
 */
public interface NodeDataSupport extends NodeSelectionSupport {

    //~ Methods

    /**
     * Removes a double-click action.
     * 
     * @param action an Action
     */
    void removeDoubleClickHandler(Action action, boolean includeNull);

    /**
     * Register an  Action to be executed on a double-click event.
     * @param action
     * @param includeNull <code>true</code> for accept null
     */
    void addDoubleClickHandler(Action action, boolean includeNull);

    /**
     * Set a contextual popup menu builder to this node viewer.
     * @param popupBuilder
     * @see NodeDataSupport#getPopupBuilder
     */
    void setPopupBuilder(PopupMenuBuilder popupBuilder);

    /**
     * Get a contextual popup menu builder to this node viewer.
     * @return PopupiBuilder interface or null if not set
     * @see NodeDataSupport#setPopupBuilder
     */
    PopupMenuBuilder getPopupBuilder();

    /**
     * Builder for the popup shown over empty space, kept separate from the per-node popup builder.
     */
    void setEmptySpacePopupBuilder(PopupMenuBuilder builder);

    PopupMenuBuilder getEmptySpacePopupBuilder();

    void setDragGestureListener(PlatformDragGestureListener dragGestureListener);

    void setDropTargetListener(PlatformDragListener dropTargetListener);

    /**
     * Action bound to the viewer's default key, set separately from the double-click handlers.
     */
    void setDefaultKeyBoardAction(Action action);
}
