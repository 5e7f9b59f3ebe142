/*
 * Folder node whose accept sends the visitor to its system-folder branch; everything else comes
 * from FolderNode.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.RequestFactory;

public class SystemFolderNode extends FolderNode {
    protected SystemFolderNode(RequestFactory requests, final Node parent) {
        super(requests, parent);
    }


    @Override
    public void accept(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitSystemFolder(this);
    }
}
