/*
 * Collects saved search nodes from the project's SavedSearches application data. A node is kept
 * only when its mime type is one of the two saved-search types and it also passes the caller's
 * filter. Matching nodes are fetched with the shared prefetch property keys.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetSearchesRequest;
import net.lorrerel.JXDK.connection.requests.GetSearchesResponse;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

public class AbGetSearchesRequest extends GetSearchesRequest
{
    private AbRequestFactory requests;

    public AbGetSearchesRequest(final AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetSearchesResponse execute() throws CommandFailedException
    {
        // The project is taken from the factory's cache by type.
        final ProjectNode project = requests.cached(ProjectNode.class);
        MimeTypeNodeFilter mimeTypeFilter = new MimeTypeNodeFilter();
        mimeTypeFilter.accept(InterplayMimeType.SAVED_SEARCH);
        // Both the current and the legacy saved-search types are accepted, so searches stored
        // under the legacy type are still listed.
        mimeTypeFilter.accept(InterplayMimeType.SAVED_SEARCH_LEGACY);
        // A node must pass both the mime type check and the filter configured on the base request.
        final NodeFilter filter = Filters.and(mimeTypeFilter, filter());
        final NodeCollection searches = AbAppDataUtil.getDataNodes(project, "SavedSearches", filter, AppDataConstants.PREFETCH_KEYS);
        return new AbGetSearchesResponse(searches);
    }
}
