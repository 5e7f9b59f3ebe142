/*
 * Supplies the favorites lookup for the generic find-app-data command. create() builds instances
 * through the shared command factory. getAppData is the only behaviour added here: it turns the
 * caller's request factory and node filter into a get-favorites request and hands back the
 * favorites collection from the response.
 */
package net.lorrerel.GUI.util.command.appdata.favorites;

import net.lorrerel.GUI.util.command.appdata.FindAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetFavoritesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * <p> Command to find favorites. </p>
 * 
 * @see GetFavoritesCommand
 */
public class FindFavoritesCommand extends FindAppDataCommand
{
    //**********************************************************************************************************************
    // STATIC FACTORY
    //**********************************************************************************************************************
    
    /**
     * <p> Gets a new FindFavoritesCommand instance. </p>
     * 
     * @return a new FindFavoritesCommand instance
     */
    public static FindFavoritesCommand create()
    {
        // Obtained from the CommandFactory singleton; the class token tells it which command type
        // to build.
        return CommandFactory.getInstance().createParam(FindFavoritesCommand.class);
    }

    //**********************************************************************************************************************
    // ABSTRACT COMMAND IMPLEMENTATION
    //**********************************************************************************************************************
    
    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter) throws CommandFailedException
    {
        // The filter is applied on the request builder before execute(), and the response's
        // favorites() collection is returned directly; a failed request surfaces as
        // CommandFailedException.
        return requestFactory.getFavorites().filter(filter).execute().favorites();
    }
}
