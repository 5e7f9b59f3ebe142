/*
 * Supplies the saved-search lookup for the generic find-app-data command: getAppData runs a
 * get-searches request narrowed by the caller's filter.
 */
package net.lorrerel.GUI.util.command.appdata.searches;

import net.lorrerel.GUI.util.command.appdata.FindAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetSearchesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Command to find searches.
 */
public class FindSearchesCommand extends FindAppDataCommand
{
    /**
     * Factory method for creating an instance of this class.
     * 
     * @return created command object.
     */
    public static FindSearchesCommand create()
    {
        // Built through the CommandFactory singleton from the class token.
        return CommandFactory.getInstance().createParam(FindSearchesCommand.class);
    }

    /**
     * Callers pass both the request factory and the filter.
     */
    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter) throws CommandFailedException
    {
        // The filter is set before execute(), and searches() from the response is returned
        // directly.
        return requestFactory.getSearches().filter(filter).execute().searches();
    }
}
