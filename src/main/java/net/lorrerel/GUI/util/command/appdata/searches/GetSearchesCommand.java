package net.lorrerel.GUI.util.command.appdata.searches;

import net.lorrerel.GUI.util.command.appdata.GetAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetSearchesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Get all searches accessible by the current user.
 * Extends the abstract class GetAppDataCommand to provide a method
 * for retrieving the list of searches.
 */
public class GetSearchesCommand extends GetAppDataCommand
{
    /**
     * Factory method to create an instance of this class.
     * 
     * @return a new instance of this class.
     */
    public static GetSearchesCommand create()
    {
        return CommandFactory.getInstance().createParam(GetSearchesCommand.class);
    }
    
    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter) throws CommandFailedException
    {
        // Same query as the find variant; the filter decides which searches the user sees.
        return requestFactory.getSearches().filter(filter).execute().searches();
    }
}
