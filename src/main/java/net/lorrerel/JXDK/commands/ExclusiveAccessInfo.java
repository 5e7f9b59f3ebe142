package net.lorrerel.JXDK.commands;

/**
 * Contains information about exclusive file locking.
 */
public class ExclusiveAccessInfo {
	/**
	 * Plain value holder; fields are stored as given, with no null checks.
	 */
	private String hosts;
	private int timeout;
	private String userName;
	private String comment;
	private boolean owner;
	
	public ExclusiveAccessInfo( String hosts, int timeout, boolean owner, String userName, String comment ) {
		this.hosts = hosts;
		this.timeout = timeout;
		this.owner = owner;
		this.userName = userName;
		this.comment = comment;
	}

	/**
	 * Returns the hosts that are allowed to exclusively check out the file.
	 */
	public String getHosts() {
		return hosts;
	}

	/**
	 * Returns the username of the exclusive user.
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Returns information about the exclusive locking timeout.
	 */
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Returns if this user or somebody else has the exclusive access.
	 */
	public boolean isOwner() {
		return owner;
	}

	/**
	 * Returns the comment for the locking explaining for example why
	 * the file is locked.
	 */
	public String getComment() {
		return comment;
	}
	
	@Override
	public String toString() {
		// The initial capacity is only a sizing hint; longer content still fits.
		StringBuilder sb = new StringBuilder( 512 );
		sb.append( "[" );
			sb.append( "hosts=" ).append( getHosts() ).append( ", " );
			sb.append( "timeout=" ).append( getTimeout() ).append( ", " );
			sb.append( "owner=" ).append( owner).append(", ");
			sb.append( "userName=" ).append( getUserName() ).append( ", " );
			sb.append( "comment=" ).append( getComment() );
		sb.append( "]" );
		return sb.toString();
	}

}
