/*
 * Carries the UID-to-DRM map built by AbGetAllDRMsRequest, passing it unchanged to the shared
 * GetAllDRMsResponse constructor.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Map;

import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.connection.requests.GetAllDRMsResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.GetAllDRMsResponse} for AB Server
 */
public class AbGetAllDRMsResponse extends GetAllDRMsResponse {

	public AbGetAllDRMsResponse(final Map<UMID, DRM> drms) {
		super(drms);
	}
}
