/*
 * Collects the server's DRMs, keyed by UID. AbDRMUtilities fetches the id list and then the
 * property maps for those ids. Each map is converted with DRMUtilities, and deleted DRMs are
 * skipped unless getDeleted() is set. A map that fails conversion is logged and skipped, so one
 * bad entry does not fail the request.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.media.util.UMID;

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
import net.lorrerel.JXDK.connection.requests.GetAllDRMsRequest;
import net.lorrerel.JXDK.connection.requests.GetAllDRMsResponse;

/**
 * Implementation of {@link GetAllDRMsRequest} for AB Server
 */
public class AbGetAllDRMsRequest extends GetAllDRMsRequest {
    private static final Logger LOG = Logger.getLogger(AbGetAllDRMsRequest.class.getName());

	private AbRequestFactory requests;

	public AbGetAllDRMsRequest(final AbRequestFactory requests){
		// A null factory is rejected here rather than failing on first use in execute.
		if (null == requests) {
			throw new NullPointerException("requests");
		}

		this.requests = requests;
	}

	public GetAllDRMsResponse execute() throws CommandFailedException {
		Map<UMID, DRM> resultMap = new HashMap<UMID, DRM>();

		List<Integer> ids = AbDRMUtilities.getDRMIds(requests);
		Map<Integer, PropertyMap> drms = AbDRMUtilities.getDRMs(requests, ids);
		
		for (Map.Entry<Integer, PropertyMap> pdrm : drms.entrySet()) {
			try {
				DRM drm = DRMUtilities.propertyMapToDRM(pdrm.getValue());
				// discard deleted DRMs
				if (!getDeleted() && drm.isDeleted())
				    continue;
				// Two DRMs sharing a UID leave only the one iterated last in the map.
				resultMap.put(drm.getUid(), drm);
			} catch (PropertyException e) {
				// The log names the DRM id and the offending property key so the bad entry can be
				// found.
				LOG.warning("Invalid DRM " + pdrm.getKey() + " caused PropertyException for property " + e.getPropertyKey() + " " + e.getLocalizedMessage());
			}
		}
		
		return new AbGetAllDRMsResponse(resultMap);
	}
}
