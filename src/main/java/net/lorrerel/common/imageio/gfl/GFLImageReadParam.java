package net.lorrerel.common.imageio.gfl;

import javax.imageio.ImageReadParam;

/**
 * ImageReadParam that allows setting the source render size.
 */
class GFLImageReadParam extends ImageReadParam
{
	public GFLImageReadParam()
	{
		// Without this flag ImageReadParam rejects setSourceRenderSize, and the reader could not
		// ask for scaling.
		this.canSetSourceRenderSize = true;
	}
}
