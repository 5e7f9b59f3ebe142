/*
 * Deferred lookup of a Node that can fail with CommandFailedException.
 */
package net.lorrerel.JXDK.ref;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface NodeInfo {

    public Node getNode() throws CommandFailedException;

}
