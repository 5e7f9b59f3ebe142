package net.lorrerel.JXDK;

import org.jetbrains.annotations.NonNls;

/**
 * Base class for property related exceptions.
 */
public class PropertyException extends CommandFailedException {

	private final PropertyKey key;

	/**
	 * Creates an exception instance.  This is usually called by somebody who
	 * detected the error.
	 */

	protected PropertyException(@NonNls String localizationKey, PropertyKey key) {
		// The key is passed as the single message argument for the localized text.
		super(JXDKLocalization.getInstance(), localizationKey, new Object[] { key });
		this.key = key;
	}
	
	/**
	 * Returns the property key of the affected property.
	 * 
	 * @return the property key of the affected property.
	 */
	public PropertyKey getPropertyKey() {
		return key;
	}

}
