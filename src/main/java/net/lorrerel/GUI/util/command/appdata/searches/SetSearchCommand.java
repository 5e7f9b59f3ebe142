/*
 * Supplies the search-specific steps for the generic set-app-data command. Content and description
 * are stored by their setters and read by both write paths. createAppDataFireEvents sends one
 * set-search request carrying them with the inherited display name and visibility.
 * updateAppDataNoEvents writes both as attributes on an existing node and then sends a toggle
 * request for visibility.
 */
package net.lorrerel.GUI.util.command.appdata.searches;

import net.lorrerel.GUI.util.command.appdata.SetAppDataCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.GetSearchesResponse;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Command to set (create or update) an application search. Searches can be private or public.
 */
public class SetSearchCommand extends SetAppDataCommand
{
    /** search content */
    private String content;
    
    /** description */
    private String description;
    
    /**
     * Factory method for command.
     * 
     * @return created command
     */
    public static SetSearchCommand create()
    {
        return CommandFactory.getInstance().createParam(SetSearchCommand.class);
    }
    
    /**
     * Sets the search content.
     * 
     * @param content the search content
     */
    public void setContent(String content)
    {
        // Only stored here; it is read later when the command creates or updates a search.
        this.content= content; 
    }
    
    /**
     * Sets the search description.
     * 
     * @param description the search description
     */
    public void setDescription(String description)
    {
        // Like content, it is read by both write paths, so a description never set is passed as
        // null.
        this.description= description; 
    }

    @Override
    public NodeCollection getAppData(RequestFactory requestFactory, NodeFilter filter)throws CommandFailedException
    {
        // The filter is set before execute(), and searches() from the response is returned
        // directly.
        return requestFactory.getSearches().filter(filter).execute().searches();
        
    }

    @Override
    protected Node createAppDataFireEvents(RequestFactory requestFactory) throws CommandFailedException
    {

        // A single request carries displayName, isPublic, content and description together. The
        // created node is read from search() after executeFireEvents.
        return requestFactory.setSearch()
                       .displayName(displayName)
                       .isPublic(isPublic)
                       .content(content)
                       .description(description)
                       .executeFireEvents()
                       .search();
    }
    
    @Override
    protected void updateAppDataNoEvents(Node search, RequestFactory RequestFactory) throws CommandFailedException
    {
        // Content is written before description, and both take the current field values, so an
        // unset field passes null onto the existing search.
        AppDataAttribute.SEARCH_CONTENT_ATTRIBUTE.set(search,content);
        AppDataAttribute.DESCRIPTION_ATTRIBUTE.set(search,description);
        // Here RequestFactory names the parameter, which shadows the type name. The toggle request
        // carries only the inherited isPublic flag and is sent only after both attribute writes
        // succeed.
        RequestFactory.toggleSearch().setPublic(isPublic).execute();
    }
}
