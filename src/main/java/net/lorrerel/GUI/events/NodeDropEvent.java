/*
 * An ActionEvent with the command "drop" that describes a drop onto a Node, holding the target
 * node, the drop action and the transferred data.
 */
package net.lorrerel.GUI.events;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.datatransfer.TransferActionTransferableProxy;
import net.lorrerel.JXDK.Node;

/**
 * DropEvent that contains a Node
 */
public class NodeDropEvent extends ActionEvent {

    private Node dropTarget;
    private Transferable transferable;
    private int dropAction;

    public NodeDropEvent(Object source, Node dropTarget, Transferable transferable, int dropAction) {
        super(source, ACTION_PERFORMED, "drop");
        this.dropTarget = dropTarget;
        // The transferable is wrapped in a proxy together with the drop action, so getTransferable
        // returns the proxy and not the object that was passed in.
        this.transferable = new TransferActionTransferableProxy(transferable, dropAction);
        this.dropAction = dropAction;
    }

    public Node getTarget() {
        return dropTarget;
    }

    public Transferable getTransferable() {
        return transferable;
    }

    public int getDropAction() {
        return dropAction;
    }
}
