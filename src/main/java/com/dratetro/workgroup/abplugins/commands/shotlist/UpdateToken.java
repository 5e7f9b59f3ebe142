package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.common.Instant;

/**
 * The state of a stored shot list that an update starts from: its mob and when it was last
 * modified. An update fails (or asks) when the shot list changed since.
 */
public final class UpdateToken
{
	private final String mobId;
	private final Instant modificationTime;

	public UpdateToken(String mobId, Instant modificationTime)
	{
		this.mobId = mobId;
		this.modificationTime = modificationTime;
	}

	public String getMobId()
	{
		return mobId;
	}

	public Instant getModificationTime()
	{
		return modificationTime;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Both the mob id and the modification time must match, and neither may be null because
		// both are dereferenced.
		return obj instanceof UpdateToken && ((UpdateToken) obj).mobId.equals(mobId) && ((UpdateToken) obj).modificationTime.equals(modificationTime);
	}

	@Override
	public int hashCode()
	{
		// Hashes only the mob id, which stays consistent with equals because equal tokens share
		// it.
		return mobId.hashCode();
	}
}
