/*
 * Reads the audio-only property as a Boolean that is true only when the stored string equals
 * "yes".
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

/**
 * gives the AudioOnly flag of a node.
 */
public class AudioOnlyNodeAttribute extends AbstractNodeAttribute<Boolean>
{
	/**
	 * The comparison is exact and case-sensitive, so "Yes" or "true" gives false.
	 */
	private static final String TRUE = "yes";

	/**
	 * Eagerly created shared instance, although the public constructor still allows other
	 * instances to be made.
	 */
	private static final AudioOnlyNodeAttribute INSTANCE = new AudioOnlyNodeAttribute();

	public static AudioOnlyNodeAttribute getInstance()
	{
		return INSTANCE;
	}

	public AudioOnlyNodeAttribute()
	{
		super(PropertyKey.AUDIOONLY, Boolean.class );
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap)
	 */
	@Override
	public Boolean getInternal(Node node, PropertyMap valueMap) 
			throws CommandFailedException, PropertyNotSetException
	{
		// Uses getString without a default, so how a missing value is handled is left to that
		// method; any stored string other than "yes", for example "no", gives false.
		final String value = valueMap.getString(PropertyKey.AUDIOONLY );
		return Boolean.valueOf( value.equals(TRUE) );
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap, java.lang.Object)
	 */
	@Override
	public Boolean getInternal(Node node, PropertyMap valueMap, Boolean defaultValue) 
			throws CommandFailedException
	{
		// The null fallback makes a missing value detectable, so missing returns defaultValue,
		// "yes" returns true and "no" returns false.
		final String value = valueMap.getString(PropertyKey.AUDIOONLY, null);
		return value == null ? defaultValue : Boolean.valueOf( value.equals(TRUE) );
	}

}
