package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

/**
 * Fluent request whose setters return this so calls can be chained. It defaults to inherited
 * reservations and the null response handler.
 */
public abstract class GetReservationsRequest implements Request<GetReservationsResponse>
{
	
	/**
	 * If <code>true</code>, the retrieved reservations will contain those inherited from absolute ancestors
	 */
	private boolean inherited = true;
	
	/**
	 * Optional response handler
	 */
	private ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
	
	/**
	 * Returns the inherited parameter indicating whether or not to retrieve inherited reservations
	 * 
	 * @see #setInherited(boolean)
	 */
	public boolean isInherited()
	{
		return inherited;
	}
	
	/**
	 * Sets the inherited parameter indicating whether or not to retrieve inherited reservations
	 * 
	 * @param inherited
	 *            - <code>true</code> if the reservations to retrieve should be inherited from absolute ancestors
	 */
	public GetReservationsRequest setInherited(boolean inherited)
	{
		this.inherited = inherited;
		return this;
	}
	
	/**
	 * Returns the optional response handler
	 */
	public ResponseHandler getHandler()
	{
		return handler;
	}
	
	/**
	 * Sets the optional response handler
	 */
	public GetReservationsRequest setHandler(ResponseHandler handler)
	{
		this.handler = handler;
		return this;
	}
	
}
