package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * Returns a request that retrieves the working directory.
 */
public abstract class GetWorkingDirectoryRequest implements Request<GetWorkingDirectoryResponse>
{
}
