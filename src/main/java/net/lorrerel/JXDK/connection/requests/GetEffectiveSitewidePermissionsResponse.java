/*
 * Holds the effective sitewide permissions; the set is neither copied nor wrapped, so whoever
 * passed it and every reader share one instance.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Set;

import net.lorrerel.JXDK.authorization.SitewidePermission;
import net.lorrerel.JXDK.connection.Response;

public class GetEffectiveSitewidePermissionsResponse implements Response {
    private Set<SitewidePermission> sitewidePermissions;

    public GetEffectiveSitewidePermissionsResponse(
            Set<SitewidePermission> sitewidePermissions) {
        this.sitewidePermissions = sitewidePermissions;
    }

    public Set<SitewidePermission> sitewidePermissions() {
        return sitewidePermissions;
    }
}
