package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryResponse}.
 */
public class AbSetWorkingDirectoryResponse extends SetWorkingDirectoryResponse
{
    // empty class.
}
