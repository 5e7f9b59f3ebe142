/*
 * Reads one property key as a Boolean. Without a default, a missing key and a stored false are
 * told apart: the first gives null and the second gives false.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

/**
 * multi purpose getter for boolean values.
 */
public class BooleanAttribute extends SingleKeyAttribute<Boolean>
{

	/**
	 * Creates a new BooleanAttribute object for the given key
	 *
	 */
	public BooleanAttribute(final PropertyKey singleKey)
	{
		super(singleKey, Boolean.class);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.SingleKeyAttribute#eval(net.lorrerel.JXDK.PropertyMap)
	 */
	@Override
    protected Boolean eval(final PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException
	{
		return valueMap.getBoolean(getSingleKey());
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.SingleKeyAttribute#eval(net.lorrerel.JXDK.PropertyMap, java.lang.Object)
	 */
	@Override
    protected Boolean eval(final PropertyMap valueMap, final Boolean defaultValue)
	{
		// Presence is checked before any default is applied, because the null-default path needs
		// to know whether the key was set.
		final boolean valueIsSet = valueMap.get(getSingleKey()) != null;
		// A non-null default is passed to getBoolean, so an unset key with default TRUE gives
		// true.
		if(defaultValue != null)
			return valueMap.getBoolean(getSingleKey(), defaultValue.booleanValue() );
		// With a null default and no stored value the result is null, not false.
		if(!valueIsSet)
			return null;
		// The key is set here, so the false fallback applies only if getBoolean cannot produce a
		// value from it.
		return valueMap.getBoolean(getSingleKey(), false);
	}
}
