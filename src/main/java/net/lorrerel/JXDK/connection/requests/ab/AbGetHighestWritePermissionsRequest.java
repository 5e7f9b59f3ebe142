/*
 * Looks up the write permissions held on the cached database node and returns them in the generic
 * response type, because this connection type needs no response subclass here.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetHighestWritePermissionsRequest;
import net.lorrerel.JXDK.connection.requests.GetHighestWritePermissionsResponse;

public final class AbGetHighestWritePermissionsRequest extends GetHighestWritePermissionsRequest {

  private final AbRequestFactory requests;

  public AbGetHighestWritePermissionsRequest(AbRequestFactory requests) {
    this.requests = requests;
  }

  @Override
  public GetHighestWritePermissionsResponse execute() throws CommandFailedException {
    // A DbNode must be cached in the factory beforehand; the permission computation itself is
    // delegated entirely.
    DbNode node = requests.cached(DbNode.class);

    Set<Permission> writePermissions = AbPermissionUtils.findHighestWritePermissions(node);

    return new GetHighestWritePermissionsResponse(writePermissions);
  }
}
