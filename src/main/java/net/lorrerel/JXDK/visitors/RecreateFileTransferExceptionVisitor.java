package net.lorrerel.JXDK.visitors;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.FileTransferParam;
import net.lorrerel.JXDK.util.IOExceptionHandler;

/**
 * Responds to IOExceptions with a server-side request to recreate the
 * file transfer exception for the given node and parameter.
 *
 */
public class RecreateFileTransferExceptionVisitor extends DefaultNodeVisitor implements IOExceptionHandler {
    private final DbNode node;
    private final FileTransferParam param;

    public RecreateFileTransferExceptionVisitor(final DbNode node, final FileTransferParam param) {
        this.node = node;
        this.param = param;
    }

    /**
     * The IOException itself is not passed on. The server rebuilds the failure from the stored
     * node and parameter.
     */
    public void handle(final IOException e) throws CommandFailedException {
        this.getNodeAccessor()
                .requests(this.node)
                .recreateFileTransferException().param(this.param).execute();
    }
}
