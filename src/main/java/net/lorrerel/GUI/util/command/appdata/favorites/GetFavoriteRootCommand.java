package net.lorrerel.GUI.util.command.appdata.favorites;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetFavoriteRootResponse;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * <p> Returns the 'favorites' root node of the visited project. </p>
 * 
 * <p> If {@link #setMatchCreator(boolean)} is set to true, only a root node created by the current user is accepted. </p>
 */
public class GetFavoriteRootCommand extends AbstractCommand<Node>
{
    //**********************************************************************************************************************
    // PRIVATE FIELDS
    //**********************************************************************************************************************

    /** whether the root node must have been created by the current user */
    private boolean matchCreator= false;
    
    //**********************************************************************************************************************
    // SETTERS
    //**********************************************************************************************************************
    
    /**
     * <p> Sets whether the favorites root node must have been created by the current user, compared by the user's
     * display name. </p>
     * 
     * @param matchCreator true to verify that the favorite 'root' node belongs to the current user, otherwise false
     */
    public void setMatchCreator(boolean matchCreator)
    {
        // Must be set before the command runs; the filter is chosen when the project is visited.
        this.matchCreator= matchCreator;
    }
    
    //**********************************************************************************************************************
    // STATIC FACTORY
    //**********************************************************************************************************************
    
    /**
     * <p> Gets a new GetFavoriteRootCommand instance. </p>
     * 
     * @return a new GetFavoriteRootCommand instance
     */
    public static GetFavoriteRootCommand create()
    {
        return CommandFactory.getInstance().createParam(GetFavoriteRootCommand.class);
    }
    
    //**********************************************************************************************************************
    // ABSTRACT COMMAND IMPLEMENTATION
    //**********************************************************************************************************************

    @Override
    protected AbstractVisitorCommand<Node> internalCommand()
    {
        return new AbstractVisitorCommand<Node>()
        {
            @Override
            public void visitProject(ProjectNode project) throws CommandFailedException, OperationVetoException
            {
                try
                {
                    setResult(getRoot(project));
                }
                finally
                {
                    // Runs even when getRoot throws, so listeners always receive the closing
                    // operation event for this visit.
                    getHandler().fireOperationEvent(null,null,false);
                }
            }
            
            private Node getRoot(ProjectNode project) throws CommandFailedException 
            {
                // With matchCreator off every root is accepted, so a root created by another user
                // may be returned.
                NodeFilter filter= GetFavoriteRootCommand.this.matchCreator
                                   ? new CreatorFilter(project.getCurrentUser().getDisplayName())
                                   : Filters.ACCEPT_ALL;
                // The request is sent for the visited project only; the filter travels with it and
                // decides which root node qualifies.
                GetFavoriteRootResponse rsp= getNodeAccessor()
                                             .requests(project)
                                             .getFavoriteRoot()
                                             .filter(filter)
                                             .execute();
                // Whatever the response holds is passed on unchanged as the command result.
                return rsp.root();
            }
        };
    }

    //**********************************************************************************************************************
    // PRIVATE CLASSES
    //**********************************************************************************************************************
    
    private static class CreatorFilter implements NodeFilter
    {
        /**
         * Display name of the current user, fixed when the filter is built.
         */
        private final String name;
        
        public CreatorFilter(String name)
        {
            this.name= name;
        }
        
        /**
         * Calling equals on the stored name means a node with no creator attribute is simply
         * rejected; a null stored name would throw instead.
         */
        public boolean accept(Node node) throws CommandFailedException
        {
            String info= AppDataAttribute.CREATORNAME_ATTRIBUTE.get(node);
            return name.equals(info);
        }

        /**
         * Declares the attributes to prefetch, so the creator name can be read without a fetch per
         * node.
         */
        public Collection<PropertyKey> getKeys()
        {
            return AppDataConstants.PREFETCH_KEYS;
        }
    }
}
