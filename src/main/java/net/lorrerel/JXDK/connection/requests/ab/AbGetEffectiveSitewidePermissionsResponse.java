/*
 * Sitewide-permission response for this connection type; it adds nothing and passes the permission
 * set straight to its parent.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Set;

import net.lorrerel.JXDK.authorization.SitewidePermission;
import net.lorrerel.JXDK.connection.requests.GetEffectiveSitewidePermissionsResponse;

public class AbGetEffectiveSitewidePermissionsResponse extends GetEffectiveSitewidePermissionsResponse {

  public AbGetEffectiveSitewidePermissionsResponse(Set<SitewidePermission> sitewidePermissions) {
    super(sitewidePermissions);
  }

}
