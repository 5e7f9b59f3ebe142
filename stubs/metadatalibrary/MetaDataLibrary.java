/*
 * Stands in for the native metadata library that MetaDataExtractor loads to write the metadata of a
 * clip into its AAF or OMF binary; no served package reads or writes those files. It writes nothing:
 * a clip with nothing to protect leaves with the binary the server holds (the caller takes that
 * binary when the call answers 0), and a clip under a restriction or with a DRM status is refused,
 * since its binary would leave without them.
 */
package metadatalibrary;

import java.util.Arrays;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

public class MetaDataLibrary
{
	/** Answered for a clip whose restrictions or DRM status the binary would have to carry. */
	public static final int ERROR_DRM_NOT_WRITTEN = -101;

	public static int editMobsMetadataEx(String[] names, String[] restrictions)
	{
		return restrictions.length > 0 || Arrays.asList(names).contains(AvPropertyKeys.DRM_STATUS.getPropertyName())
			? ERROR_DRM_NOT_WRITTEN : 0;
	}

	public static String getErrorString(int status)
	{
		return status == ERROR_DRM_NOT_WRITTEN ? "The metadata library stand-in can't write the clip's restrictions into its binary"
			: "Error " + status;
	}
}
