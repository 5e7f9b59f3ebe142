/*
 * Holds category names in a private ArrayList copied from the constructor argument, so later
 * changes to the caller's list don't show here.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.connection.Response;

public class GetRegisteredCategoriesResponse implements Response
{
	private final List<String> categories;
	
	public GetRegisteredCategoriesResponse(List<String> categories)
	{
		this.categories = new ArrayList<String>(categories);
	}
	
	public Collection<String> get()
	{
		return categories;
	}
}
