package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.SortOrder;

/**
 * Baseclass for find commands implementing common things.
 */
public abstract class FindItemsCommand extends AbstractCommand<NodeCollection> {
    /**
     * Marker value resolved to the logged-in user by subclasses, not a real user name.
     */
    public static final String CURRENT_USER = "NxN:current-user";
    /**
     * Matches every user; subclasses send it as no user filter.
     */
    public static final String ANY_USER = "*";

    /**
     * Empty until set; FindCheckedOutItemsCommand always sets it in create().
     */
    private String userName = "";
    private SortOrder sortOrder = SortOrder.NO_ORDER;

    protected FindItemsCommand() {
    }

    /**
     * Sets the user to search for.
     * @throws NullPointerException
     *             if <code>userName</code> is <code>null</code>
     */
    public void setUserName( String userName ) {
        if ( userName == null )
            throw new NullPointerException( "userName" );
        this.userName = userName;
    }

    /**
     * Returns the user name of the searched user.
     * @see #setUserName(java.lang.String)
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the sort order for the result. The default is no particular sort
     * order.
     *
     * @throws NullPointerException
     *             if <code>sortOrder</code> is <code>null</code>
     */
    public void setSortOrder( SortOrder sortOrder ) {
        if ( sortOrder == null )
            throw new NullPointerException( "sortOrder" );
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the sort order for the result.
     * @see #setSortOrder(net.lorrerel.JXDK.collections.SortOrder)
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
