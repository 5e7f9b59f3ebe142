/*
 * Request with no parameters whose result is a GetStorageServersResponse of server names.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetStorageServersRequest implements Request<GetStorageServersResponse>
{
	
}
