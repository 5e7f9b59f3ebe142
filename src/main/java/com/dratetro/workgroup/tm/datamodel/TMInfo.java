package com.dratetro.workgroup.tm.datamodel;

/**
 * A transfer engine of a workgroup: its host, whether it is a studio engine, and how it takes part
 * in transfers between workgroups (0 none, 1 sends and receives, 2 receives only).
 */
public class TMInfo
{
	public final String mHost;
	public final boolean mStudio;
	/**
	 * Stored as given; nothing here restricts it to 0, 1 or 2.
	 */
	public final int mWGTransfer;

	public TMInfo(String host, boolean studio, int wgTransfer)
	{
		mHost = host;
		mStudio = studio;
		mWGTransfer = wgTransfer;
	}
}
