package com.dratetro.workgroup.gui.model.remotehost;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

/**
 * Returns all configured remote hosts for the project this command is executed against.
 */
public class GetTrackingRemoteHostsCmd extends AbstractCommand<List<RemoteHost>>
{
    

    @Override
    protected AbstractVisitorCommand<List<RemoteHost>> internalCommand()
    {
        return new InternalCommand();
    }
    
    
    /**
     *
     * This class represents the internal visitor command for this command.
     */
    class InternalCommand extends AbstractVisitorCommand<List<RemoteHost>>
    {
        /**
         * Builds the result for the visited project: online hosts come first, then archive hosts.
         */
        public void visitProject( ProjectNode node ) throws CommandFailedException, OperationVetoException
        {
             List<RemoteHost> hosts = new ArrayList<RemoteHost>();
            
            // The return value is discarded; the call is kept only for whatever it does to the
            // node.
            RemoteHostUtil.getHostType( node );

            // now lets figure out what hosts are assigned
            hosts.addAll( getOnlineHosts( node ) );
            hosts.addAll( getArchiveHosts( node ) );
            
            // List.remove(Object) drops one null per call, so the loop repeats until no null entry
            // is left.
            while( hosts.contains(null))
            { hosts.remove(null); }

            setResult( hosts );
        }


        /**
         * Reads the online hosts from the project node given.
         * @param project   Must not be <code>null</code>
         * @return Returns the online hosts
         * @throws CommandFailedException If the stored host list cannot be parsed
         */
        private Collection<RemoteHost> getOnlineHosts( ProjectNode project ) throws CommandFailedException
        {
            // A missing property yields null, which getHosts turns into an empty list.
            return getHosts( project.properties().getString( PropertyKey.get(RemoteHostUtil.TRACKIN_ONLINE_DB_KEY.getPropertyName() ), null) );
        }

        /**
         * True only for a non-null, non-empty string. Empty property values are therefore skipped
         * and never parsed.
         */
        private boolean isHostValid( String host )
        {   return ( (host == null) || (host.length() == 0) ) == false;  }

        private Collection<RemoteHost> getHosts( String value ) throws CommandFailedException
        {
            if( isHostValid( value ) )
            {
                RemoteHostParser parser = new RemoteHostParser();
                return parser.parse( value );
            }
            
            return Collections.emptyList();
        }

        /**
         * Reads the archivers from the project node given.
         * @param project   Must not be <code>null</code>
         * @return Returns the archive hosts
         * @throws CommandFailedException If the stored host list cannot be parsed
         */
        private Collection<RemoteHost> getArchiveHosts( ProjectNode project ) throws CommandFailedException
        {
            // The legacy single archive host name is added first, then the hosts from the extra
            // archive property.
            List<RemoteHost> remoteArchiveHostList = new ArrayList<RemoteHost>();

            // retrieve the value for legacy archive hostname field
            String host = AvUtil.getArchiveHostname( project );

            if( isHostValid( host ) )
            { remoteArchiveHostList.add( RemoteHostUtil.createTrackingHost(host, HostType.ARCHIVE)); }

            // get extra archive hosts
            String value = project.properties().getString( PropertyKey.get(RemoteHostUtil.TRACKIN_ARCHIVE_DB_KEY.getPropertyName()), null);
            remoteArchiveHostList.addAll( getHosts(value) );

            return remoteArchiveHostList;
        }
    }
}
