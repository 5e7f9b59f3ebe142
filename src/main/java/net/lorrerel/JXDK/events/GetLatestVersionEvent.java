/*
 * Event for fetching the latest version. It carries that command beside the base source, handler
 * and exception.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;

public class GetLatestVersionEvent extends HighLevelOperationEventObject {

    private final GetLatestVersionCommand param;

    protected GetLatestVersionEvent(Node source,
                                    ResponseHandler handler,
                                    Throwable exception,
                                    GetLatestVersionCommand param
    ) {
        super(source, handler, exception);
        // param is stored without a null check, so getParam may return null.
        this.param = param;
    }

    public GetLatestVersionCommand getParam() {
        return param;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        // toString lists the base fields, then param.
        super.appendParams(s);
        s.append("param", param);
    }
}
