package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.DbNode;

/**
 * The file mobs that some master mobs use, each with whether its media file is online.
 */
public class MasterMobUsage
{
	/**
	 * One entry per add call, in order; repeats are not checked here.
	 */
	private final List<FileMobEntry> fileMobEntries = new ArrayList<FileMobEntry>();

	/** A file mob and whether its media file is online. */
	public static class FileMobEntry
	{
		private final DbNode fileMob;
		private final boolean online;

		FileMobEntry(DbNode fileMob, boolean online)
		{
			this.fileMob = fileMob;
			this.online = online;
		}

		public DbNode getFileMob()
		{
			return fileMob;
		}

		public boolean isOnline()
		{
			return online;
		}
	}

	void add(DbNode fileMob, boolean online)
	{
		fileMobEntries.add(new FileMobEntry(fileMob, online));
	}

	/**
	 * Answers the list itself, not a copy.
	 */
	public List<FileMobEntry> getFileMobEntryList()
	{
		return fileMobEntries;
	}
}
