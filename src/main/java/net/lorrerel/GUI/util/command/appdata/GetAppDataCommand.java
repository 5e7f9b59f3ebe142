/*
 * Retrieves the application-data collection of a project, optionally restricted to entries created
 * by the current user. The subclass supplies the collection through getAppData, given a request
 * factory and a filter. The visitor only chooses that filter and stores what the subclass returns.
 * Unless setMatchCreator(true) is called, every entry is accepted.
 */
package net.lorrerel.GUI.util.command.appdata;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public abstract class GetAppDataCommand extends AbstractCommand<NodeCollection>
{
    private boolean matchCreator = false;

    public void setMatchCreator(boolean matchCreator)
    {
        this.matchCreator = matchCreator;
    }

    @Override
    protected AbstractVisitorCommand<NodeCollection> internalCommand()
    {
        return new AbstractVisitorCommand<NodeCollection>()
        {
            @Override
            public void visitProject(ProjectNode project) throws CommandFailedException, OperationVetoException
            {
                try
                {
                    setResult(getAppData(project));
                }
                finally
                {
                    // Placed in finally, so the operation event fires even when getAppData throws.
                    getHandler().fireOperationEvent(null, null, false);
                }
            }

            private NodeCollection getAppData(ProjectNode project) throws CommandFailedException
            {
                // The creator test compares against the current user's display name, read once per
                // visit. A node passes only if its creator-name attribute holds exactly that
                // display name.
                NodeFilter filter = matchCreator ?
                        new CreatorFilter(project.getCurrentUser().getDisplayName()) : Filters.ACCEPT_ALL;
                // Qualified with GetAppDataCommand.this because the visitor's own private
                // getAppData has the same name and would otherwise hide the abstract one.
                return GetAppDataCommand.this.getAppData(getNodeAccessor().requests(project), filter);
            }
        };
    }

    protected abstract NodeCollection getAppData(RequestFactory requests, NodeFilter filter) throws CommandFailedException;

    private static class CreatorFilter implements NodeFilter
    {
        private final String name;

        public CreatorFilter(String name)
        {
            this.name = name;
        }

        public boolean accept(Node node) throws CommandFailedException
        {
            return name.equals(AppDataAttribute.CREATORNAME_ATTRIBUTE.get(node));
        }

        public Collection<PropertyKey> getKeys()
        {
            return AppDataConstants.PREFETCH_KEYS;
        }
    }
}
