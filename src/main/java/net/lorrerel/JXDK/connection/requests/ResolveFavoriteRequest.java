/*
 * Abstract request with no parameters of its own; its result type is ResolveFavoriteResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class ResolveFavoriteRequest
        implements Request<ResolveFavoriteResponse> {
}
