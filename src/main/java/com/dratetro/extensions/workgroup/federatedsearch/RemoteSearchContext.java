package com.dratetro.extensions.workgroup.federatedsearch;

import net.lorrerel.JXDK.Node;

/**
 * The context for a remote search process.
 */
public class RemoteSearchContext {

    /**
     * These "" defaults are always replaced by the constructor, so the nickname and server name
     * may still be null.
     */
    private String nickName = "";
    private String serverName = "";
    private String expression = "";
    private final Node searchRoot;

    /**
     * Creates an instance of RemoteSearchContext.
     *
     * @param serverName       The server to search.
     * @param nickName         Nickname of user use in server search.
     * @param searchExpression The search expression.
     * @param searchRoot       The search context node (e.g. engine or workgroup node).
     */
    public RemoteSearchContext(String serverName, String nickName, String searchExpression,
                               Node searchRoot) {
        // Only the expression and the root are required; the server name and nickname may be null.
        if (searchExpression == null) {
            throw new NullPointerException("searchExpression");
        }
        if (searchRoot == null) {
            throw new NullPointerException("searchRoot");
        }
        this.nickName = nickName;
        this.serverName = serverName;
        this.expression = searchExpression;
        this.searchRoot = searchRoot;
    }

    /**
     * Returns the node to search.
     *
     * @return The search root.
     */
    public Node getSearchRoot() {
        return searchRoot;
    }

    /**
     * Returns the server which is the target of the search.
     *
     * @return The server name of the search target.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Returns the specific nickname on which behalf the search is done.
     *
     * @return The user's nickname.
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the current search expression within XML format.
     *
     * @return The search expression as XML <code>String</code>.
     */
    public String getSearchExpression() {
        // Never null, because the constructor rejects a null expression.
        return expression;
    }
}
