package com.dratetro.workgroup.abplugins.commands;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.Node;

/**
 * What a move did besides moving: the mobs it deleted (links the target folder had already).
 */
public class MoveResult
{
	private final Collection<Node> deletedMobs;

	/**
	 * Kept as given; the view from getDeletedMobs follows later changes to the collection.
	 */
	MoveResult(Collection<Node> deletedMobs)
	{
		this.deletedMobs = deletedMobs;
	}

	public Collection<Node> getDeletedMobs()
	{
		return Collections.unmodifiableCollection(deletedMobs);
	}
}
