package net.lorrerel.GUI.util.command.appdata.favorites;

import net.lorrerel.GUI.util.command.appdata.SetAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetFavoritesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Command to set an application favorite. Favorites can be private or public.
 */
public class SetFavoriteCommand extends SetAppDataCommand
{
    /** target node for favorite */
    private Node target;
    
    /**
     * Factory method for command.
     * 
     * @return created command
     */
    public static SetFavoriteCommand create()
    {
        SetFavoriteCommand create= CommandFactory.getInstance().createParam(SetFavoriteCommand.class);
        // Favorites are always created as new nodes, never updated in place, so force-create is
        // fixed on at construction.
        create.forceCreate= true;
        return create; 
    }
    
    /**
     * Sets the target node to actually use as a favorite.
     * 
     * @param target the target node to use for the favorite
     */
    public void setTarget(Node target)
    {
        this.target= target; 
    }
    
    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter)throws CommandFailedException
    {
        return requestFactory.getFavorites().filter(filter).execute().favorites();
    }

    @Override
    protected Node createAppDataFireEvents(RequestFactory requestFactory) throws CommandFailedException
    {
        // The target node must be set before running; it is sent with the name and visibility in
        // one request that also fires events.
        return requestFactory.setFavorite()
                       .displayName(displayName)
                       .isPublic(isPublic)
                       .target(target)
                       .executeFireEvents()
                       .favorite();
    }
    
    @Override
    protected void updateAppDataNoEvents(Node search, RequestFactory RequestFactory) throws CommandFailedException
    {
        // No in-place update path exists for favorites; forced creation keeps this from being
        // reached.
        throw new UnsupportedOperationException("updateAppDataNoEvents");
    }
    
    @Override
    public void setForceCreate(boolean forceCreate)
    {
        // Turning force-create off is refused; passing true is accepted and changes nothing, since
        // the flag is already set.
        if (forceCreate == false) throw new UnsupportedOperationException("setForceCreate = false");
    }
}
