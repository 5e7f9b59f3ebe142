/*
 * Event for a delete that keeps the delete command next to the base fields. The command has no
 * getter and appears only in the toString output.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DeleteCommand;

public class DeleteEvent extends HighLevelOperationEventObject {

    private DeleteCommand param;

    protected DeleteEvent(Node source, ResponseHandler handler, Throwable exception, DeleteCommand param) {
        super(source, handler, exception);
        this.param = param;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        super.appendParams(s);
        s.append("param", param);
    }
}
