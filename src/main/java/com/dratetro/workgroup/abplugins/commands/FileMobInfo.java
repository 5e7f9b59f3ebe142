package com.dratetro.workgroup.abplugins.commands;

/**
 * Asks for the information on the file mob with the given id.
 */
public class FileMobInfo
{
	private final String mobId;

	/**
	 * Holds only the id; the keys to fetch are passed to GetFileMobInfoBulkCommand separately.
	 */
	public FileMobInfo(String mobId)
	{
		this.mobId = mobId;
	}

	public String getMobId()
	{
		return mobId;
	}
}
