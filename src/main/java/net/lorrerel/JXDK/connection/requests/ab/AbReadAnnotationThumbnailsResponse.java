/*
 * Carries the map from annotation UMID to the disk-cache URL of its thumbnail; the map is empty
 * when the node stores no thumbnails.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.net.URL;
import java.util.Map;

import net.lorrerel.JXDK.connection.requests.ReadAnnotationThumbnailsResponse;

public class AbReadAnnotationThumbnailsResponse extends ReadAnnotationThumbnailsResponse {

	public AbReadAnnotationThumbnailsResponse(Map<UMID, URL> result) {
    	super(result);
    }
}
