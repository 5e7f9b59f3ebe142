/*
 * Event for creating a link. It holds the link command and the resulting LinkNode. The source,
 * handler and exception are kept by the base class.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateLinkCommand;

public class CreateLinkEvent extends HighLevelOperationEventObject {

    private final CreateLinkCommand param;

    private final LinkNode createdNode;

    protected CreateLinkEvent(Node source,
                              LinkNode createdNode,
                              ResponseHandler handler,
                              Throwable exception,
                              CreateLinkCommand param) {
        super(source, handler, exception);
        // The command is required and final, so getParam never returns null; createdNode is stored
        // without a check and may be null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
        this.createdNode = createdNode;
    }

    public CreateLinkCommand getParam() {
        return param;
    }

    public LinkNode getCreatedNode() {
        return createdNode;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        // Base fields are appended first, so toString reads source, responseHandler, exception,
        // param, createdNode in that order.
        super.appendParams(s);
        s.append("param", param);
        s.append("createdNode", createdNode);
    }
}
