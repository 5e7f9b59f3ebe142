/*
 * Holds DRMs keyed by UMID; the constructor copies the given map and getDRMs returns a read-only
 * view, so neither side can change the other.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.connection.Response;

public class GetAllDRMsResponse implements Response {
    private Map<UMID, DRM> drms;

    public GetAllDRMsResponse(Map<UMID, DRM> drms) {
	this.drms = new HashMap<UMID, DRM>(drms);
    }

    public Map<UMID, DRM> getDRMs() {
	return Collections.unmodifiableMap(drms);
    }
}
