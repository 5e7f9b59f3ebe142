/*
 * Response carrying the resolved favorite target to the base class; the target is null when the
 * favorite had no moniker.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.ResolveFavoriteResponse;

public class AbResolveFavoriteResponse extends ResolveFavoriteResponse {

	public AbResolveFavoriteResponse(Node target) {
		super(target);
	}

}
