package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * A request to query the highest write permissions for logged user.
 * <p>
 * There is no need to pass the user name because in overall the effective
 * permissions are requested for binded account.
 *
 * @see GetHighestWritePermissionsResponse
 * @see GetEffectiveSitewidePermissionsRequest
 *
 */
public abstract class GetHighestWritePermissionsRequest
        implements Request<GetHighestWritePermissionsResponse> {

}
