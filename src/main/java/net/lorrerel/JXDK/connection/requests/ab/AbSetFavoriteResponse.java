/*
 * Favorite response wrapping the node created under the project's favorites.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.SetFavoriteResponse;

public class AbSetFavoriteResponse extends SetFavoriteResponse
{
	public AbSetFavoriteResponse(final Node favorite)
	{
		super(favorite);
	}
}
