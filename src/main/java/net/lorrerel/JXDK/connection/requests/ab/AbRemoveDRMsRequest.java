/*
 * Marks selected DRM entries as deleted by reading every DRM of the request and re-creating the
 * chosen ones with a deletion flag. Each stored property map is converted to a DRM, and its uid is
 * looked up in the requested id-to-instant map. Matching entries are rebuilt and handed to the DRM
 * creation request in one call.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.RemoveDRMsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveDRMsResponse;
import net.lorrerel.common.Instant;

public class AbRemoveDRMsRequest extends RemoveDRMsRequest {
    private static final Logger LOG = Logger.getLogger(AbRemoveDRMsRequest.class.getName());
    private AbRequestFactory requests;
    public AbRemoveDRMsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }
    public RemoveDRMsResponse execute() throws CommandFailedException {
        Map<UMID, DRM> resultMap = new HashMap<UMID, DRM>();
        List<DRM> toBeDeleted = new ArrayList<DRM>();
        List<Integer> ids = AbDRMUtilities.getDRMIds(requests);

        Map<Integer, PropertyMap> drms = AbDRMUtilities.getDRMs(requests, ids);
        for (Map.Entry<Integer, PropertyMap> pdrm: drms.entrySet()) {
            try {
                DRM drm = DRMUtilities.propertyMapToDRM(pdrm.getValue());
                // A uid not in the requested map yields null, and the DRM is left unchanged.
                Instant deletionDate = getIds().get(drm.getUid());
                if (null != deletionDate) {
                    // The rebuilt DRM keeps uid, frame, duration, user, comment and color, with
                    // the requested instant as its modification time.
                    DRM newDRM = new DRM.Builder(drm.getUid(), drm.getFrameNumber(), drm.getDuration(), drm.getUserName()).
                                            deleted(true).
                                            modificationTime(deletionDate).
                                            comment(drm.getComment()).
                                            color(drm.getColor()).
                                            create();
                    toBeDeleted.add(newDRM);
                }
                resultMap.put(drm.getUid(), drm);
            }
            catch(PropertyException e) {
                // A DRM whose properties cannot be converted is logged and skipped rather than
                // failing the whole request.
                LOG.warning("Invalid DRM " + pdrm.getKey() + " caused PropertyException for property " + e.getPropertyKey() + " " + e.getLocalizedMessage());
            }
		}
        // Executed even when no DRM matched, in which case an empty list is sent.
        requests.createDRMs().setDRMs(toBeDeleted).execute();
        return new AbRemoveDRMsResponse();
    }
}
