package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * Snapshot of a server or project lock as reported by the server. A null lock time means not
 * locked.
 */
@SuppressWarnings("boxing")
public class LockState
{
	private final Instant lockTime;

	private long timeout;

	private boolean lockedWithToken;

	private String comment;

	private String user;

	private boolean lockInProgress;

	private LockState(Instant lockTime)
	{
		this.lockTime = lockTime;
		setUser("");
		setComment("");
		setLockInProgress(false);
		setLockedWithToken(false);
		// -1 means no timeout, matching the value convertTimeout returns.
		setTimeout(-1);
	}

	public Instant getLockTime()
	{
		return lockTime;
	}

	/**
	 * @return -1 if there is no timeout for the lock or if the lock is not locked
	 */
	public long getTimeout()
	{
		return timeout;
	}

	private void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	private void setLockedWithToken(boolean lockedWithToken)
	{
		this.lockedWithToken = lockedWithToken;
	}

	public boolean isLockedWithToken()
	{
		return lockedWithToken;
	}

	public String getComment()
	{
		return comment;
	}

	/**
	 * Callers in this package may pass null here, because these setters do not check for it.
	 */
	void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getUser()
	{
		return user;
	}

	void setUser(String user)
	{
		this.user = user;
	}

	/**
	 * Returns <code>true</code> if the lock is or was locked, which is the case, if the server has got a lock start time. True does not necessarily mean
	 * that there is an active lock. If {@link #getLockTime()} + {@link #getTimeout()} is in the past the lock has timed out.
	 * 
	 * @return <code>true</code>, if there is a lock (or was a lock till it timed out), <code>false</code> otherwise.
	 */
	public boolean isLocked()
	{
		return getLockTime() != null;
	}

    /**
     * Returns <code>true</code> if the server is currently locking all projects in order to perform an operation.
     * 
     * @return <code>true</code>, if the server is currently locking projects, <code>false</code> otherwise
     */
    public boolean isLockInProgress()
    {
        return lockInProgress;
    }

    void setLockInProgress(boolean lockInProgress)
    {
        this.lockInProgress = lockInProgress;
    }

    // **************************************************
	// some static utility methods
    // **************************************************

	public static boolean containsServerLockState(ParamList paramList)
	{
		return paramList.containsKey("AdminLock");
	}

	public static LockState parseServerState(ParamList paramList) throws MalformedDataException
	{
		// Server lock fields are read even when AdminLock is 0. In that case the lock time is null
		// but user and comment may still be set.
		Instant startTime = convertStartTime(paramList.getLong("AdminLock"));
		LockState state = new LockState(startTime);
		state.setTimeout(convertTimeout(paramList.getLong("LockTimeout")));
		state.setUser(paramList.getString("LockUser"));
		state.setComment(paramList.getString("LockComment"));
		state.setLockedWithToken(paramList.getBoolean("TokenFlag"));
        state.setLockInProgress(paramList.getBoolean("TransientLockFlag"));
		return state;
	}

	public static LockState parseProjectState(ParamList paramList) throws MalformedDataException
	{
		Instant startTime = convertStartTime(paramList.getLong("Locktime"));
		LockState state = new LockState(startTime);

		// user, comment, timeout are only set if the project is locked
		if (state.isLocked())
		{
			state.setUser(paramList.getString("User"));
			state.setComment(paramList.getString("Comment"));
			state.setTimeout(convertTimeout(paramList.getLong("Timeout")));
		}

		return state;
	}

	private static Instant convertStartTime(long startTime)
	{
		// The server sends seconds. Values of zero or below mean no lock, for example 0 gives null
		// and 5 gives 5000 ms.
		return startTime <= 0 ? null : Instant.valueOf(startTime * 1000);
	}

	/**
     * Converts a timeout in minutes to a ms duration.
     * 
     * @param timeout in minutes
     * @return time in ms, or -1 if there is no timeout
     */
    private static long convertTimeout(long timeout)
	{
		// Minutes to ms, for example 2 gives 120000. Zero or a negative value gives -1.
		return timeout > 0 ? timeout * 60 * 1000 : -1;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper(this).appendProperties(this).toString();
	}

}
