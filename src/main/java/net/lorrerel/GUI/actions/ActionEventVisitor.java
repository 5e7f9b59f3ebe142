/*
 * Dispatches an ActionEvent by its runtime type to a hook for node drops, cell edits or plain
 * events. The specific hooks fall back to visitActionEvent, so a subclass that overrides only that
 * hook handles all three kinds.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.events.NodeCellEditEvent;
import net.lorrerel.GUI.events.NodeDropEvent;

public abstract class ActionEventVisitor {
    public final void visit(ActionEvent event) {
        if (event instanceof NodeDropEvent)
            visitNodeDropEvent((NodeDropEvent) event);
        else if (event instanceof NodeCellEditEvent)
            visitNodeCellEditEvent((NodeCellEditEvent) event);
        else
            visitActionEvent(event);
    }

    protected void visitActionEvent(ActionEvent actionEvent) {
    }

    protected void visitNodeDropEvent(NodeDropEvent dropEvent) {
        visitActionEvent(dropEvent);
    }

    protected void visitNodeCellEditEvent(NodeCellEditEvent cellEditEvent) {
        visitActionEvent(cellEditEvent);
    }

    /**
     * Private overloads with the specific event types; they are not called.
     */
    private final void visit(NodeDropEvent dropEvent) { /* not intended to be called */ }

    private final void visit(NodeCellEditEvent actionEvent) { /* not intended to be called */ }
}
