/*
 * Extends the status pane information with a getter for the descriptor of the shown search result.
 */
package com.dratetro.workgroup.gui.search.inner;

import net.lorrerel.GUI.util.StatusPaneInfo;
import net.lorrerel.JXDK.collections.SearchResultDescriptor;

public interface SearchStatusPaneInfo extends StatusPaneInfo {

    SearchResultDescriptor getSearchResultDescriptor();
}
