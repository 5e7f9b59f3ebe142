/*
 * Supplies the preset-specific steps for the generic set-app-data command. Content stored by
 * setContent feeds both write paths. createAppDataFireEvents sends a set-preset request built from
 * the inherited display name and visibility. updateAppDataNoEvents writes the content onto an
 * existing node and then sends a toggle request for visibility. getAppData fetches presets through
 * the caller's filter.
 */
package net.lorrerel.GUI.util.command.appdata.presets;

import net.lorrerel.GUI.util.command.appdata.SetAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetPresetsResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Command to set (create, update) an application preset. Presets can be private or public.
 */
public class SetPresetCommand extends SetAppDataCommand
{
    /** preset content */
    private String content;
    
    /**
     * Factory method for command.
     * 
     * @return created command
     */
    public static SetPresetCommand create()
    {
        return CommandFactory.getInstance().createParam(SetPresetCommand.class);
    }
    
    /**
     * Sets the preset content.
     * 
     * @param content the preset content
     */
    public void setContent(String content)
    {
        // Only stored here; it is read later by both the create and the update path, so set it
        // before the command runs.
        this.content= content; 
    }

    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter)throws CommandFailedException
    {
        return requestFactory.getPresets().filter(filter).execute().presets();
    }

    @Override
    protected Node createAppDataFireEvents(RequestFactory requestFactory) throws CommandFailedException
    {
        // The request takes the inherited displayName and isPublic plus content, and a content
        // never set is passed as null. The new node comes from preset() after executeFireEvents
        // runs the request.
        return requestFactory.setPreset()
                       .displayName(displayName)
                       .isPublic(isPublic)
                       .content(content)
                       .executeFireEvents()
                       .preset();
    }
    
    @Override
    protected void updateAppDataNoEvents(Node preset, RequestFactory requestFactory) throws CommandFailedException
    {
        // Content is written as a node attribute first, and visibility then goes through a
        // separate toggle request. If the attribute write throws, the toggle is never sent.
        AppDataAttribute.PRESENT_CONTENT_ATTRIBUTE.set(preset,content);
        requestFactory.togglePreset().setPublic(isPublic).execute();
    }
}
