/*
 * Event for deleting a local copy. It keeps the command next to the base fields, with no getter,
 * so the command shows only in the toString output.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;

public class DeleteLocalCopyEvent extends HighLevelOperationEventObject {

    private DeleteLocalCopyCommand param;

    protected DeleteLocalCopyEvent(Node source, ResponseHandler handler, Throwable exception, DeleteLocalCopyCommand param) {
        super(source, handler, exception);
        this.param = param;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        super.appendParams(s);
        s.append("param", param);
    }
}
