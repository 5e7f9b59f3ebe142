/*
 * Abstract request, typed to CreateReservationsResponse, holding a reserver, an expiration Instant
 * and a ResponseHandler; each setter returns this, so calls can be chained in any order.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.common.Instant;

public abstract class CreateReservationsRequest
    implements Request<CreateReservationsResponse>
{
    public ResponseHandler getHandler()
    {
        return handler;
    }

    public CreateReservationsRequest setHandler(ResponseHandler handler)
    {
        this.handler = handler;
        return this;
    }

    public UserNode getReserver()
    {
        return reserver;
    }

    public CreateReservationsRequest setReserver(UserNode reserver)
    {
        this.reserver = reserver;
        return this;
    }

    public Instant getExpiration()
    {
        return expiration;
    }

    public CreateReservationsRequest setExpiration(Instant expiration)
    {
        this.expiration = expiration;
        return this;
    }

    /**
     * No setter checks its argument, and all three fields stay null until set.
     */
    private UserNode reserver;
    private Instant expiration;

    private ResponseHandler handler;
}
