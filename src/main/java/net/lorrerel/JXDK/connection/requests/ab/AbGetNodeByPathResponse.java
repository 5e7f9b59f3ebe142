/*
 * Node-by-path response; the node passed in is null when nothing matched the path.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.GetNodeByPathResponse;

public class AbGetNodeByPathResponse extends GetNodeByPathResponse {

  public AbGetNodeByPathResponse(Node node) {
    super(node);
  }

}
