package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Import users from an {@link AuthenticationProvider}, excluding the given
 * groups.
 */
public class ImportUsersCommand extends AbstractCommand
{

    /**
     * The {@link AuthenticationProvider} for the user group.
     */
    private AuthenticationProvider provider;

    /**
     * Group names to be excluded.
     */
    private List excludedGroups;


    /**
     * Creates a new {@link ImportUsersCommand}.
     * 
     * @param provider
     *            The {@link AuthenticationProvider} to use. May not be
     *            <code>null</code>.
     * @return A new {@link ImportUsersCommand}.
     */
    public static ImportUsersCommand create(final AuthenticationProvider provider)
    {
        final CommandFactory factory = CommandFactory.getInstance();
        final ImportUsersCommand cmd = factory.createParam(ImportUsersCommand.class);
        cmd.setProvider(provider);
        return cmd;
    }


    /**
     * Creates a new {@link ImportUsersCommand}.
     */
    protected ImportUsersCommand()
    {
        // Starts with an empty exclusion list, so the exclude string sent to the server is empty
        // unless groups are set.
        setExcludedGroups(Collections.EMPTY_LIST);
    }


    /**
     * Import users from an authentication provider.
     * 
     * @param handler a ResponseHandler
     * @param node a Node
     * @throws CommandFailedException Thrown when the command fails.
     * @throws OperationVetoException Thrown when the operation is vetoed.
     *
     */
    public void executeImportUsers(final ResponseHandler handler, final Node node) throws CommandFailedException,
            OperationVetoException
    {
        execute(handler, node);
    }


    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
     */
    protected AbstractVisitorCommand internalCommand()
    {
        return new AbstractVisitorCommand()
        {
            /*
             * (non-Javadoc)
             * 
             * @see
             * net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitProject(net.lorrerel
             * .JXDK.ProjectNode)
             */
            public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                // The start event is fired with a value of 3. A veto is passed on to the
                // caller, so the import does not run after a listener objects.
                super.getHandler().fireOperationEvent(null, ImportUsersCommand.this.getOperationId(), true, null, 3);
                
                final ParamList inParams = new ParamList();
                // The provider must have been set; its server string identifies the source of the
                // users.
                inParams.set("UAP", getProvider().toServerString());
                inParams.set("Exclude", getExcludedGroupsString());
                // Runs synchronously on the project node, and server failures surface as
                // CommandFailedException.
                node.runCommand(getHandler(), "CMS_UserManagement_ImportUsers", inParams);
            }
        };
    }


    /**
     * Sets the {@link AuthenticationProvider} for the user group.
     * 
     * @param provider
     *            The {@link AuthenticationProvider}. Must not be
     *            <code>null</code>.
     */
    public void setProvider(final AuthenticationProvider provider)
    {
        if (provider == null) { throw new NullPointerException("provider"); }
        this.provider = provider;
    }


    /**
     * @return The {@link AuthenticationProvider}. May be <code>null</code>.
     */
    public AuthenticationProvider getProvider()
    {
        return this.provider;
    }


    /**
     * Sets the groups that should be excluded.
     * 
     * @param excludedGroups
     *            the groups that should be excluded. Must not be
     *            <code>null</code>.
     */
    public void setExcludedGroups(final Collection excludedGroups)
    {
        if (excludedGroups == null) { throw new NullPointerException("excludedGroups"); }
        // Defensive copy: later changes to the caller's collection do not affect this command.
        this.excludedGroups = new ArrayList(excludedGroups);
    }


    /**
     * @return A collection of groups that should be excluded. May be an empty
     *         collection but never <code>null</code>.
     */
    public List getExcludedGroups()
    {
        return Collections.unmodifiableList(this.excludedGroups);
    }


    /**
     * Creates a String representation for the excluded groups.
     * 
     * @return The String representation of the excluded groups.
     */
    private String getExcludedGroupsString()
    {
        // The names are joined with '|' and no escaping, so a group name containing '|' is split
        // on the server. Example: [a, b] becomes "a|b".
        final StringBuffer sb = new StringBuffer();
        for (final Iterator iter = getExcludedGroups().iterator(); iter.hasNext();)
        {
            if (sb.length() > 0)
            {
                sb.append('|');
            }
            sb.append(iter.next().toString());
        }
        return sb.toString();
    }
}
