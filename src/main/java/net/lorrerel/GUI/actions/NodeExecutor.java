package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.Node;

public abstract class NodeExecutor extends AbstractExecutor {

    private List<Node> workingNodes;

    public NodeExecutor(ActionEvent event) {
        super(event);
        // Starts with an empty list, so getWorkingNodes never returns null.
        setWorkingNodes(Collections.<Node>emptyList());
    }

    public List<Node> getWorkingNodes() {
        return workingNodes;
    }

    /**
     * Sets the nodes this executor works on. The list is copied and stored
     * unmodifiable.
     */
    public void setWorkingNodes(List<? extends Node> workingNodes) {
        // Later changes to the caller's list do not reach this executor.
        this.workingNodes = Collections.unmodifiableList(new ArrayList<Node>(workingNodes));
    }

}
