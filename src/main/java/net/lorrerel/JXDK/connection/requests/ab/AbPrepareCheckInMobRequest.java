/*
 * Sorts the master mobs named by mobIDs() into three lists for a check-in: mobs whose target node
 * is missing, mobs with no link node, and mobs whose AMA status has the AMA flag but not SPAAF.
 * execute() resolves the cached folder node, builds one MasterMobInfoGet per ID, and sends them
 * all in a single GetMasterMobInfoBulkCommand that also fetches each target node's inherited MIME
 * type and AMA status. It then walks mobIDs() again, looks each ID up in the bulk result map, and
 * packs the three lists into an AbPrepareCheckInMobResponse. A veto from the bulk call is rethrown
 * as CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInMobRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInMobResponse;

/**
 * This is the PrepareCheckInMobRequest implementation for an AbConnection.
 */
public class AbPrepareCheckInMobRequest extends PrepareCheckInMobRequest
{
    private static final Logger LOG = Logger.getLogger( AbPrepareCheckInMobRequest.class.getName( ) );

    /**
     * Factory whose cached node supplies the folder that every master mob lookup is issued
     * against.
     */
    private final AbRequestFactory requests;

    public AbPrepareCheckInMobRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    /**
     * This method is invoked when the given PrepareCheckInMobRequest is executed.
     *
     * @return a {@link PrepareCheckInMobResponse}
     * @throws CommandFailedException
     */
    @Override
    public PrepareCheckInMobResponse execute( ) throws CommandFailedException
    {
        // The cached node is cast to FolderNode, so the request only works when the factory's
        // cached node is a folder; otherwise the cast throws ClassCastException.
        FolderNode folder = ( FolderNode ) AbRequestUtilities.getNodeFromNodeCache(requests);
        // Read once before the loop; when the folder has this capability, a mob without a link
        // node is tolerated if its inherited MIME type is the rendered-effect type.
        boolean emulatedReferencedAssets = folder.hasCapability( CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE );

        // Each list collects mob IDs in mobIDs() order; a mob with no target node goes only into
        // missingMobs, because the loop skips the other checks for it.
        List< String > missingMobs = new ArrayList< String >( );
        List< String > missingLinks = new ArrayList< String >( );
        List< String > missingSPAAF = new ArrayList< String >( );

        // Use GetMasterMobInfoBulk for retrieving information about each master mob involved in the checkin
        List< MasterMobInfoGet > mmobInfoGetList = new ArrayList< MasterMobInfoGet >( mobIDs( ).size( ) );
        // One request entry per ID; a duplicated ID in mobIDs() is also looked up twice below and
        // so can appear twice in an output list.
        for( String mobID : mobIDs( ) )
        {
            mmobInfoGetList.add( new MasterMobInfoGet( folder, mobID ) );
        }

        GetMasterMobInfoBulkCommand getMasterMobCmd = GetMasterMobInfoBulkCommand.create( mmobInfoGetList );
        PropertyList pList = new PropertyList( );
        // Both properties are read from the target node's property list in the loop below, so
        // these keys must stay in step with those reads.
        pList.putKey( PropertyKey.MIMETYPE_INHERIT );
        pList.putKey( PropertyKey.AMA_STATUS );
        getMasterMobCmd.setTargetNodeProperties( pList );

        try
        {
            // A single server round trip covers every mob; the result map is keyed by the same mob
            // ID strings passed in.
            MasterMobInfoBulkResultGet masterMobInfoBulkGet = getMasterMobCmd.executeGetMasterMobInfoBulk( ResponseHandler.NULL_RESPONSE_HANDLER, folder );
            for( String mobID : mobIDs( ) )
            {
                MasterMobInfoBulkResultGet.MasterMobInfoResultGet mobInfo = masterMobInfoBulkGet.getMasterMobInfos( ).get( mobID );

                // A null target node means the mob itself was not found, so the SPAAF and link
                // checks are skipped for it.
                if( null == mobInfo.getTargetNode( ) )
                {
                    missingMobs.add( mobID );
                    continue;
                }

                // Populate missingSPAAF
                Set< JXDKConstants.AMAFlag > flags = JXDKConstants.AMAFlag.getFlagsFromString( mobInfo.getTargetNodePropertyList( ).getString( AvPropertyKeys.AMA_STATUS, null ) );

                // Example: flags {AMA} add the mob to missingSPAAF, while {AMA, SPAAF} or a status
                // without AMA do not.
                if( flags.contains( JXDKConstants.AMAFlag.AMA ) && ( !flags.contains( JXDKConstants.AMAFlag.SPAAF ) ) )
                    missingSPAAF.add( mobID );

                // Populate missingLinks
                if( null == mobInfo.getLinkNode( ) )
                {
                    // If emulateReferenceAssets are on, we don't care if the node's mime type is renderedeffect
                    if( !emulatedReferencedAssets ||
                        !mobInfo.getTargetNodePropertyList( ).getString( PropertyKey.MIMETYPE_INHERIT, "" ).equals( InterplayMimeType.RENDEREDEFFECT.toString( ) ) )
                        missingLinks.add( mobID );
                }
            }
        }
        catch( OperationVetoException e )
        {
            // The veto is wrapped so callers only need to handle CommandFailedException.
            throw new CommandFailedException( e );
        }


        // The SPAAF list fills the response's third constructor argument.
        return new AbPrepareCheckInMobResponse( missingMobs, missingLinks, missingSPAAF );
    }
}
