/*
 * Abstract with no members; only a subclass can be instantiated as the result.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public abstract class RemoveReservationsResponse implements Response {  
}
