/*
 * Writes the request's DRM entries for the cached node, matching each by UID against the stored
 * DRMs. Matched entries are modified only when newer and not deleted; unmatched ones are created,
 * with defaults filled in for an undefined colour or empty user name. After setDRMs the DRMs are
 * queried again and the node's DRM status property is set to "1" if any remain, else "0". The
 * status step must follow setDRMs so it sees this request's writes.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.media.util.UMID;

import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetDRMsRequest;
import net.lorrerel.JXDK.connection.requests.SetDRMsResponse;
import net.lorrerel.common.Instant;

public class AbSetDRMsRequest extends SetDRMsRequest
{
	private static final Logger	LOG	= Logger.getLogger(AbSetDRMsRequest.class.getName()); //$NON-NLS-1$
	private AbRequestFactory	requests;
	
	public AbSetDRMsRequest(AbRequestFactory requests)
	{
		this.requests = requests;
	}
	
	@Override
	public SetDRMsResponse execute()
			throws CommandFailedException
	{
		setDRMs();
		// The count is taken after setDRMs, so entries created above are included.
		final int remainingDrms = requests.getAllDRMs().getDeleted(false).execute().getDRMs().size();
		if (remainingDrms > 0)
		{
			LOG.finest("Set DRM status=1 on node=" + AbRequestUtilities.getNodeFromNodeCache(requests).getName()); //$NON-NLS-1$
			AbRequestUtilities.getNodeFromNodeCache(requests).properties().set(AvPropertyKeys.DRM_STATUS, "1"); //$NON-NLS-1$
		}
		else
		{
			LOG.finest("Set DRM status=0 on node=" + AbRequestUtilities.getNodeFromNodeCache(requests).getName()); //$NON-NLS-1$
			AbRequestUtilities.getNodeFromNodeCache(requests).properties().set(AvPropertyKeys.DRM_STATUS, "0"); //$NON-NLS-1$
		}
		
		return new AbSetDRMsResponse();
	}
	
	private void setDRMs()
			throws CommandFailedException
	{
		// Built once before the loop; maps each stored DRM's UID to its wrapper with id and stored
		// values.
		final Map<UMID, AbDRMUtilities.DrmWrapper> drmIds = AbDRMUtilities.getDRMMapToUidMap(requests);
		
		for (DRM info : getDRMs())
		{
			DRM drm = null;
			final DRM.Builder drmb = new DRM.Builder(info);
			final AbDRMUtilities.DrmWrapper drmw = drmIds.get(info.getUid());
			if (drmw != null)
			{
				final Integer pcid = drmw.getId();
				final long oldModDate = drmw.getDrm().getLong(DRMUtilities.DRM_MOD_DATE);
				// The stored value is multiplied by 1000 before comparison, e.g. a stored 5
				// becomes 5000.
				final Instant oldMod = Instant.valueOf(oldModDate * 1000);
				// A missing deleted flag defaults to "0", which the update check below treats as
				// not deleted.
				final String oldDel = drmw.getDrm().getString(DRMUtilities.DRM_DELETED, "0");
				// For an undefined colour, the stored colour is kept if it is non-empty and not
				// the undefined native name; otherwise WHITE is used.
				if (AnnotationColor.UNDEFINED.equals(info.getColor()))
				{
					// keep the color stored in the database if it is set
					if (!(AnnotationColor.UNDEFINED.getNativeName().equalsIgnoreCase(
						drmw.getDrm().getString(DRMUtilities.DRM_COLOR)))
							&& drmw.getDrm().getString(DRMUtilities.DRM_COLOR) != null
							&& drmw.getDrm().getString(DRMUtilities.DRM_COLOR).length() != 0)
					{
						drmb.color(AnnotationColor.fromNativeName(drmw.getDrm().getString(DRMUtilities.DRM_COLOR)));
					}
					else
					{
						drmb.color(AnnotationColor.WHITE);
					}
				}
				// An empty user name falls back to the stored user name.
				if ("".equals(info.getUserName()))
				{
					drmb.userName(drmw.getDrm().getString(DRMUtilities.DRM_USERNAME));
				}
				drm = drmb.create();
				// Updates only when the new time is strictly later and the stored entry is not
				// deleted; e.g. equal times, or a stored flag of "1", produce the warning instead.
				if (drm.getModificationTime().compareTo(oldMod) > 0 && oldDel.equals("0"))
				{
					AbDRMUtilities.modifyDRM(requests, pcid, drm);
				}
				else
				{
					LOG.warning("No update for DRM with UID " + drm.getUid()
							+ " due to deletion or more recent modifications in database.");
				}
			}
			else
			{
				// New entries get WHITE for an undefined colour and the project's current user for
				// an empty user name.
				if (AnnotationColor.UNDEFINED.equals(info.getColor()))
				{
					drmb.color(AnnotationColor.WHITE);
				}
				if ("".equals(info.getUserName()))
				{
					drmb.userName(JXDKUtilities.getProjectNode(requests.cached(DbNode.class)).getCurrentUser()
						.getName());
				}
				drm = drmb.create();
				AbDRMUtilities.createDRM(requests, drm);
			}
		}
	}
}
