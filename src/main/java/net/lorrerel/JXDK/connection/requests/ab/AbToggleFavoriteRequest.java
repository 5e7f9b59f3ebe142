/*
 * Toggles the cached node in the "Favorites" application-data folder by passing it and the public
 * flag to AbAppDataUtil.toggleDataNode, then returns an empty response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ToggleFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.ToggleFavoriteResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.ToggleFavoriteRequest}.
 */
public class AbToggleFavoriteRequest extends ToggleFavoriteRequest
{
    private final AbRequestFactory  requests;

    /**
     * Constructs a new AbToggleFavoriteRequest with the given requests object.
     */
    public AbToggleFavoriteRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    @Override
    public ToggleFavoriteResponse execute() throws CommandFailedException
    {
        // The cached node is requested as a plain Node, so any node type can be toggled as a
        // favorite, while preset toggling asks for a FolderNode.
        Node    favorite = requests.cached( Node.class );

        AbAppDataUtil.toggleDataNode( "Favorites", favorite, isPublic() );

        return new AbToggleFavoriteResponse();
    }
}
