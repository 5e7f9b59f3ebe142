/*
 * Saves a search as an application-data node in the project's "SavedSearches" folder. execute
 * takes the project from the request factory's cache and delegates to setSearch. setSearch
 * collects the search content and its description into a property map and passes it to
 * AbAppDataUtil.setDataNode, together with the display name and public flag. The node that comes
 * back is wrapped in an AbSetSearchResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetSearchRequest;
import net.lorrerel.JXDK.connection.requests.SetSearchResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetSearchRequest}.
 */
public class AbSetSearchRequest extends SetSearchRequest
{
    /**
     * Supplies the cached project node that execute works on.
     */
    private final AbRequestFactory requests;

    /**
     * Constructs a new AbSetSearchRequest with the given requests object.
     */
    public AbSetSearchRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    @Override
    public SetSearchResponse execute() throws CommandFailedException
    {
        ProjectNode project = requests.cached( ProjectNode.class );

        return setSearch( project );
    }

    /**
     * @param   project                             Project to perform operation on.
     * @return                                      Request response, never null.
     * @throws  net.lorrerel.JXDK.CommandFailedException Upon error.
     */
    public SetSearchResponse setSearch
        (
            ProjectNode     project
        )
        throws CommandFailedException
    {
        // A mutable map is needed because two properties are written; a null content or
        // description is stored in the map as a null value.
        Map<PropertyKey,String> properties = new HashMap<PropertyKey,String>();

        properties.put( AppDataConstants.SEARCHCONTENT_DIRECT, content() );
        properties.put( AppDataConstants.DESCRIPTION_DIRECT, description() );

        // Uses the same folder name as AbToggleSearchRequest, so both requests act on the same
        // saved searches.
        Node    search =
            AbAppDataUtil.setDataNode
                (
                    project,
                    "SavedSearches",
                    displayName(),
                    isPublic(),
                    InterplayMimeType.SAVED_SEARCH,
                    properties
                );

        return new AbSetSearchResponse( search );
    }

    /**
     * {@inheritDoc}
     */
    protected boolean fireEvents()
    {
        // Returns false, so this request does not ask the base class to fire events.
        return false;
    }
}
