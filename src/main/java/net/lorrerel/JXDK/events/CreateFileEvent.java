/*
 * Event for creating a file. It holds the create parameters and the resulting FileNode. The
 * source, handler and exception are kept by the base class.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.CreateParam;

public class CreateFileEvent extends HighLevelOperationEventObject {

    private final CreateParam param;

    private final FileNode createdNode;

    protected CreateFileEvent(Node source, FileNode createdNode, ResponseHandler handler, Throwable exception, CreateParam param) {
        super(source, handler, exception);
        // param is required and final, so getParam never returns null; createdNode is stored
        // unchecked and may be null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
        this.createdNode = createdNode;
    }

    public CreateParam getParam() {
        return param;
    }

    public FileNode getCreatedNode() {
        return createdNode;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s){
        // Base fields print first in toString, then param and createdNode.
        super.appendParams(s);
        s.append("param", param);
        s.append("createdNode", createdNode);
    }
}
