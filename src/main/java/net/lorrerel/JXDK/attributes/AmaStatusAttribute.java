/*
 * Turns the AMA status string into an AMAStatus value through one shared instance. If the status
 * is missing, a node whose forward MIME type is master clip gets noAMA, and any other node gets
 * null.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKConstants.AMAFlag;
import net.lorrerel.JXDK.JXDKConstants.AMAStatus;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

public class AmaStatusAttribute extends SingleKeyAttribute<AMAStatus>
{
	private static final AmaStatusAttribute instance = new AmaStatusAttribute();

	private AmaStatusAttribute()
	{
		super(PropertyKey.AMA_STATUS, AMAStatus.class);
	}
	
	public static AmaStatusAttribute getInstance()
	{
		return instance;
	}


	@Override
    protected AMAStatus eval(final PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException
	{
		// Delegates with a null default, so an unset status gives null or noAMA here and no
		// exception is thrown.
		return eval(valueMap, null);
	}

	@Override
    protected AMAStatus eval(final PropertyMap valueMap, final AMAStatus defaultValue)
	{
		// The null fallback lets a missing status reach toAMAStatus as null instead of failing in
		// getString.
		final AMAStatus val = AMAFlag.toAMAStatus(valueMap.getString(getSingleKey(), null));
		if(val != null)
			return val;

		// AMA_STATUS does not exist on master clips
		if(valueMap.getString(PropertyKey.MIMETYPE_FORWARD, "").equals(InterplayMimeType.MASTERCLIP.toString()))
			return AMAStatus.noAMA;
		return null;
	}

}
