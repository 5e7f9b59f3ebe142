/*
 * Event for a check-out that carries only the check-out command beyond the base source, handler
 * and exception.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckOutCommand;

public class CheckOutEvent  extends HighLevelOperationEventObject {

    private final CheckOutCommand param;

    protected CheckOutEvent(Node source, ResponseHandler handler, Throwable exception, CheckOutCommand param) {
        super(source, handler, exception);
        // The command is required and final, so getParam never returns null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
    }

    public CheckOutCommand getParam() {
        return param;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        super.appendParams(s);
        // Base fields are appended before the command.
        s.append("param=", param);
    }
}
