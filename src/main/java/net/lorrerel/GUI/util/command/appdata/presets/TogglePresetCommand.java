package net.lorrerel.GUI.util.command.appdata.presets;

import net.lorrerel.GUI.util.command.appdata.ToggleAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * <p> Toggle the public/private status of an existing application node of a given type.
 * 
 * @see ToggleAppDataCommand
 */
public class TogglePresetCommand extends ToggleAppDataCommand
{
    //**********************************************************************************************************************
    // STATIC FACTORY
    //**********************************************************************************************************************
    /**
     * Factory method to create an instance of this class.
     * 
     * @return a new instance of this class.
     */
    public static TogglePresetCommand create()
    {
        return CommandFactory.getInstance().createParam(TogglePresetCommand.class);
    }
    
    //**********************************************************************************************************************
    // ABSTRACT COMMAND IMPLEMENTATION
    //**********************************************************************************************************************

    @Override
    protected void toggleAppData(RequestFactory requestFactory, boolean isPublic) throws CommandFailedException
    {
        // Only the public flag is sent; which preset is toggled is left to the request factory's
        // context.
        requestFactory.togglePreset()
                      .setPublic(isPublic)
                      .execute();
    }
}
