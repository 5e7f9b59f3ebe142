/*
 * Answers a project-info request by taking the cached ProjectNode from the factory and asking the
 * server node about that project. The database folder path becomes the database location, and the
 * getProFilePath result becomes the data location, both returned in a ProjectInfo.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.ProjectInfo;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ProjectInfoRequest;
import net.lorrerel.JXDK.connection.requests.ProjectInfoResponse;

/**
 * This is the AvidBin implementation of the ProjectInfoRequest
 */
public class AbProjectInfoRequest extends ProjectInfoRequest
{
    private final AbRequestFactory requests;

    public AbProjectInfoRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    public AbRequestFactory getRequests( )
    {
        return requests;
    }

    @Override
    public ProjectInfoResponse execute( ) throws CommandFailedException
    {
        // The project must already be in the factory's cache; both path lookups below use this
        // node.
        ProjectNode projectNode = requests.cached( ProjectNode.class );

        ProjectInfo res = new ProjectInfo( );

        res.setDatabaseLocation( getServerNode( ).getDatabaseFolderPath( projectNode ) );
        res.setDataLocation( getServerNode( ).getProFilePath( projectNode ) );

        return new ProjectInfoResponse( res );
    }
}
