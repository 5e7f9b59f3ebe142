/*
 * Wraps the presets collection as passed, with no copy or null check; the field is final.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

public class GetPresetsResponse implements Response {
    public GetPresetsResponse(NodeCollection presets) {
	this.presets = presets;
    }

    public NodeCollection presets() {
	return presets;
    }

    private final NodeCollection presets;
}
