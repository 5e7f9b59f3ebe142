/*
 * Stores a favorite for the request's target in the cached project's "Favorites" app data, using
 * the display name, public flag and favorite MIME type. Its only property is the target's moniker
 * string. The node created by AbAppDataUtil is returned in the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.SetFavoriteResponse;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public class AbSetFavoriteRequest extends SetFavoriteRequest
{
	private final AbRequestFactory	requests;
	
	public AbSetFavoriteRequest(final AbRequestFactory requests)
	{
		this.requests = requests;
	}
	
	@Override
	public SetFavoriteResponse execute()
			throws CommandFailedException
	{
		final ProjectNode project = requests.cached(ProjectNode.class);
		return setSearch(project);
	}
	
	public SetFavoriteResponse setSearch(final ProjectNode project)
			throws CommandFailedException
	{
		// An immutable map holding exactly one entry, the moniker.
		final Map<PropertyKey, String> properties = Collections.singletonMap(AbAppDataUtil.MONIKER_PROPERTY_KEY_DIRECT,
			new ObjectMoniker(target()).toString());
		
		final Node favorite = AbAppDataUtil.setDataNode(project, "Favorites", displayName(),
			isPublic(), InterplayMimeType.FAVORITE, properties);
		return new AbSetFavoriteResponse(favorite);
	};
	
	protected boolean fireEvents()
	{
		return false;
	}
}
