/*
 * Reserves a new folder for the current user with no expiration date and checks that exactly one
 * reservation, held by Administrator, is listed. It then removes all reservations and checks that
 * the list is empty.
 */
package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.newFolder;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;
import com.dratetro.workgroup.abplugins.commands.RemoveContainerReservationCommand;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;

/** Container reservation and remove all reservations of a folder against the server stand-in. */
public class ReservationJobsTest {

	@Test
	public void reserveAndRemoveAll() throws Exception {
		DbNode folder = newFolder(project(), "Reserved");
		// as the reservation dialog of ContainerReservationAction applies an active item
		CreateContainerReservationCommand reserve = CreateContainerReservationCommand.create(project().getCurrentUser());
		// No expiration date is passed, so the reservation is set without one.
		reserve.setExpirationDate(null);
		reserve.execute(new ResponseHandler(), folder);
		List<ContainerReservation> reservations = EnumContainerReservationsCommand.create().executeEnumContainerReservations(new ResponseHandler(), folder);
		assertEquals(1, reservations.size());
		// The expected name holds only because project() logs in as Administrator.
		assertEquals("Administrator", reservations.get(0).getUserName());
		// as RemoveAllReservationsAction's executor runs it
		RemoveContainerReservationCommand.create(true).executeRemoveContainerReservation(new ResponseHandler(), folder);
		// The folder is listed again after the removal, and an empty list shows it held no other
		// reservation.
		assertEquals(0, EnumContainerReservationsCommand.create().executeEnumContainerReservations(new ResponseHandler(), folder).size());
	}
}
