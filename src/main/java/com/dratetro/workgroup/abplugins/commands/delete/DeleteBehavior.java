package com.dratetro.workgroup.abplugins.commands.delete;

/**
 * The delete settings of a workgroup: how reserved assets and OMF media are treated.
 */
public final class DeleteBehavior
{
	private final LockDeleteBehavior lockDeleteBehavior;
	private final OmfDeleteBehavior omfDeleteBehavior;

	/**
	 * Both settings are fixed at construction. The class has no setters, so changing a setting
	 * takes a new instance.
	 */
	public DeleteBehavior(LockDeleteBehavior lockDeleteBehavior, OmfDeleteBehavior omfDeleteBehavior)
	{
		this.lockDeleteBehavior = lockDeleteBehavior;
		this.omfDeleteBehavior = omfDeleteBehavior;
	}

	public LockDeleteBehavior getLockDeleteBehavior()
	{
		return lockDeleteBehavior;
	}

	public OmfDeleteBehavior getOmfDeleteBehavior()
	{
		return omfDeleteBehavior;
	}
}
