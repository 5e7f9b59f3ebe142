/*
 * Event for creating an abstract asset. It holds the create command and the node that was created.
 * The source, handler and exception come from the base class.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;

public class CreateAbstractAssetEvent extends HighLevelOperationEventObject {

    private final CreateAbstractAssetCommand param;

    private final Node createdNode;

    protected CreateAbstractAssetEvent(Node source, Node createdNode, ResponseHandler handler, Throwable exception, CreateAbstractAssetCommand param) {
        super(source, handler, exception);
        // The command is required and final, so getParam never returns null; createdNode is not
        // checked and may be null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
        this.createdNode = createdNode;
    }

    public CreateAbstractAssetCommand getParam() {
        return param;
    }

    public Node getCreatedNode() {
        return createdNode;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        // toString lists the base fields first, then param and createdNode.
        super.appendParams(s);
        s.append("param", param);
        s.append("createdNode", createdNode);
    }
}
