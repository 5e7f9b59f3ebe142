/*
 * Wraps a single DRM; the value is stored and returned as given, with no null check.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.connection.Response;

public class GetDRMResponse implements Response {
    private DRM drm;

    public GetDRMResponse(DRM drm) {
	this.drm = drm;
    }

    public DRM getDRM() {
	return drm;
    }
}
