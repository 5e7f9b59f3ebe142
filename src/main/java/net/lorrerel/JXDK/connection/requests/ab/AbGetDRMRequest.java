/*
 * Finds the single DRM whose UID equals uid() by fetching all DRM ids and property maps, then
 * converting the maps in iteration order until one matches. Conversion failures are logged and
 * skipped. When nothing matches, the response carries null. Unlike AbGetAllDRMsRequest, this
 * request does not filter out deleted DRMs, so a deleted DRM with the matching UID is still
 * returned.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetDRMRequest;
import net.lorrerel.JXDK.connection.requests.GetDRMResponse;

/**
 * Implementation of {@link GetDRMRequest} for AB Server
 */
public class AbGetDRMRequest extends GetDRMRequest {
    private static final Logger LOG = Logger.getLogger(AbGetDRMRequest.class.getName());

	private AbRequestFactory requests;

	public AbGetDRMRequest(final AbRequestFactory requests){
		if (null == requests) {
			throw new NullPointerException("requests");
		}

		this.requests = requests;
	}

	public GetDRMResponse execute() throws CommandFailedException {
	    DRM result = null;

		List<Integer> ids = AbDRMUtilities.getDRMIds(requests);
		Map<Integer, PropertyMap> drms = AbDRMUtilities.getDRMs(requests, ids);
		
		for (Map.Entry<Integer, PropertyMap> pdrm : drms.entrySet()) {
			try {
				DRM drm = DRMUtilities.propertyMapToDRM(pdrm.getValue());
				// The break stops further conversions once a match is found, so invalid DRMs after
				// it are never logged.
				if (drm.getUid().equals(uid())) {
				    result = drm;
				    break;
				}
			} catch (PropertyException e) {
				LOG.warning("Invalid DRM " + pdrm.getKey() + " caused PropertyException for property " + e.getPropertyKey() + " " + e.getLocalizedMessage());
			}
		}
		
		return new AbGetDRMResponse(result);
	}
}
