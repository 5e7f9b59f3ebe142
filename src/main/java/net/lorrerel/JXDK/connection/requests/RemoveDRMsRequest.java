/*
 * Holds a ResponseHandler and a map from UMID to Instant that identifies what to remove. The map
 * is copied when set and again when read.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.common.Instant;

public abstract class RemoveDRMsRequest implements Request<RemoveDRMsResponse> {

	private ResponseHandler handler;

	private Map<UMID, Instant> ids;

	public ResponseHandler getHandler() {
		return handler;
	}

	public RemoveDRMsRequest setHandler(ResponseHandler handler) {
		this.handler = handler;
		return this;
	}

	public Map<UMID, Instant> getIds() {
		// Each call returns a new read-only copy, so a returned map never reflects a later setIds
		// call. setIds must run first, because copying a null field throws NullPointerException.
		return Collections.unmodifiableMap(new HashMap<UMID, Instant>(this.ids));
	}

	public RemoveDRMsRequest setIds(Map<UMID, Instant> ids) {
		this.ids = new HashMap<UMID, Instant>(ids);
		return this;
	}
}
