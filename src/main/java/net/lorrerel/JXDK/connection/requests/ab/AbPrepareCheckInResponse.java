/*
 * Wraps the FileCheckInParam from check-in preparation in the base PrepareCheckInResponse, adding
 * no state.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.FileCheckInParam;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInResponse;

public class AbPrepareCheckInResponse extends PrepareCheckInResponse
{
    public AbPrepareCheckInResponse( FileCheckInParam param )
    {
        super( param );
    }
}
