/*
 * Receives the outcome of one view load: success, canceled or failed.
 */
package com.dratetro.workgroup.gui.search.inner;

public interface SearchViewLoaderCallback {
	void success(SearchViewLoaderResult result);

	void canceled();

	void failed(Exception e);
}
