/*
 * Reserves the container behind the factory's handle for a given user with one server command. The
 * expiry decides whether the reservation is open-ended or ends at an absolute server time. The
 * server's output is not read, so the returned response carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.connection.requests.CreateReservationsRequest;
import net.lorrerel.JXDK.connection.requests.CreateReservationsResponse;
import net.lorrerel.common.Instant;

public class AbCreateReservationsRequest extends CreateReservationsRequest
{
    private AbRequestFactory requests;
    
    public AbCreateReservationsRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }
    
    @Override
    public CreateReservationsResponse execute() 
        throws CommandFailedException
    {
        ParamList inParams = new ParamList();
        // The reserving user is identified to the server by its handle.
        inParams.set("User", getReserver().getHandle());
        
        Instant expirationDate = getExpiration();
        if (expirationDate == null) {
            // With no expiration, a Duration of -1 is sent and no Absolute time.
            inParams.set("Duration", -1L);
        } else {
            // With an expiration, Duration is zero and the end is given as an absolute time,
            // converted to server time format.
            inParams.set("Duration", 0);
            inParams.set("Absolute", TypeConverters.abConverter().toServerTime(expirationDate));
        }
        
        requests.connection().runCommand(requests.handle(), 
                "NxNServer_WgsCreateContainerReservation", inParams);
        
        return new AbCreateReservationsResponse();
    }
}
