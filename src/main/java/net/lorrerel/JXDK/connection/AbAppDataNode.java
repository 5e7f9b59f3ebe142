/*
 * Defines the app-data node as an asset folder node built from a request factory and a parent
 * node. Its only added behaviour is passing itself to the visitor's visitAppData callback.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;

public class AbAppDataNode extends AbstractAssetFolderNode implements AppDataNode {
   protected AbAppDataNode(RequestFactory requests, Node parent) {
      super(requests, parent);
   }

   @Override
   public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
      visitor.visitAppData(this);
   }
}
