/*
 * Carries the collection of mob ids changed by a clip status update.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;

import net.lorrerel.JXDK.connection.requests.UpdateClipStatusResponse;

public final class AbUpdateClipStatusResponse extends UpdateClipStatusResponse {
	public AbUpdateClipStatusResponse(Collection<String> updatedMobIds) {
		super(updatedMobIds);
	}
}
