package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * A request to query sitewide permissions for logged user.
 * <p>
 * There is no need to pass user name because in overall effective permissions
 * are set for binded account.
 *
 */
public abstract class GetEffectiveSitewidePermissionsRequest
	implements Request<GetEffectiveSitewidePermissionsResponse> {

}
