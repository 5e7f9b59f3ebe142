/*
 * Holds the UMIDs whose annotation thumbnails are to be removed, kept in the iteration order of
 * the collection passed in.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.connection.Request;

public abstract class RemoveAnnotationThumbnailsRequest implements Request<RemoveAnnotationThumbnailsResponse>{

	private List<UMID> annotationIds;
	
	public RemoveAnnotationThumbnailsRequest setAnnotationIds(Collection<? extends UMID> ids) {
		// Copies into a new list, so later changes to the caller's collection have no effect. A
		// null argument throws NullPointerException.
		this.annotationIds = new ArrayList<UMID>(ids);
		return this;
	}
	
	public List<UMID> getAnnotationIds() {
		// Read-only view of the stored list. setAnnotationIds must run first, because wrapping a
		// null field throws NullPointerException.
		return Collections.unmodifiableList(this.annotationIds);
	}
}
