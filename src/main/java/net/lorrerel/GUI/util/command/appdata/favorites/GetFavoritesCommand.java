package net.lorrerel.GUI.util.command.appdata.favorites;

import net.lorrerel.GUI.util.command.appdata.GetAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetFavoritesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * GetFavoritesCommand - Get all favorites accessible by the current user.
 * Extends the abstract class GetAppDataCommand to provide a method
 * for retrieving the list of favorites.
 */
public class GetFavoritesCommand extends GetAppDataCommand
{
    /**
     * Factory method to create an instance of this class.
     * 
     * @return a new instance of this class.
     */
    public static GetFavoritesCommand create()
    {
        return CommandFactory.getInstance().createParam(GetFavoritesCommand.class);
    }

    @Override
    protected NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter) throws CommandFailedException
    {
        // Same query as the find variant; the supplied filter narrows the favorites returned.
        return requestFactory.getFavorites().filter(filter).execute().favorites();
    }
}
