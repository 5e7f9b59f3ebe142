/*
 * Looks up the application-data nodes of a project whose name and public flag equal the values set
 * on the command, and returns them as a list. A subclass supplies the source collection through
 * getAppData. The visitor fetches that collection unfiltered, narrows it with NameStateFilter and
 * copies each accepted node into the result. Call setName and setPublic before the command runs,
 * because the filter is built from both fields when the project is visited.
 */
package net.lorrerel.GUI.util.command.appdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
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
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public abstract class FindAppDataCommand extends AbstractCommand<List<Node>>
{
    private String name;
    /**
     * Defaults to true, so without a call to setPublic only public entries are matched.
     */
    private boolean isPublic = true;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    @Override
    protected AbstractVisitorCommand<List<Node>> internalCommand()
    {
        return new AbstractVisitorCommand<List<Node>>()
        {
            @Override
            public void visitProject(ProjectNode project) throws CommandFailedException, OperationVetoException
            {
                try
                {
                    setResult(findDataNodes(project));
                }
                finally
                {
                    // Runs in finally, so the operation event fires both after a result is set and
                    // after a failure or veto.
                    getHandler().fireOperationEvent(null, null, false);
                }
            }

            private List<Node> findDataNodes(ProjectNode project) throws CommandFailedException
            {
                // The collection is requested with ACCEPT_ALL. The name and state test is applied
                // afterwards by select, so the subclass needs no knowledge of it.
                NodeCollection appData = getAppData(getNodeAccessor().requests(project),
                        Filters.ACCEPT_ALL);
                final List<Node> selected = new ArrayList<Node>();
                NodeGenerator generator = appData.select(new NameStateFilter(name, isPublic));
                try
                {
                    // The callback only records each node and never throws a veto, so a veto
                    // reaching the catch below is turned into an AssertionError instead of being
                    // declared.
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
                    throw new AssertionError(e);
                }
                return selected;
            }
        };
    }

    private static class NameStateFilter implements NodeFilter
    {
        private final String name;
        private final boolean isPublic;

        public NameStateFilter(String name, boolean isPublic)
        {
            this.name = name;
            this.isPublic = isPublic;
        }

        public boolean accept(Node node) throws CommandFailedException
        {
            // A node passes only when both tests hold. For example, with name "layout" and
            // isPublic true, a private entry named "layout" is rejected.
            boolean sameName = AppDataAttribute.NAME_ATTRIBUTE.get(node).equals(name);
            boolean sameState = AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.get(node) == isPublic;
            return sameState && sameName;
        }

        public Collection<PropertyKey> getKeys()
        {
            return AppDataConstants.PREFETCH_KEYS;
        }
    }

    protected abstract NodeCollection getAppData(RequestFactory requests, NodeFilter filter) throws CommandFailedException;
}
