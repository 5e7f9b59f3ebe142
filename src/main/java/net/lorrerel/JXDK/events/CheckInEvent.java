/*
 * Event for a check-in. It adds the check-in command and a local PlatformFile to the source,
 * response handler and exception kept by the base class.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.platform.PlatformFile;

public class CheckInEvent extends HighLevelOperationEventObject {

    private final CheckInCommand param;

    private final PlatformFile localFile;

    protected CheckInEvent(Node source, ResponseHandler handler, Throwable aft, CheckInCommand param, PlatformFile localFile) {
        super(source, handler, aft);
        // The command is required and final, so getParam never returns null; localFile is stored
        // unchecked and may be null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
        this.localFile = localFile;
    }

    public CheckInCommand getParam() {
        return param;
    }

    public PlatformFile getLocalFile() {
        return localFile;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        // Base fields come first in the toString output, followed by param and then localFile.
        super.appendParams(s);
        s.append("param", param);
        s.append("localFile", localFile);
    }

}
