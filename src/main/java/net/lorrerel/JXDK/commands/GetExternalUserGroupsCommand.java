/*
 * Lists the names of external user groups known to a given authentication provider. create sets
 * the provider, and executeGetExternalUserGroups runs the visitor. On a project node, the visitor
 * fires an operation-started event, sends the provider's server string to the server command, and
 * collects every returned Group value. It fires the finished event in a finally block. The
 * provider must be set before execution, since visitProject reads it through getProvider.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;

public class GetExternalUserGroupsCommand extends AbstractCommand<List<String>>
{
    /**
     * Set only through setProvider, which rejects null.
     */
    private AuthenticationProvider provider;

    public static GetExternalUserGroupsCommand create(AuthenticationProvider provider)
    {
        CommandFactory factory = CommandFactory.getInstance();
        GetExternalUserGroupsCommand cmd = factory.createParam(GetExternalUserGroupsCommand.class);
        cmd.setProvider(provider);
        return cmd;
    }

    protected GetExternalUserGroupsCommand()
    {
    }

    public List<String> executeGetExternalUserGroups(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException
    {
        return execute(handler, node);
    }

    protected AbstractVisitorCommand<List<String>> internalCommand()
    {
        return new AbstractVisitorCommand<List<String>>()
        {
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                try
                {
                    /*
                     * Fire the operation started events.
                     */
                    try
                    {
                        // A veto of the started event is swallowed, so the query still runs.
                        super.getHandler().fireOperationEvent(null, getOperationId(), true, null, 3);
                    }
                    catch (OperationVetoException e)
                    {
                    }
                    ParamList inParams = new ParamList();
                    // The provider is passed as its server string under the UAP parameter.
                    inParams.set("UAP", getProvider().toServerString());
                    ParamList outParams =
                            node.runCommand(getHandler(), "CMS_UserManagement_GetExternalGroups", inParams);

                    final String groupKey = "Group";
                    // Group is a repeated output parameter; the count bounds the indexed reads
                    // below, and a count of zero gives an empty list.
                    int count = outParams.getCount(groupKey);
                    List<String> groups = new ArrayList<String>(count);

                    for (int i = 0; i < count; i++)
                    {
                        String groupName = outParams.getString(groupKey, i);
                        groups.add(groupName);
                    }

                    // A single entry equal to None, in any case, means no groups. For example, the
                    // list [none] becomes an empty list, while [None, Admins] keeps both entries.
                    if (groups.size() == 1 && "None".equalsIgnoreCase(groups.get(0)))
                    {
                        setResult(Collections.<String>emptyList());
                    }
                    else
                    {
                        // Wrapping the list keeps callers from changing the returned group names.
                        setResult(Collections.unmodifiableList(groups));
                    }
                }
                finally
                {
                    /*
                     * Fire the operation finished events.
                     */
                    try
                    {
                        // Because it runs in finally, the finished event also fires when the
                        // server command throws. Catching the veto here stops it from replacing
                        // that exception.
                        super.getHandler().fireOperationEvent(null, getOperationId(), false);
                    }
                    catch (OperationVetoException e)
                    {
                    }
                }
            }
        };
    }

    public void setProvider(AuthenticationProvider provider)
    {
        // A null provider is rejected here rather than later at execution time.
        if (provider == null)
        {
            throw new NullPointerException("provider");
        }
        this.provider = provider;
    }

    public AuthenticationProvider getProvider()
    {
        return provider;
    }
}
