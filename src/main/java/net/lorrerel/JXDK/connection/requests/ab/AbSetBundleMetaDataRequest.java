/*
 * Sets the preview of the cached bundle node from the request's original file and file list by
 * delegating to AbFileTransferUtilities. An IOException is turned into a localized
 * CommandFailedException; otherwise an empty response is returned.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetBundleMetaDataRequest;
import net.lorrerel.JXDK.connection.requests.SetBundleMetaDataResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;

public class AbSetBundleMetaDataRequest extends SetBundleMetaDataRequest
{
	private AbRequestFactory requests;
	
	public AbSetBundleMetaDataRequest(AbRequestFactory requests)
	{
		this.requests = requests;
	}
	
	@Override
	public SetBundleMetaDataResponse execute()
			throws CommandFailedException
	{
		final DbNode bundle = requests.cached(DbNode.class);
		try
		{
			AbFileTransferUtilities.setBundlePreview(bundle, originalFile(), files());
		}
		catch (final IOException e)
		{
			// The IOException is the only argument for the localized message.
			final Object[] objects = { e };
			final String key = "net.lorrerel.JXDK.ExceptionMessage.AbSetBundleMetaDataRequestFailedException"; //$NON-NLS-1$
			throw CommandFailedException.format(AbLocalization.getInstance(), key, objects);
		}
		return new AbSetBundleMetaDataResponse();
	}
}
