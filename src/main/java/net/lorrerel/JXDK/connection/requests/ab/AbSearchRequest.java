/*
 * Builds a search over the cached node without running a server command itself. The request's
 * condition is turned into a regular expression using the cached node's environment. The result is
 * an AbSearchResultNodeCollection rooted at that node or at its project node, given the expression
 * and every search option of the request.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.collections.AbSearchResultNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SearchRequest;
import net.lorrerel.JXDK.connection.requests.SearchResponse;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.ToRegularExpressionVisitor;

public class AbSearchRequest extends SearchRequest
{
	private static Logger					LOG	= Logger.getLogger(AbSearchRequest.class.getName()); //$NON-NLS-1$
	
	private final AbRequestFactory	parent;
	
	public AbSearchRequest(final AbRequestFactory parent)
	{
		this.parent = parent;
	}
	
	@Override
	public SearchResponse execute()
			throws CommandFailedException
	{
		// The cached node is used for the regex conversion even when the root is later replaced by
		// its project node.
		DbNode searchRoot = AbRequestUtilities.getNodeFromNodeCache(parent);
		
		final String regularExpression = toRegularExpression(condition(), searchRoot);
		// When searching below is off, the search root becomes the project node of the cached
		// node.
		if (searchBelow() == false)
		{
			searchRoot = JXDKUtilities.getProjectNode(searchRoot);
		}
		
		LOG.finest(regularExpression);
		// The collection receives the root and expression here; the setters below copy the
		// remaining options before it is returned.
		final AbSearchResultNodeCollection result = new AbSearchResultNodeCollection(parent, searchRoot,
			regularExpression);
		result.setMatchForwarded(matchForwarded());
		result.setMatchInherited(matchInherited());
		result.setSearchHidden(searchHidden());
		result.setSearchVersions(searchVersions());
		result.setSortOrder(sortOrder());
		result.setRetrieveOneLinkOnly(retrieveOneLinkOnly());
		result.setNodePropertiesContext(nodePropertiesContext());
		result.setContextProperties(contextProperties());
		
		return new AbSearchResponse(result);
	}
	
	/**
	 * Converts a {@link Condition} object to a regular expression.
	 * 
	 * @param condition The Condition to convert.
	 * @param node The Node whose environment to use for the conversion of the condition.
	 * @return The regular expression.
	 * @throws CommandFailedException
	 * @throws NullPointerException If node is null.
	 */
	static String toRegularExpression(final Condition condition, final DbNode node)
			throws CommandFailedException
	{
		// Checked explicitly so a missing node fails with the message "node" before a visitor is
		// built.
		if (node == null)
		{
			throw new NullPointerException("node");
		}
		// The visitor appends into a fresh StringBuilder, and the value returned by accept is
		// turned into the final string.
		return condition.accept(
			new ToRegularExpressionVisitor(new StringBuilder(), node)).toString();
	}
}
