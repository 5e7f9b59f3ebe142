package net.lorrerel.GUI.util.command.appdata.presets;

import net.lorrerel.GUI.util.command.appdata.GetAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetPresetsResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Get all presets accessible by the current user.
 * Extends the abstract class GetAppDataCommand to provide a method
 * for retrieving the list of presets.
 */
public class GetPresetsCommand extends GetAppDataCommand
{
    /**
     * Factory method to create an instance of this class.
     * 
     * @return a new instance of this class.
     */
    public static GetPresetsCommand create()
    {
        return CommandFactory.getInstance().createParam(GetPresetsCommand.class);
    }

    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter) throws CommandFailedException
    {
        // Same query as the find variant; the filter decides which presets the user sees.
        return requestFactory.getPresets().filter(filter).execute().presets();
    }
}
