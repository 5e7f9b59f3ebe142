package net.lorrerel.GUI.util.command.appdata.favorites;

import net.lorrerel.GUI.util.command.appdata.ToggleAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * <p> Toggle the public/private status of an existing application node of a given type.
 * 
 * @see ToggleAppDataCommand
 */
public class ToggleFavoriteCommand extends ToggleAppDataCommand
{
    //**********************************************************************************************************************
    // STATIC FACTORY
    //**********************************************************************************************************************
    
    /**
     * <p> Gets a new ToggleFavoriteCommand instance. </p>
     * 
     * @return a new ToggleFavoriteCommand instance
     */
    public static ToggleFavoriteCommand create()
    {
        return CommandFactory.getInstance().createParam(ToggleFavoriteCommand.class);
    }
    
    //**********************************************************************************************************************
    // ABSTRACT COMMAND IMPLEMENTATION
    //**********************************************************************************************************************

    @Override
    protected void toggleAppData(RequestFactory requestFactory, boolean isPublic) throws CommandFailedException
    {
        // Only the public flag is sent; which favorite is toggled is left to the request factory's
        // context.
        requestFactory.toggleFavorite()
                      .setPublic(isPublic)
                      .execute();
    }
}
