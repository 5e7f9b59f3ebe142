package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.metadata.mob;

/**
 * Matches the restrictions of a checked-in clip with those the server holds for it (anonymous
 * properties with handle 1), by their UID; restrictions without a user get the checking-in user.
 */
public class RestrictionMatcher
{
	private final String userName;
	private boolean removeWithoutUID;

	/** The changes to send for the clip. */
	public static class Result extends FrameLocatorMatcher.Result
	{
	}

	public RestrictionMatcher(String userName)
	{
		// This user is filled into each incoming restriction whose user is empty.
		this.userName = userName;
	}

	/** Whether restrictions on the server that have no UID are removed. */
	public RestrictionMatcher removeRestrictionsWithoutUID(boolean remove)
	{
		this.removeWithoutUID = remove;
		return this;
	}

	public Result matchAllRestrictions(mob m, AnonymousPropertyList existing)
	{
		// Handle 1 keeps restrictions apart from the frame locators on handle 0. A null userName
		// makes match read the values as frame locators.
		return FrameLocatorMatcher.match(m.getRestrictionList(), existing, 1, removeWithoutUID, userName, new Result());
	}
}
