/*
 * Holds the media nodes found by AbMobMediaRequest.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.connection.requests.MobMediaResponse;

/**
 * <p>期望的 MobMediaRequest.</p>
 *
 */
public class AbMobMediaResponse extends MobMediaResponse {
	public AbMobMediaResponse(List<? extends MediaNode> nodes) {
		// The raw List cast lets a list of any MediaNode subtype reach the superclass constructor.
		super((List) nodes);
	}
}
