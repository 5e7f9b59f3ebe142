package com.dratetro.workgroup.abplugins.commands.delete;

/**
 * Whether users may delete OMF media files, as the administrator configured it.
 */
public final class OmfDeleteBehavior
{
	/**
	 * ALLOW is 1 and NOT_ALLOW is 0, but fromID reads every value other than 0 as ALLOW.
	 */
	public static final OmfDeleteBehavior ALLOW = new OmfDeleteBehavior(1);
	public static final OmfDeleteBehavior NOT_ALLOW = new OmfDeleteBehavior(0);

	private final int id;

	private OmfDeleteBehavior(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	static OmfDeleteBehavior fromID(int id)
	{
		return id == NOT_ALLOW.id ? NOT_ALLOW : ALLOW;
	}
}
