/*
 * Parameterless request whose response lists streamable media with their publish flags.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetStreamableMediaInfoRequest implements Request<GetStreamableMediaInfoResponse>
{
	// No properties
}
