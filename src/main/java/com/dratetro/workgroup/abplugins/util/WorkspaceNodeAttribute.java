/*
 * Converts between a clip's workspace property, a "|"-separated string, and a set of workspace
 * names sorted without regard to case.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.lorrerel.JXDK.PropertyMap;

/**
 * The workspaces that hold media of a clip, stored in its workspace property as names separated by
 * "|" (sorted, each name once).
 */
public final class WorkspaceNodeAttribute
{
	private static final WorkspaceNodeAttribute INSTANCE = new WorkspaceNodeAttribute();

	private WorkspaceNodeAttribute()
	{
	}

	public static WorkspaceNodeAttribute getInstance()
	{
		return INSTANCE;
	}

	public Set<String> get(PropertyMap properties, Set<String> defaultValue)
	{
		String value = properties.getString(AvPropertyKeys.WORKSPACE, null);
		// A missing property returns the caller's default as it is, and an empty string gives an
		// empty set.
		return value == null ? defaultValue : parseWorkspaceDbString(value);
	}

	public void set(PropertyMap properties, Set<String> workspaces)
	{
		properties.put(AvPropertyKeys.WORKSPACE, toWorkspaceDbString(workspaces));
	}

	public static Set<String> parseWorkspaceDbString(String value)
	{
		// Case-insensitive ordering also makes names that differ only in case a single entry,
		// keeping the spelling added first.
		Set<String> workspaces = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if (value != null)
			for (String name : value.split("\\|"))
				if (name.trim().length() > 0)
					workspaces.add(name.trim());
		return Collections.unmodifiableSet(workspaces);
	}

	public static String toWorkspaceDbString(Set<String> workspaces)
	{
		// Passes through the parser so the stored string is trimmed, free of duplicates ignoring
		// case, and sorted; for example, {"b ", "A"} becomes "A|b".
		return String.join("|", parseWorkspaceDbString(String.join("|", workspaces)));
	}
}
