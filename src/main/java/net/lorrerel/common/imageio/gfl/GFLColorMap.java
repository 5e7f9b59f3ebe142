package net.lorrerel.common.imageio.gfl;

import net.lorrerel.common.ToStringHelper;

/**
 * Color map of a bitmap, set by the GFL.
 */
class GFLColorMap

	{
	/**
	 * Filled by the GFL; each array is read as one 256-entry color channel.
	 */
	public byte[] red;
	public byte[] green;
	public byte[] blue;

	@Override
	public String toString()
	{
		ToStringHelper s = new ToStringHelper(this);
		s.append("red", red);
		s.append("green", green);
		s.append("blue", blue);
		return s.toString();
	}
}
