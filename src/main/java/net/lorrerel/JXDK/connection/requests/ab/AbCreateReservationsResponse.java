/*
 * Empty response marking that a container reservation request has completed.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.CreateReservationsResponse;

public class AbCreateReservationsResponse extends CreateReservationsResponse
{
    
}
