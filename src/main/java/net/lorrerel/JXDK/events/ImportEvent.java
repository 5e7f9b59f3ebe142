/*
 * Event for an import. It holds the import command and the imported node. The source, handler and
 * exception come from the base class.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.ImportCommand;

public class ImportEvent extends HighLevelOperationEventObject {

    private final ImportCommand param;

    private final Node importedNode;

    protected ImportEvent(Node source,
                          Node importedNode,
                          ResponseHandler handler,
                          Throwable exception,
                          ImportCommand param
    ) {
        super(source, handler, exception);
        // The command is required and final, so getParam never returns null; importedNode is
        // stored unchecked and may be null.
        if (param == null) throw new NullPointerException("param");
        this.param = param;
        this.importedNode = importedNode;
    }

    public ImportCommand getParam() {
        return param;
    }

    public Node getImportedNode() {
        return importedNode;
    }

    void appendParams(net.lorrerel.common.ToStringHelper s) {
        // Base fields are appended before param and importedNode, which sets their order in
        // toString.
        super.appendParams(s);
        s.append("param", param);
        s.append("importedNode", importedNode);
    }
}
