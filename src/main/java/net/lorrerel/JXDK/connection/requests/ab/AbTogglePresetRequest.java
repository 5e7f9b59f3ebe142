/*
 * Toggles the cached folder node in the "View Presets" application-data folder through
 * AbAppDataUtil.toggleDataNode, using the request's public flag. The response carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.TogglePresetRequest;
import net.lorrerel.JXDK.connection.requests.TogglePresetResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.TogglePresetRequest}.
 */
public class AbTogglePresetRequest extends TogglePresetRequest
{
    private final AbRequestFactory  requests;

    /**
     * Constructs a new AbTogglePresetRequest with the given requests object.
     */
    public AbTogglePresetRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    @Override
    public TogglePresetResponse execute() throws CommandFailedException
    {
        // The cached node is requested as a FolderNode; the folder name matches the one
        // AbSetPresetRequest writes presets into.
        Node    preset = requests.cached( FolderNode.class );

        AbAppDataUtil.toggleDataNode( "View Presets", preset, isPublic() );

        return new AbTogglePresetResponse();
    }
}
