/*
 * Button that shows the wrapped action's "Name" value as its label text.
 */
package net.lorrerel.GUI.print;

import javax.swing.Action;

import net.lorrerel.GUI.components.NodeActionButton;

public class NamedNodeActionButton extends NodeActionButton {

    public NamedNodeActionButton(Action action) {
        super(action);
        setText((String) action.getValue("Name"));
    }
    
}
