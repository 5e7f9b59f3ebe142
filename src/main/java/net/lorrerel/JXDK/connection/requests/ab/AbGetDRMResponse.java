package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.connection.requests.GetDRMResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.GetDRMResponse} for AB Server
 */
public class AbGetDRMResponse extends GetDRMResponse {

	/**
	 * The DRM may be null when no match was found.
	 */
	public AbGetDRMResponse(final DRM drm) {
		super(drm);
	}
}
