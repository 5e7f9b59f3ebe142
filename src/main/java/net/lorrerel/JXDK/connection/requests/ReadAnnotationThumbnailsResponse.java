/*
 * Maps UMIDs to image URLs, copying the map on input and exposing it read-only.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.connection.Response;

public class ReadAnnotationThumbnailsResponse implements Response {

	private Map<UMID, URL> images;

	public ReadAnnotationThumbnailsResponse(Map<UMID, URL> images) {
		// Copies the given map so that later changes by the caller do not reach this response. A
		// null map throws NullPointerException.
		this.images = new HashMap<UMID, URL>(images);
	}
	
	public Map<UMID, URL> getImages() {
		// Read-only view, so callers cannot alter the stored map.
		return Collections.unmodifiableMap(this.images);
	}
}
