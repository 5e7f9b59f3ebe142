package net.lorrerel.GUI.events;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * ActionEvent subclass which handles a cell edit action for a node
 */
public class NodeCellEditEvent extends ActionEvent {

    /**
     * Action command shared by every edit event.
     */
    public static final String COMMAND = "Edit";

    Object editorValue;

    public NodeCellEditEvent(Component source, Object editorValue) {
        super(source, ACTION_PERFORMED, COMMAND);
        this.editorValue = editorValue;
    }

    public Object getEditorValue() {
        return editorValue;
    }

}
