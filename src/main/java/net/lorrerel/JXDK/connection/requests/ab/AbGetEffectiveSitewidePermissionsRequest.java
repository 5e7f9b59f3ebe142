/*
 * Builds the sitewide permissions of the current user of the cached project. It parses the
 * project's effective-role property into a permission set, then adds ARCHIVE_RESTORE when the user
 * holds a write-level global role. A ProjectNode must already be cached in the factory before
 * execute runs.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.authorization.AbGlobalRoleResolver;
import net.lorrerel.JXDK.authorization.AbPermissionsConverter;
import net.lorrerel.JXDK.authorization.SitewidePermission;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetEffectiveSitewidePermissionsRequest;

public final class AbGetEffectiveSitewidePermissionsRequest
    extends GetEffectiveSitewidePermissionsRequest {

  private final AbRequestFactory requests;

  public AbGetEffectiveSitewidePermissionsRequest(AbRequestFactory requests) {
    this.requests = requests;
  }

  @Override
  public AbGetEffectiveSitewidePermissionsResponse execute() throws CommandFailedException {
    ProjectNode projectNode = requests.cached(ProjectNode.class);
    // A project without the effective-role property yields the default given here rather than
    // null.
    String roleString = projectNode.properties().getString(PropertyKey.EFFECTIVE_ROLE, "");
    Set<SitewidePermission> sitewidePermissions =
        AbPermissionsConverter.parseSitewidePermissions(roleString);

    // This check runs against the user object, not the parsed role string, so the archive grant
    // does not depend on the property.
    boolean hasGlobalWrite = AbGlobalRoleResolver.hasRole(
        projectNode.getCurrentUser(),
        Role.READ_WRITE,
        Role.READ_WRITE_DELETE,
        Role.ADMINISTRATOR);

    // a global write role also grants archive/restore
    if (hasGlobalWrite) {
      sitewidePermissions.add(SitewidePermission.ARCHIVE_RESTORE);
    }

    return new AbGetEffectiveSitewidePermissionsResponse(sitewidePermissions);
  }

}
