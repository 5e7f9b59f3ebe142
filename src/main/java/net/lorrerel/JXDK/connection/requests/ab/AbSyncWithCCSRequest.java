/*
 * Has the project run a sync command, with one Boolean flag per known option. execute requires at
 * least one option to be set. It returns a false result without running anything unless the node
 * from the node cache is a connected ProjectNode that is not a CMS project. Otherwise it fires an
 * opening operation event, builds the parameter list, runs the command on the project and returns
 * true. A closing event is fired in finally, and a veto from either event becomes
 * CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Arrays;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.SyncWithCCSRequest;
import net.lorrerel.JXDK.connection.requests.SyncWithCCSResponse;

/**
 * An Avid Bridge implementation of {@link SyncWithCCSRequest}.
 *
 */
public final class AbSyncWithCCSRequest extends SyncWithCCSRequest
{
    private AbRequestFactory requests;
    /**
     * Name of the command run on the project.
     */
    private static final String COMMAND = "NxNServer_UmSyncToCcs";

    private static final String WASANYTHINGDONE = "WasAnythingDone";
    /**
     * Constructs a new AbSyncWithCCSRequest with the given request factory.
     * @param requests the request factory to use during runtime.
     */
    public AbSyncWithCCSRequest( final AbRequestFactory requests )
    {
        this.requests = requests;
    }

    /**
     * Every run sends all four option names in this order, and an option outside this list is
     * never sent; for example, options {"SyncAll"} give SyncAuthorization=false,
     * SyncUsermanagement=false, SyncAll=true and SyncMimetypes=false.
     */
    private static List<String> optionValues =
        Arrays.asList( new String[] { "SyncAuthorization", "SyncUsermanagement", "SyncAll", "SyncMimetypes" } );

    @Override
    public SyncWithCCSResponse execute() throws CommandFailedException
    {

        // An empty option set is reported as IllegalArgumentException, not as
        // CommandFailedException.
        if ( getOptions().isEmpty() )
        {
            throw new IllegalArgumentException( "No sync options set." );
        }

        DbNode node = AbRequestUtilities.getNodeFromNodeCache( requests );

        // A node that is not a project, a disconnected project and a CMS project all give a false
        // result without firing any event.
        if ( ! ( node instanceof ProjectNode ) )
        {
            return new AbSyncWithCCSResponse( Boolean.FALSE );
        }

        ProjectNode project = ( ProjectNode ) node;

        if ( !project.isConnected() )
        {
            return new AbSyncWithCCSResponse( Boolean.FALSE );
        }

        if ( project.isCMSProject() )
        {
            return new AbSyncWithCCSResponse( Boolean.FALSE );
        }

        try
        {
            // The opening event is inside the try block, so the closing event in finally is fired
            // even when this one is vetoed.
            getResponseHandler().fireOperationEvent( node, this.getClass().getName(),
                                                     true );

            ParamList inParams = new ParamList();

            for ( String value : optionValues )
            {
                // Each flag is true only when its exact name is among the request's options.
                inParams.add( value, getOptions().contains( value ) ? Boolean.TRUE : Boolean.FALSE );
            }

            project.runCommand( getResponseHandler(), COMMAND, inParams );

            return new AbSyncWithCCSResponse( Boolean.TRUE );

        }
        catch ( OperationVetoException e )
        {
            throw new CommandFailedException( e );
        }

        finally
        {

            // An exception thrown here replaces the true result, or any exception from the try
            // block, because it is raised from finally.
            try
            {
                getResponseHandler().fireOperationEvent( node,
                                                         this.getClass().getName(), false );

            }
            catch ( OperationVetoException e )
            {
                throw new CommandFailedException( e );
            }
        }
     
    }
}
