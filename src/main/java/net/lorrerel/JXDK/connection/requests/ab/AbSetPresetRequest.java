/*
 * Saves a view preset as an application-data node in the project's "View Presets" folder. execute
 * takes the project from the request factory's cache and passes it to setPreset. setPreset puts
 * the preset content into a one-entry property map and hands that map, the display name and the
 * public flag to AbAppDataUtil.setDataNode. The node that call returns is wrapped in an
 * AbSetPresetResponse.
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
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetPresetRequest;
import net.lorrerel.JXDK.connection.requests.SetPresetResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetPresetRequest}.
 */
public class AbSetPresetRequest extends SetPresetRequest
{
    /**
     * Supplies the cached project node that execute works on.
     */
    private final AbRequestFactory requests;

    /**
     * Constructs a new AbSetPresetRequest with the given requests object.
     */
    public AbSetPresetRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    @Override
    public SetPresetResponse execute() throws CommandFailedException
    {
        ProjectNode project = requests.cached( ProjectNode.class );

        return setPreset( project );
    }

    /**
     * @param   project                             Project to perform operation on.
     * @return                                      Request response, never null.
     * @throws  net.lorrerel.JXDK.CommandFailedException Upon error.
     */
    public AbSetPresetResponse setPreset
        (
            ProjectNode     project
        )
        throws CommandFailedException
    {
        // The map is immutable and holds exactly one entry, the preset content; unlike a saved
        // search, a preset gets no description property.
        Map<PropertyKey,String> properties = Collections.singletonMap( AppDataConstants.PRESETCONTENT_DIRECT, content() );

        // Uses the same folder name as AbTogglePresetRequest, so both requests act on the same set
        // of presets.
        Node    preset =
            AbAppDataUtil.setDataNode
                (
                    project,
                    "View Presets",
                    displayName(),
                    isPublic(),
                    InterplayMimeType.VIEW_PRESET,
                    properties
                );

        return new AbSetPresetResponse( preset );
    }

    /**
     * {@inheritDoc}
     */
    protected boolean fireEvents()
    {
        // Overrides the base hook to return false, so this request does not ask for events to be
        // fired.
        return false;
    }
}
