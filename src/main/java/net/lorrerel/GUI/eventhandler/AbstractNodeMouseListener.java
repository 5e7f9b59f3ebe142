package net.lorrerel.GUI.eventhandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.AbstractActionEnableWorker;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.MenuUtilities;
import net.lorrerel.GUI.menu.PopupMenuBuilder;

/**
 * Mouse handling of the node components: a popup trigger selects the item under the mouse and
 * opens the popup menu (or the empty-space popup when there is no item), a double click (or a
 * single click, when enabled) runs the first enabled double-click handler.
 */
public abstract class AbstractNodeMouseListener extends MouseAdapter {

    /**
     * An action that decides by the mouse event whether it runs.
     */
    public interface MouseEventAction extends Action {
        boolean shouldExecute(MouseEvent event);
    }

    private PopupMenuBuilder popupBuilder;

    private PopupMenuBuilder emptySpacePopupBuilder;

    private final List<Action> handlers = new ArrayList<Action>();

    /**
     * Runs parallel to handlers: the same index belongs to the same registration.
     */
    private final List<Boolean> includeNulls = new ArrayList<Boolean>();

    private boolean doubleClickExecutionEnabled = true;

    private boolean singleClickExecutionEnabled;

    /** A listener with the application's default popup menu; callers that want none set null. */
    public AbstractNodeMouseListener() {
        this(MenuBuilderFactory.getDefaultPopupMenuBuilder());
    }

    public AbstractNodeMouseListener(PopupMenuBuilder popupBuilder) {
        this.popupBuilder = popupBuilder;
    }

    /**
     * Selects the item under the mouse; returns whether there is one.
     */
    protected boolean selectItem(MouseEvent event) {
        // By default an item always counts as hit; subclasses select the item and report misses.
        return true;
    }

    public void mousePressed(MouseEvent e) {
        // The popup trigger is checked on both press and release because platforms raise it on
        // different ones.
        if (e.isPopupTrigger())
            showPopup(e);
        else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && singleClickExecutionEnabled)
            execute(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            showPopup(e);
    }

    public void mouseClicked(MouseEvent e) {
        // Only exactly two clicks count; a third click runs nothing.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && doubleClickExecutionEnabled)
            execute(e);
    }

    /**
     * The popup's actions act on the selection of the focused view (SelectionManager): the clicked
     * view takes the focus, and the popup opens once it has it and the enable checks of the popup's
     * actions (made now, if the popup has not been opened before) have run for its selection.
     */
    private void showPopup(final MouseEvent e) {
        // A miss uses the empty-space builder; a null builder opens no popup.
        final PopupMenuBuilder builder = selectItem(e) ? popupBuilder : emptySpacePopupBuilder;
        if (builder == null)
            return;
        MenuUtilities.initActions(builder.getPopupMenu(e));
        // Waits in the enable job queue behind the pending checks, then returns to the event
        // thread to show the menu.
        final Runnable show = () -> AbstractActionEnableWorker.ACTIONENABLEJOB_QUEUE.execute(
                () -> SwingUtilities.invokeLater(() -> ActionManager.getMenuFactory().showPopupMenu(e, builder)));
        final Component view = e.getComponent();
        // A view that cannot take the focus would never gain it, so the popup opens at once.
        if (view.isFocusOwner() || !view.isFocusable()) {
            show.run();
            return;
        }
        view.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                // One-shot: removed before showing, so later focus changes open nothing.
                view.removeFocusListener(this);
                show.run();
            }
        });
        // If the focus never arrives, the popup is not shown.
        view.requestFocus();
    }

    private void execute(MouseEvent e) {
        boolean hasItem = selectItem(e);
        // Handlers are tried in the order they were added; only the first that matches runs.
        for (int i = 0; i < handlers.size(); i++) {
            Action action = handlers.get(i);
            // includeNull lets a handler run when no item is under the mouse.
            if ((hasItem || includeNulls.get(i)) && action.isEnabled()
                    && (!(action instanceof MouseEventAction) || ((MouseEventAction) action).shouldExecute(e))) {
                action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
                        (String) action.getValue(Action.ACTION_COMMAND_KEY), e.getWhen(), e.getModifiers()));
                return;
            }
        }
    }

    /**
     * Adds an action run by a double click; includeNull lets it run also when no item is under the
     * mouse.
     */
    public void addDoubleClickHandler(Action action, boolean includeNull) {
        handlers.add(action);
        includeNulls.add(includeNull);
    }

    public void removeDoubleClickHandler(Action action, boolean includeNull) {
        for (int i = 0; i < handlers.size(); i++) {
            // Needs the same action instance and the same includeNull; only the first match is
            // removed.
            if (handlers.get(i) == action && includeNulls.get(i) == includeNull) {
                handlers.remove(i);
                includeNulls.remove(i);
                return;
            }
        }
    }

    public void setDoubleClickExecutionEnabled(boolean enable) {
        doubleClickExecutionEnabled = enable;
    }

    public void setSingleClickExecutionEnabled(boolean enable) {
        singleClickExecutionEnabled = enable;
    }

    public PopupMenuBuilder getPopupBuilder() {
        return popupBuilder;
    }

    public void setPopupBuilder(PopupMenuBuilder popupBuilder) {
        this.popupBuilder = popupBuilder;
    }

    public PopupMenuBuilder getEmptySpacePopupBuilder() {
        return emptySpacePopupBuilder;
    }

    public void setEmptySpacePopupBuilder(PopupMenuBuilder emptySpacePopupBuilder) {
        this.emptySpacePopupBuilder = emptySpacePopupBuilder;
    }
}
