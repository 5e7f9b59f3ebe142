package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;

import net.lorrerel.JXDK.connection.requests.GetCategoriesResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.GetCategoriesResponse} for AB Server
 */
public class AbGetCategoriesResponse extends GetCategoriesResponse {

	/**
	 * Carries the categories read from the node property.
	 */
	public AbGetCategoriesResponse(final Collection<String> categories) {
		super(categories);
	}
}
