/*
 * Holds a user name and a SortOrder for a request answered by CheckedOutResponse. Both start as
 * null and are set through chainable setters that return this.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.connection.Request;

public abstract class CheckedOutRequest implements Request<CheckedOutResponse> {

	private SortOrder sortOrder;
	private String user;

	public CheckedOutRequest user(String user) { this.user = user; return this; }
	public String user() { return user; }
	
	public CheckedOutRequest sortOrder(SortOrder sortOrder) { this.sortOrder = sortOrder; return this; }
	public SortOrder sortOrder() { return sortOrder; }
}
