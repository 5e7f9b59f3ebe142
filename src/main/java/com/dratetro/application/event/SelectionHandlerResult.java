/*
 * Carries one classified selection from NodeSelectionHandler to ResolveSelectionJob: the selected
 * node, the node it resolves to, its VideoType and the player state to start or restore. All
 * fields are final.
 */
package com.dratetro.application.event;

import com.dratetro.application.event.NodeSelectionHandler.VideoType;

import javax.media.Controller;

import net.lorrerel.JXDK.Node;

/**
 * This class holds a result of the selection. The result is produced in {@link NodeSelectionHandler}
 * and consumed {@link ResolveSelectionJob}
 *
 */
class SelectionHandlerResult {
    private final Node node;
    private final Node targetNode;
    private final VideoType type;
    private final int prevPlayerState;
    
    public SelectionHandlerResult(Node node, Node targetNode, VideoType type, int prevPlayerState) {
        this.node = node;
        this.type = type;
        this.prevPlayerState = prevPlayerState;
        this.targetNode = targetNode;
    }

    /**
     * Controller.Started is the state NodeSelectionHandler sets for a View goto.
     */
    public boolean isStartPlayBack() {
        return prevPlayerState == Controller.Started;
    }

    public int getPrevPlayerState() {
        return prevPlayerState;
    }

    public Node getTargetNode() {
        return targetNode;
    }
    
    public Node getNode() {
        return node;
    }

    public VideoType getType() {
        return type;
    }

    /**
     * Equality looks only at targetNode and type, so results that differ in selected node or
     * player state still match. NodeSelectionHandler relies on this to spot a repeated selection,
     * for example a stopped and a playing request for the same clip.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SelectionHandlerResult that = (SelectionHandlerResult) o;

        if (targetNode != null ? !targetNode.equals(that.targetNode) : that.targetNode != null) {
            return false;
        }
        if (type != that.type) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (node != null ? node.hashCode() : 0);
        result = 31 * result + (targetNode != null ? targetNode.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + prevPlayerState;
        return result;
    }
}
