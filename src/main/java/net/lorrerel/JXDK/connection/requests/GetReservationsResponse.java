package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.connection.Response;

/**
 * Wraps the list passed in without copying it, so later changes to that list show through
 * getReservations().
 */
public abstract class GetReservationsResponse implements Response
{
	
	private List<ContainerReservation> reservations;
	
	/**
	 * Constructs the reservations response object with the given reservations
	 * 
	 * @param reservations
	 *            - a {@link List} of {@link ContainerReservation} objects
	 */
	public GetReservationsResponse(List<ContainerReservation> reservations)
	{
		this.reservations = reservations;
	}
	
	/**
	 * Gets the unmodifiable list of reservations
	 */
	public List<ContainerReservation> getReservations()
	{
		// Callers cannot modify the list through this view, but it still reflects the backing
		// list.
		return Collections.unmodifiableList(reservations);
	}
	
}
