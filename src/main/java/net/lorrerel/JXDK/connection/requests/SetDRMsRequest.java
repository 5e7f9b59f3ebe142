/*
 * Holds the DRM list for a set-DRMs request, copying on write and exposing a read-only view on
 * read.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.connection.Request;

public abstract class SetDRMsRequest implements Request<SetDRMsResponse> {
    
    public SetDRMsRequest setDRMs(Collection<? extends DRM> drms) {
        // Copying into a List<DRM> accepts a collection of any DRM subtype.
        this.drms = new ArrayList<DRM>(drms);
        return this;
    }
    
    public List<DRM> getDRMs() {
        return Collections.unmodifiableList(drms);
    }
   
    private List<DRM> drms;
}
