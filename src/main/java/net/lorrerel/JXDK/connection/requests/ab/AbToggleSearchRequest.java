/*
 * Toggles the cached node in the "SavedSearches" application-data folder through
 * AbAppDataUtil.toggleDataNode, using the request's public flag. The response carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ToggleSearchRequest;
import net.lorrerel.JXDK.connection.requests.ToggleSearchResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.ToggleSearchRequest}.
 */
public class AbToggleSearchRequest extends ToggleSearchRequest
{
    private final AbRequestFactory  requests;

    /**
     * Constructs a new AbToggleSearchRequest with the given requests object.
     */
    public AbToggleSearchRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    @Override
    public ToggleSearchResponse execute() throws CommandFailedException
    {
        // The folder name below matches the one AbSetSearchRequest saves searches into, so both
        // requests act on the same entries.
        Node    search = requests.cached( Node.class );

        AbAppDataUtil.toggleDataNode( "SavedSearches", search, isPublic() );

        return new AbToggleSearchResponse();
    }
}
