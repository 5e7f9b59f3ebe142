/*
 * Node collection from a search whose descriptor arrives later through a Future.
 */
package net.lorrerel.JXDK.collections;

import java.util.concurrent.Future;

public interface SearchResultNodeCollection extends NodeCollection {
    Future<SearchResultDescriptor> getSearchResultDescriptorFuture();
}
