/*
 * Removes annotations from the cached node after checking that its locators may be modified. Each
 * requested annotation id is looked up in a map from locator id to server property id. Thumbnails
 * for all requested ids are removed first. Each id found on the server is then deleted as an
 * anonymous property through a server command.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RemoveAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveAnnotationsResponse;

public class AbRemoveAnnotationsRequest extends RemoveAnnotationsRequest {
    private static final Logger LOG = Logger.getLogger(AbRemoveAnnotationsRequest.class.getName()); 
    private AbRequestFactory requests;
    public AbRemoveAnnotationsRequest(AbRequestFactory requests){
        this.requests = requests;
    }

    public RemoveAnnotationsResponse execute() throws CommandFailedException {

        // The permission check comes first, so a veto stops the request before any thumbnail or
        // property is removed.
        try {
            // check that the locators of the node may be modified
            AbPermissionUtils.findModifiableNode(requests.cached(DbNode.class), PermissionChecker.ModifyLocatorPermissionChecker, true);


            // Built before the thumbnails are removed; ids absent from it are only logged below.
            Map<UMID, Integer> ids = AbAnnotationUtilities.getLocatorIdToUidMap(requests);

            requests.removeAnnotationThumbnails().setAnnotationIds(getIds()).execute();
            for(UMID id : getIds()){
                Integer pcid = ids.get(id);
                if(pcid != null){
                    executeRemoveAP(requests, pcid);
                }
                else
                    LOG.log(Level.FINE, "Ignored locator " + id + " during removal since it isn't set on the server");
            }
        } catch (OperationVetoException e) {
            // A permission veto is rethrown as CommandFailedException.
            throw new CommandFailedException(e);
        }

        return new AbRemoveAnnotationsResponse();
    }

    /**
     * Sends the anonymous-property removal command for one server id against the request's handle.
     */
    private static void executeRemoveAP(AbRequestFactory requests, int pcid) throws CommandFailedException, OperationVetoException{
        // Removes the anonymous property with the given id
        ParamList inParams = new ParamList();
        inParams.set("Handle", 0);
        inParams.set("ID", pcid);
        requests.connection().runCommand(requests.handle(), "NxNServer_RemoveAnonymousProperty", inParams);
    }



}
