/*
 * Carries the category names found by AbGetRegisteredCategoriesRequest, handing the list unchanged
 * to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesResponse;

public class AbGetRegisteredCategoriesResponse extends GetRegisteredCategoriesResponse
{
    public AbGetRegisteredCategoriesResponse(List<String> categories)
    {
        super(categories);
    }
}
