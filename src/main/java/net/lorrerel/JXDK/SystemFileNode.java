/*
 * File node whose accept sends the visitor to its system-file branch; everything else comes from
 * FileNode.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

public class SystemFileNode extends FileNode {
    protected SystemFileNode(RequestFactory requests, final Node parent) {
        super(requests, parent);
    }


    @Override
    public void accept(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitSystemFile(this);
    }
}
