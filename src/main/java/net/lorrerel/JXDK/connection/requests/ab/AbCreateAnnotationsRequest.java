/*
 * Writes the request's annotations to the database and returns an empty response. When duplicate
 * removal is requested, a utility strips duplicate locators, replaces the request's annotations
 * with the cleaned list and supplies the locator-id map. Otherwise the map is read from the
 * database. Annotations are then created or modified using that map, and their thumbnails are
 * stored last from the same list.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.CreateAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.CreateAnnotationsResponse;

public class AbCreateAnnotationsRequest extends CreateAnnotationsRequest
{
    private AbRequestFactory requests;
    private static final Logger LOG = Logger.getLogger(AbCreateAnnotationsRequest.class.getName());

    public AbCreateAnnotationsRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public CreateAnnotationsResponse execute()
        throws CommandFailedException
    {
        setAnnotationsDatabase();
        return new AbCreateAnnotationsResponse();
    }

    private void setAnnotationsDatabase()
        throws CommandFailedException
    {
        Map<UMID, Integer> locatorIds;
        if(getRemoveDuplicateLocators())
        {
            AbAnnotationUtilities.RemoveDuplicatorResult result;
            try
            {
                // A veto while removing duplicates is logged as severe and rethrown as
                // CommandFailedException. No annotation has been written at that point.
                result = AbAnnotationUtilities.removeDuplicateLocators(requests, getAnnotations());
            }
            catch (OperationVetoException e)
            {
                LOG.log(Level.SEVERE, "SetAnnotationsCommand called with insufficient user rights!");
                throw new CommandFailedException("User rights do not allow to remove duplicate locators", e);
            }
            // This must run before createModifyAnnotations and the thumbnail step. Both read
            // getAnnotations and must see the cleaned list.
            setAnnotations(result.getAnnotations());
            locatorIds = result.getLocatorIds();
            // The count is logged only when at least one duplicate was removed.
            if(result.getRemovedDuplicatorCount() > 0)
            {
                LOG.log(Level.SEVERE, "Removed " + result.getRemovedDuplicatorCount() + " duplicate locators!");
            }
        }
        else
        {
            locatorIds = AbAnnotationUtilities.getLocatorIdToUidMap(requests);
        }
        AbAnnotationUtilities.createModifyAnnotations(requests, locatorIds, getAnnotations());
        // store thumbnails as well
        requests.storeAnnotationThumbnails().setAnnotations(getAnnotations()).execute();
    }
}
