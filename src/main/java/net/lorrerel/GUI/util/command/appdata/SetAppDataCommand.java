/*
 * Stores an application-data entry for the current user in a project, either by updating that
 * user's existing entry with the same display name or by creating a new one. The subclass supplies
 * three steps: getAppData lists the candidates, updateAppDataNoEvents changes an existing node,
 * and createAppDataFireEvents makes a new node and fires its own events. The visitor chooses
 * between these steps and returns the node it created or updated. Call setDisplayName first,
 * because matching depends on it.
 */
package net.lorrerel.GUI.util.command.appdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public abstract class SetAppDataCommand extends AbstractCommand<Node>
{
    protected String displayName;
    protected boolean isPublic = false;
    /**
     * When true, the lookup is skipped and a new entry is always created, even if one with the
     * same display name already exists.
     */
    protected boolean forceCreate = false;

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    public void setForceCreate(boolean forceCreate)
    {
        this.forceCreate = forceCreate;
    }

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
                    setResult(setAppData(project));
                }
                finally
                {
                    // Fires the operation event in finally, so it also runs when creating or
                    // updating throws.
                    getHandler().fireOperationEvent(null, null, false);
                }
            }

            private Node setAppData(ProjectNode project) throws CommandFailedException
            {
                if (forceCreate) return createAppDataFireEvents(project);

                NodeCollection appData = getAppData(getNodeAccessor().requests(project),
                                                    Filters.ACCEPT_ALL);
                // Candidates must match both the display name set on the command and the current
                // user's display name as creator. An entry with the same name that belongs to
                // another user is therefore never updated.
                List<Node> existing = selectAppData(appData, displayName, project.getCurrentUser().getDisplayName());

                // When several entries match, only the first one the generator returned is
                // updated. An empty list leads to creation instead.
                return !existing.isEmpty()
                        ? updateAppDataFireEvents(existing.get(0))
                        : createAppDataFireEvents(project);
            }

            private Node createAppDataFireEvents(ProjectNode project) throws CommandFailedException
            {
                Node appData = SetAppDataCommand.this.createAppDataFireEvents(getNodeAccessor().requests(project));
                return appData;
            }

            private Node updateAppDataFireEvents(Node appData) throws CommandFailedException
            {
                // The update step fires no events, so the node-updated event is fired here, after
                // the change, for the updated node.
                updateAppDataNoEvents(appData, getNodeAccessor().requests((DbNode) appData));
                NodeEventModel.getInstance().fireNodeUpdatedEvent(appData, 15);
                return appData;
            }
        };
    }

    protected abstract Node createAppDataFireEvents(RequestFactory requests) throws CommandFailedException;
    
    protected abstract void updateAppDataNoEvents(Node appData, RequestFactory requests) throws CommandFailedException;

    protected abstract NodeCollection getAppData(RequestFactory requests, NodeFilter filter) throws CommandFailedException;

    /**
     * Walks every node the filter accepts and copies it into a new list, which may be empty.
     * Because the method is protected, a subclass may override it to change how existing entries
     * are found.
     */
    protected List<Node> selectAppData(NodeCollection appData, String displayName, String creatorName)
            throws CommandFailedException
    {
        final List<Node> selected = new ArrayList<Node>();
        NodeGenerator generator = appData.select(new DisplayNameCreatorFilter(displayName, creatorName));
        try
        {
            generator.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Node>()
            {
                public Node execute(ResponseHandler handler, Node node)
                        throws CommandFailedException, OperationVetoException
                {
                    selected.add(node);
                    return node;
                }
            });
        }
        catch (OperationVetoException e)
        {
            // The callback never raises a veto, so a veto arriving here is treated as impossible
            // and becomes an AssertionError.
            throw new AssertionError(e);
        }
        return selected;
    }

    private static class DisplayNameCreatorFilter implements NodeFilter
    {
        private final String displayName;
        private final String creatorName;

        public DisplayNameCreatorFilter(String displayName, String creatorName)
        {
            this.displayName = displayName;
            this.creatorName = creatorName;
        }

        public boolean accept(Node node) throws CommandFailedException
        {
            // Both attributes must equal the given values. For display name "Main" and creator
            // "user A", an entry named "Main" created by "user B" is rejected.
            boolean sameDisplayName = AppDataAttribute.DISPLAY_NAME_ATTRIBUTE.get(node).equals(displayName);
            boolean sameUser = AppDataAttribute.CREATORNAME_ATTRIBUTE.get(node).equals(creatorName);
            return sameDisplayName && sameUser;
        }

        public Collection<PropertyKey> getKeys()
        {
            return AppDataConstants.PREFETCH_KEYS;
        }
    }
}
