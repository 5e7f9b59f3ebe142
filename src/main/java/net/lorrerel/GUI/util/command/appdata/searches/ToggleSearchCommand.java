package net.lorrerel.GUI.util.command.appdata.searches;

import net.lorrerel.GUI.util.command.appdata.ToggleAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * <p> Toggle the public/private status of an existing application node of a given type.
 * 
 * @see ToggleAppDataCommand
 */
public class ToggleSearchCommand extends ToggleAppDataCommand
{
    /**
     * Factory method to create an instance of this class.
     * 
     * @return a new instance of this class.
     */
    public static ToggleSearchCommand create()
    {
        return CommandFactory.getInstance().createParam(ToggleSearchCommand.class);
    }
    
    @Override
    protected void toggleAppData(RequestFactory requestFactory, boolean isPublic) throws CommandFailedException
    {
        
        // Only the public flag is sent; which search is toggled is left to the request factory's
        // context.
        requestFactory.toggleSearch()
                      .setPublic(isPublic)
                      .execute();
    }
}
