/*
 * Empty response returned after the DRMs and the status are written.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.SetDRMsResponse;

public class AbSetDRMsResponse extends SetDRMsResponse
{
	
	public AbSetDRMsResponse()
	{
		super();
		
	}
}
