/*
 * Checks in a mob by copying this request's settings onto an AvCheckinImpl, running it against a
 * target folder and wrapping the resulting link nodes in a response. For local-bin check-ins, the
 * target becomes the project's "Unchecked-in Avid Assets" folder instead of container(). When
 * storage servers are in use, the set comes from the request or is fetched from the server. The
 * request also passes itself as the server checker, so the check-in can call IsOnSameSSServer
 * against that set, which is filled only inside execute.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.metadata.SSServerCheckInterface;

import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.CheckInMobRequest;
import net.lorrerel.JXDK.connection.requests.CheckInMobResponse;
import net.lorrerel.JXDK.connection.requests.GetStorageServersResponse;
import net.lorrerel.common.ArrayUtilities;

/**
 * The Avid Implementation of a checkin mob request.
 * 
 */
public class AbCheckInMobRequest extends CheckInMobRequest implements SSServerCheckInterface {
    private final AbRequestFactory requests;
    
    /**
     * Set in execute only when useStorageServers() is true; otherwise it stays null.
     */
    private Set<String> storageServers;

    /**
     * Constructor.
     * 
     * @param requests
     *            The request factory over which we run the command
     */
    public AbCheckInMobRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public CheckInMobResponse execute() throws CommandFailedException {

        // set the parent node for the checkin
        FolderNode checkInFolder = container();

        if (CheckInMobCommand.CheckInType.LOCAL_BIN.equals(checkInType())) {
            DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
            // The folder is looked up by name under the project node of the cached node; a null
            // result becomes a localized CommandFailedException just below.
            checkInFolder = (FolderNode) JXDKUtilities.findNode(JXDKUtilities.getProjectNode(node),
                    "Unchecked-in Avid Assets");

            if (checkInFolder == null) {
                throw new CommandFailedException(AbLocalization.getInstance().getString(
                        "net.lorrerel.JXDK.ExceptionMessage.AbCannotAccessLocalBinFolder"));
            }
        }

        if (useStorageServers()) {
            storageServers = storageServers();
            // A null set from the request means none was supplied, so the server's list is
            // fetched; an empty set is kept as it is.
            if (storageServers == null) {
                GetStorageServersResponse response = requests.getStorageServers().execute();
                storageServers = response.storageServers();
            }
        }

        AvCheckinImpl impl = new AvCheckinImpl();

        impl.setCheckInType(checkInType());
        impl.setBinaryFile(binaryFile());
        impl.setHeadframeFile(headframeFile());

        impl.setOverrideUserProp(overrideUserProp());
        impl.setMergeFrameLocators(mergeFrameLocators());
        impl.setMergeRestrictions(mergeRestrictions());
        // This lets the check-in call back into IsOnSameSSServer, which reads the storageServers
        // set above, so that assignment must come first.
        impl.setServerChecker(this);
        impl.setMobAttributes(mobAttributes());

        impl.setUpdatePrincipalMobOnly(updatePrincipalMobOnly());

        impl.setReferencedMob(referencedMob());
        impl.setAMAMob(amaMob());
        impl.setSuppressVersioning(suppressVersioning());
      
        List<LinkNode> linkNodes = null;
        try {
            // A veto is swallowed, leaving linkNodes null, so the response is then built with null
            // rather than an empty list.
            linkNodes = impl.execute(ResponseHandler.NULL_RESPONSE_HANDLER, checkInFolder);
        } catch (OperationVetoException e) {
            // a veto is ignored; the response then carries no link nodes
        }
        return new AbCheckInMobResponse(linkNodes);
    }

    @Override
    public boolean IsOnSameSSServer(String servername) {
        if (!useStorageServers()) {
            // we have asked not to use storage servers, so any return value
            // is acceptable.
            return true;
        }
        if (servername == null || servername.length() == 0) {
            return false;
        }
        
        // The comparison ignores case, so "ServerA" and "servera" count as the same server.
        return ArrayUtilities.contains(storageServers, servername, String.CASE_INSENSITIVE_ORDER);
    }
}
