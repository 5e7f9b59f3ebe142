/*
 * Empty response type returned once reservations have been removed.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveReservationsResponse;

public class AbRemoveReservationsResponse extends RemoveReservationsResponse{
}
