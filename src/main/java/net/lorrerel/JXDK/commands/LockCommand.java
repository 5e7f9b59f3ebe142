/*
 * Locks either a whole server or one project on it, depending on whether a project node is set.
 * Instances come from create through CommandFactory; the caller sets the optional project,
 * comment, token and timeout, then calls executeLock. The visitor from internalCommand handles
 * server nodes. Without a project it sends _AdminLock and polls GetLockStateCommand until no lock
 * is reported in progress or the retry limit is reached. With a project it sends LockProject and
 * logs the project out. Timeouts are kept in milliseconds and converted to whole minutes before
 * sending.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.Configuration;

public class LockCommand extends AbstractCommand
{
	// values in ms
    private static final long LOCK_IN_PROGRESS_RETRY_DELAY = Configuration.getInstance().getLong("net.lorrerel.JXDK.ServerNode.lockInProgressDelay", 500);
    /**
     * Both values are read once at class load; with the defaults of 500 ms and 100000 retries, the
     * wait after a server lock can last up to 50,000,000 ms, about 13.9 hours.
     */
    private static final int LOCK_IN_PROGRESS_MAX_RETRIES = Configuration.getInstance()
                    .getInt("net.lorrerel.JXDK.ServerNode.lockInProgressMaxRetries", 100000);

	/**
	 * Null selects a server-wide lock; non-null selects a project lock.
	 */
	private ProjectNode projectNode;
	private long timeout;
	private String comment;
	private String token;

	public static LockCommand create()
	{
		return CommandFactory.getInstance().createParam(LockCommand.class);
	}

	/**
	 * Default timeout is -1; the setters keep comment and token non-null.
	 */
	protected LockCommand()
	{
		setTimeout(-1);
		setComment("");
		setToken("");
	}

	public void setProjectNode(ProjectNode projectNode)
	{
		this.projectNode = projectNode;
	}

	public ProjectNode getProjectNode()
	{
		return projectNode;
	}

	public void setComment(String comment)
	{
		if (comment == null)
		{
			throw new NullPointerException("comment");
		}
		this.comment = comment;
	}

	public String getComment()
	{
		return comment;
	}

	/**
     * Timeout for the lock [ms].
     * 
     * @param timeout lock timeout in ms. If this value is 0 the timeout is set as low as possible.
     */
    public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public void setToken(String token)
	{
		if (token == null)
		{
			throw new NullPointerException("token");
		}
		this.token = token;
	}

	public String getToken()
	{
		return token;
	}

	public void executeLock(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		execute(handler, node);
	}

	@Override
	protected AbstractVisitorCommand internalCommand()
	{
		return new AbstractVisitorCommand()
		{

			@Override
			public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException
			{
				// Read when the visitor runs, so the project must be set before executeLock.
				ProjectNode project = LockCommand.this.getProjectNode();
				if (project == null)
				{
					lockServer(node);

                    // Wait until lock is done
                    GetLockStateCommand getLockCommand = GetLockStateCommand.create();
                    // The state is polled once before the loop, so a lock that completes at once
                    // ends without any sleep or progress event.
                    LockState lockState = getLockCommand.executeGetLockState(getHandler(), node);
                    int retries = 0;
                    // When the retry limit is hit the loop simply ends, even if a lock is still
                    // reported in progress; no error is raised.
                    while (lockState.isLockInProgress() && retries < LOCK_IN_PROGRESS_MAX_RETRIES)
                    {
                        getHandler().fireOperationProgressEvent(node, "Lock", 1);
                        try
                        {
                            Thread.sleep(LOCK_IN_PROGRESS_RETRY_DELAY);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt during the sleep aborts the wait as an
                            // InterruptedCommandException.
                            throw new InterruptedCommandException(e);
                        }
                        getHandler().fireOperationProgressEvent(node, "Lock", 1);
                        lockState = getLockCommand.executeGetLockState(getHandler(), node);
                        retries++;
                    }
				}
				else
				{
					lockProject(project, node);
					// Logout runs only after LockProject returns; if that call throws, logout is
					// not reached.
					project.logout();
				}
			}

		};
	}

	private void lockServer(ServerNode node) throws CommandFailedException
	{
		ParamList inParams = new ParamList();
        UserAuthentification auth = node.getAuthentication();
		inParams.add("LockUser", auth.getUserName());
		inParams.add("LockToken", getToken());
		inParams.add("LockComment", getComment());
		inParams.add("LockTimeout", getServerInterfaceTimeout(getTimeout()));
		accessor().runCommand(node, "_AdminLock", inParams);
	}

	private void lockProject(ProjectNode project, ServerNode server) throws CommandFailedException
	{
		ParamList inParams = new ParamList();
        UserAuthentification auth = server.getAuthentication();
		inParams.add("Username", auth.getUserName());
		inParams.add("ProjectName", project.getName());
		inParams.add("Comment", getComment());
		// Spelled LockTimeOut here, unlike LockTimeout in lockServer; each name goes to its own
		// server command.
		inParams.add("LockTimeOut", getServerInterfaceTimeout(getTimeout()));
		accessor().runCommand(server, "LockProject", inParams);
	}

	/**
     * Converts a timeout in ms to the minutes expected by the server.
     * 
     * @param timeout in ms
     * @return timeout in minutes, never negative
     */
	static long getServerInterfaceTimeout(long timeout)
	{
		// special value of 0 means as low as possible (1 min for the server) - make sure that 0 is not passed to the server
		if (timeout == 0)
		{
			timeout = 1;
		}
		// Rounds up to whole minutes: 90000 ms gives ceil(1.5) = 2. A 0 is first turned into 1 ms
		// and gives 1. The default -1 gives ceil(-0.0000167) = -0.0, which casts and clamps to 0.
		return Math.max(0, (long) Math.ceil(timeout / 60000.0));
	}
}
