/*
 * Empty response returned once the bundle preview has been set.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.SetBundleMetaDataResponse;

public class AbSetBundleMetaDataResponse extends SetBundleMetaDataResponse
{
	
	public AbSetBundleMetaDataResponse()
	{
		super();
		
	}
}
