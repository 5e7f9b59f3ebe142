/*
 * Event for creating a folder. It holds the create parameters and the resulting FolderNode. The
 * base class keeps the source, handler and exception.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.CreateParam;

public class CreateFolderEvent extends HighLevelOperationEventObject {

    private final CreateParam param;

    private final FolderNode createdNode;

    protected CreateFolderEvent(Node source, FolderNode createdNode, ResponseHandler handler, Throwable exception, CreateParam param) {
        super(source, handler, exception);
        // param is required and final, so getParam never returns null; createdNode is not checked
        // and may be null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
        this.createdNode = createdNode;
    }

    public CreateParam getParam() {
        return param;
    }

    public FolderNode getCreatedNode() {
        return createdNode;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        // toString shows the base fields before param and createdNode.
        super.appendParams(s);
        s.append("param", param);
        s.append("createdNode", createdNode);
    }
}
