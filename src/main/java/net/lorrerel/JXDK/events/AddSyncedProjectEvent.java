/*
 * Immutable event for adding a synced project. It carries the create parameters and the resulting
 * folder node. The event source, response handler and exception are held by the base class.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.common.ToStringHelper;

public class AddSyncedProjectEvent extends HighLevelOperationEventObject {

    private final CreateParam param;

    private final FolderNode createdNode;

    protected AddSyncedProjectEvent(Node source, FolderNode createdNode, ResponseHandler handler, Throwable exception, CreateParam param) {
        super(source, handler, exception);
        // param is required, so getParam never returns null; createdNode is stored unchecked and
        // may be null.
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

    void appendParams(ToStringHelper s) {
        // Base fields are appended first, so toString lists source, responseHandler and exception
        // before param and createdNode.
        super.appendParams(s);
        s.append("param", param);
        s.append("createdNode", createdNode);
    }
}
