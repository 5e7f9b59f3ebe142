/*
 * Carries the UMIDs to remove together with a ResponseHandler. The ids are copied when set and
 * copied again when read.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

public abstract class RemoveAnnotationsRequest implements Request<RemoveAnnotationsResponse>{
	
	private ResponseHandler handler;
	private Collection<UMID> ids;
	
	public ResponseHandler getHandler() {
		return handler;
	}
	public RemoveAnnotationsRequest setHandler(ResponseHandler handler) {
		this.handler = handler;
		return this;
	}
	public Collection<UMID> getIds() {
		// Builds a fresh read-only copy on every call, so a list already handed out never reflects
		// a later setIds call. setIds must come first, because copying a null field throws
		// NullPointerException.
		return Collections.unmodifiableList(new ArrayList<UMID>(this.ids));
	}
	public RemoveAnnotationsRequest setIds(Collection<UMID> ids) {
		this.ids = new ArrayList<UMID>(ids);
		return this;
	}

}
