package net.lorrerel.GUI.util.command;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.UnreferencedMediaRequest;
import net.lorrerel.JXDK.connection.requests.UnreferencedMediaResponse;
import net.lorrerel.common.Instant;

/**
 * This command finds all unreferenced media matching the given criteria.
 */
public class FindMediaCommand extends AbstractCommand<FindMediaCommand.Result>
{
    /**
     * The enumeration of framework supported modes of orphaned file discovery.
     * @see net.lorrerel.JXDK.connection.requests.UnreferencedMediaRequest#usernames(java.util.Collection)
     */
    public enum Mode
    {
        /** Finds all currently orphaned files */
        Orphaned,
        /** Finds all currently unchecked-in orphaned files */
        UncheckedIn,
        /** Finds all orphaned files */
        Orphaned_And_UncheckedIn,
        /** Finds all orphaned files in the given user pool */
        InUsers
    }

    /**
     * Holds one response's media nodes together with the workspace and user names it reported; the
     * lists are stored as given.
     */
    public static class Result
    {
        private final List<? extends MediaNode> nodes;
        private final List<String> workspaces;
        private final List<String> users;

        public Result(List<? extends MediaNode> nodes,
                      List<String> workspaces,
                      List<String> users)
        {
            this.nodes = nodes;
            this.workspaces = workspaces;
            this.users = users;
        }

        public List<? extends MediaNode> nodes()
        {
            return nodes;
        }

        public List<String> workspaces()
        {
            return workspaces;
        }

        public List<String> users()
        {
            return users;
        }
    }

    // The search mode
    private Mode mode = Mode.InUsers;

    // The maximum number of results to return
    private Integer maxResults;

    // Include only files created before this moment
    private Instant beforeTime;

    // Include only files created after this moment
    private Instant afterTime;

    // Include only files from these specific workspaces
    private Collection<String> workspaces;

    // Include files from these users
    private Collection<String> usernames;

    public void setMaxResults(Integer maxResults)
    {
        this.maxResults = maxResults;
    }

    public void setBeforeTime(Instant beforeTime)
    {
        this.beforeTime = beforeTime;
    }

    public void setAfterTime(Instant afterTime)
    {
        this.afterTime = afterTime;
    }

    public void setWorkspaces(Collection<String> workspaces)
    {
        this.workspaces = workspaces;
    }

    public void setUsernames(Collection<String> usernames)
    {
        this.usernames = usernames;
    }

    public void setMode(Mode mode)
    {
        this.mode = mode;
    }

    /**
     * Creates a command in InUsers mode with empty user and workspace filters.
     * @return the configured command
     */
    public static FindMediaCommand createGetWorkspacesAndUsers()
    {
        FindMediaCommand cmd = CommandFactory.getInstance().createParam(FindMediaCommand.class);
        // Empty filters with InUsers mode send an empty user set, so the response is used for its
        // workspace and user lists.
        cmd.setUsernames(Collections.<String>emptySet());
        cmd.setWorkspaces(Collections.<String>emptySet());
        cmd.setMode(Mode.InUsers);
        return cmd;
    }

    /**
     * Creates a FindMediaCommand to find media based on the parameters set on it.
     * @see #setMode
     * @see #setWorkspaces
     * @see #setUsernames
     * @see #setMaxResults
     * @see #setBeforeTime
     * @see #setAfterTime
     * @return the unconfigured command
     */
    public static FindMediaCommand create()
    {
        return CommandFactory.getInstance().createParam(FindMediaCommand.class);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand()
    {
        return new AbstractVisitorCommand<Result>()
        {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException
            {
                UnreferencedMediaRequest request = getNodeAccessor().requests(node).unreferencedMedia();
                // Unset filters are passed through as null; maxResults is an Integer so that null
                // can mean no limit was set.
                request.maxResults(maxResults).beforeTime(beforeTime).afterTime(afterTime).workspaces(workspaces);
                configureUsernames(request, usernames, mode);
                UnreferencedMediaResponse response = request.execute();
                // The response also reports the workspaces and usernames it found, which is what
                // createGetWorkspacesAndUsers relies on.
                setResult(new Result(response.media(), response.workspaces(), response.usernames()));
            }

            private void configureUsernames(UnreferencedMediaRequest request, Collection<String> usernames, Mode mode)
            {
                switch (mode)
                {
                    case Orphaned:
                        // A set holding only null is how Orphaned is told apart from UncheckedIn's
                        // empty set; both reach the same usernames call.
                        request.usernames(Collections.singleton((String) null));
                        break;
                    case UncheckedIn:
                        request.usernames(Collections.<String>emptySet());
                        break;
                    case Orphaned_And_UncheckedIn:
                        // Orphaned_And_UncheckedIn passes null rather than an empty set: empty
                        // selects UncheckedIn and a singleton null selects Orphaned, so these
                        // three usernames values are distinct request modes.
                        request.usernames(null);
                        break;
                    case InUsers:
                        // Only InUsers reads the usernames field; the other modes ignore whatever
                        // was set and send a fixed value.
                        if (usernames == null)
                            throw new AssertionError("usernames can not be null in mode "+mode);
                        request.usernames(usernames);
                        break;
                    default:
                        // Reached only if a constant is added to Mode without a case here.
                        throw new AssertionError(mode);
                }
            }
        };
    }
}
