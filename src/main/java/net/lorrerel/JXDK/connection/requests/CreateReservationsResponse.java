/*
 * Empty abstract response type that CreateReservationsRequest is typed to return.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public abstract class CreateReservationsResponse implements Response
{

}
