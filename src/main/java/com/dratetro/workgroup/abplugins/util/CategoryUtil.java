package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;

/**
 * Categories of assets: kept as one text, the names separated by commas, on each asset (its
 * categories) and on the project (the categories configured for it).
 */
public final class CategoryUtil
{
	/**
	 * A category name cannot contain a comma, because asList would split it in two.
	 */
	private static final String SEPARATOR = ",";

	/** Orders categories by name, ignoring case. */
	public static final Comparator<String> CATEGORY_COMPARATOR = String.CASE_INSENSITIVE_ORDER;

	private CategoryUtil()
	{
	}

	/** The names in the text, trimmed, without empty ones. */
	public static List<String> asList(String text)
	{
		List<String> list = new ArrayList<String>();
		if (text != null)
			for (String name : text.split(SEPARATOR))
				if (name.trim().length() > 0)
					list.add(name.trim());
		return list;
	}

	/** The names as one text, sorted. */
	public static String asString(Collection<String> categories)
	{
		// Names that differ only in case collapse to the first one added: ["b", "A", "a"] gives
		// "A,b".
		TreeSet<String> sorted = new TreeSet<String>(CATEGORY_COMPARATOR);
		sorted.addAll(categories);
		// No space is written after a comma, and asList trims, so the text reads back as the same
		// list.
		return String.join(SEPARATOR, sorted);
	}

	/** The categories configured for the project of the node, sorted. */
	public static List<String> getConfiguredCategories(DbNode node) throws CommandFailedException
	{
		// A missing property gives an empty list.
		List<String> categories = asList(JXDKUtilities.getProjectNode(node).properties().direct()
			.getString(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST, ""));
		Collections.sort(categories, CATEGORY_COMPARATOR);
		return categories;
	}
}
