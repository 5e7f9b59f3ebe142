/*
 * Carries the container reservations collected by AbGetReservationsRequest, passing the list
 * unchanged to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;

import java.util.List;

import net.lorrerel.JXDK.connection.requests.GetReservationsResponse;

public class AbGetReservationsResponse extends GetReservationsResponse
{
    public AbGetReservationsResponse(List<ContainerReservation> reservations)
    {
        super(reservations);
    }
}
