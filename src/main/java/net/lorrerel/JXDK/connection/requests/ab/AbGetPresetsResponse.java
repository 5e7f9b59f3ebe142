/*
 * View-preset response, handing the node collection to its parent unchanged.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.GetPresetsResponse;

public class AbGetPresetsResponse extends GetPresetsResponse {


  public AbGetPresetsResponse(NodeCollection presets) {
    super(presets);
  }

}
