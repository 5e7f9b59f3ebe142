package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

/**
 * reads the content frozen flag from objects.
 */
public class ContentFrozenAttribute extends BooleanAttribute
{

	/**
	 * property key of the content frozen flag
	 */
	public static final PropertyKey ISCONTENTFROZEN_DIRECT = PropertyKey.get("NxNServer_IsContentFrozen", 0);

	/**
	 * Lazily created without synchronization; duplicate instances on a race behave the same.
	 */
	private static NodeAttribute<Boolean> INSTANCE;

	public static NodeAttribute<Boolean> getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new ContentFrozenAttribute();
		return INSTANCE;
	}

	private ContentFrozenAttribute()
	{
		super(ISCONTENTFROZEN_DIRECT);
	}
}
