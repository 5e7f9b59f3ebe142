package com.dratetro.workgroup.abplugins.commands.delete;

/**
 * Which media files a delete removes by their file format: MXF files, OMF files or both.
 */
public enum OmfDeletePolicy
{
	MXF_ONLY, OMF_ONLY, MXF_AND_OMF;

	/** Whether the policy deletes the media file with the given path (MXF files end with ".mxf"). */
	boolean deletes(String path)
	{
		// The match is case-insensitive, so "A.MXF" counts as MXF, and a null path counts as not
		// MXF.
		boolean mxf = path != null && path.toLowerCase().endsWith(".mxf");
		// MXF_ONLY deletes exactly the MXF paths, and OMF_ONLY exactly the others.
		return this == MXF_AND_OMF || (this == MXF_ONLY) == mxf;
	}
}
