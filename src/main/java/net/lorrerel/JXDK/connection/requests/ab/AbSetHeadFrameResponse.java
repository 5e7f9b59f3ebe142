/*
 * Empty response returned once the head frame has been stored.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.SetHeadFrameResponse;

public class AbSetHeadFrameResponse extends SetHeadFrameResponse
{
	
	public AbSetHeadFrameResponse()
	{
		super();
		
	}
}
