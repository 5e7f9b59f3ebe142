package com.dratetro.workgroup.abplugins.commands;

/**
 * Names an anonymous property of a master mob: the handle (0 for frame locators, 1 for
 * restrictions) and the id that the server gave the property. The keys HANDLE_0 and HANDLE_1 have
 * no id and ask for all properties with their handle.
 */
public final class AnonymousPropertyKey
{
	/**
	 * An id of -1 stands for all ids of a handle.
	 */
	private static final int ALL_IDS = -1;

	public static final AnonymousPropertyKey HANDLE_0 = new AnonymousPropertyKey(ALL_IDS, 0);
	public static final AnonymousPropertyKey HANDLE_1 = new AnonymousPropertyKey(ALL_IDS, 1);

	private final int id;
	private final int handle;

	private AnonymousPropertyKey(int id, int handle)
	{
		this.id = id;
		this.handle = handle;
	}

	/**
	 * Every call creates a new instance, so keys must be compared with equals, never with ==.
	 */
	public static AnonymousPropertyKey get(int id, int handle)
	{
		return new AnonymousPropertyKey(id, handle);
	}

	/** The key of the frame locator (handle 0) with the given id. */
	public static AnonymousPropertyKey getForZeroByIndex(int id)
	{
		return get(id, 0);
	}

	public int getId()
	{
		return id;
	}

	public int getHandle()
	{
		return handle;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof AnonymousPropertyKey && ((AnonymousPropertyKey) obj).id == id && ((AnonymousPropertyKey) obj).handle == handle;
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals: for example, HANDLE_1 hashes to -31 + 1 = -30.
		return id * 31 + handle;
	}

	@Override
	public String toString()
	{
		// HANDLE_0 prints as "0:-1".
		return handle + ":" + id;
	}
}
