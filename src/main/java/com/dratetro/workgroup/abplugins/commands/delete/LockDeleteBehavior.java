package com.dratetro.workgroup.abplugins.commands.delete;

/**
 * What a delete does with reserved (locked) assets, as the administrator configured it: let the
 * user choose, skip them, or delete them.
 */
public final class LockDeleteBehavior
{
	/**
	 * The IDs are the stored setting values, so changing them would make existing settings read
	 * differently.
	 */
	public static final LockDeleteBehavior ALLOW_USER_CHOICE = new LockDeleteBehavior(0);
	public static final LockDeleteBehavior SKIP = new LockDeleteBehavior(1);
	public static final LockDeleteBehavior FORCE = new LockDeleteBehavior(2);

	private final int id;

	private LockDeleteBehavior(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	/**
	 * Any ID other than 1 or 2 yields ALLOW_USER_CHOICE.
	 */
	static LockDeleteBehavior fromID(int id)
	{
		return id == SKIP.id ? SKIP : id == FORCE.id ? FORCE : ALLOW_USER_CHOICE;
	}
}
