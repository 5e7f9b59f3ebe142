/*
 * Empty abstract request type answered by an EnumStreamingServersAndSharesResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class EnumStreamingServersAndSharesRequest implements Request<EnumStreamingServersAndSharesResponse>
{

}
