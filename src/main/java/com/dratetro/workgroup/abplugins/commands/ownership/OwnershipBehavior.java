package com.dratetro.workgroup.abplugins.commands.ownership;

/**
 * Who owns a new folder, as the administrator configured it: its creator or the owner of its parent.
 */
public enum OwnershipBehavior
{
	/**
	 * These values, not the names or ordinals, are what is stored, so changing them misreads
	 * settings already written.
	 */
	OwnerIsCreator(0), OwnerIsParentOwner(1);

	private final int value;

	private OwnershipBehavior(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	static OwnershipBehavior fromValue(int value)
	{
		return value == OwnerIsParentOwner.value ? OwnerIsParentOwner : OwnerIsCreator;
	}
}
