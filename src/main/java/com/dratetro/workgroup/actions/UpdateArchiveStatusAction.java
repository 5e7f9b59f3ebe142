package com.dratetro.workgroup.actions;

import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A subclass of {@link UpdateStatusAction} that operates on archive
 * projects.
 */
public class UpdateArchiveStatusAction extends UpdateStatusAction {

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.actions.UpdateStatusAction#getNameLocalizationKey()
     */
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.UpdateArchiveStatusAction.Name"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.actions.UpdateStatusAction#getFilter()
     */
    protected NodeFilter getFilter() {
        // Narrows the inherited filter to archive projects; both filters must accept a node.
        return Filters.and(
            filter,
            new ArchiveProjectNodeFilter()
        );
    }
}
