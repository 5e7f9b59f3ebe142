/*
 * Sets the connection's working path by running the SetWorkingPath command on the request handle
 * with one WorkingPath parameter. When file is null, an empty string is sent in place of a path.
 * The response carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryRequest}.
 */
public class AbSetWorkingDirectoryRequest extends SetWorkingDirectoryRequest
{
    private final AbRequestFactory  requests;

    /**
     * Constructs a new AbSetWorkingDirectoryRequest with the given requests object.
     */
    public AbSetWorkingDirectoryRequest( AbRequestFactory requests )
    {
        // A null factory is rejected here, so execute never meets a missing factory later.
        if ( requests == null )
            throw new NullPointerException( "requests" );

        this.requests = requests;
    }

    @Override
    public SetWorkingDirectoryResponse execute() throws CommandFailedException
    {
        ParamList paramList = new ParamList();

        // The parameter is always present: a null file becomes the empty string rather than
        // leaving WorkingPath unset.
        if ( file() == null )
        {
            paramList.set( "WorkingPath", "" );
        }
        else
        {
            paramList.set( "WorkingPath", file() );
        }

        requests.connection().runCommand( requests.handle(), "SetWorkingPath", paramList );

        return new AbSetWorkingDirectoryResponse();
    }
}
