/*
 * Decides whether the current user is an administrator by checking sources in a fixed order. If a
 * local node is given, its effective role decides. Otherwise the answer is false when no project
 * node is cached. On servers without per-object authorization, the project's UM_Role property
 * decides. In all other cases the global role of the project's current user decides, and false is
 * returned if there is no current user.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.authorization.AbGlobalRoleResolver;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.requests.IsCurrentUserAdminRequest;

public class AbIsCurrentUserAdminRequest extends IsCurrentUserAdminRequest {
    private final AbRequestFactory requests;
    /**
     * Read from the project node only on servers lacking per-object authorization.
     */
    private static final net.lorrerel.JXDK.PropertyKey UM_ROLE = net.lorrerel.JXDK.PropertyKey.get("UM_Role");

    public AbIsCurrentUserAdminRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public AbIsCurrentUserAdminResponse execute() throws CommandFailedException {
        net.lorrerel.JXDK.ProjectNode projectNode = requests.cached(net.lorrerel.JXDK.ProjectNode.class);
        Node localNode = localNode(); // a given node decides by its own effective role
        if (localNode != null) {
            // A missing effective role is read as the empty string and passed to the converter,
            // and the cached project node plays no part in this branch.
            String roleString = localNode.properties().getString(net.lorrerel.JXDK.PropertyKey.EFFECTIVE_ROLE, "");
            boolean isAdmin = net.lorrerel.JXDK.authorization.AbPermissionsConverter.isAdministrator(roleString);
            return new net.lorrerel.JXDK.connection.requests.ab.AbIsCurrentUserAdminResponse(isAdmin);
        }
        // With no cached project node the answer is false, not an error.
        if (projectNode == null) {
            return new AbIsCurrentUserAdminResponse(false);
        }
        if (!projectNode.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.PER_OBJECT_AUTHORIZATION_CAPABLE)) {
            String role = projectNode.properties().getString(UM_ROLE, null);
            // The comparison ignores case, so "administrator" counts; a missing property gives
            // false.
            boolean isAdmin = (role != null && "Administrator".equalsIgnoreCase(role));
            return new AbIsCurrentUserAdminResponse(isAdmin);
        }
        UserNode userNode = projectNode.getCurrentUser();
        // A project without a current user yields false rather than an error.
        if (userNode == null) {
            return new AbIsCurrentUserAdminResponse(false);
        } else {
            boolean isAdmin = AbGlobalRoleResolver.hasRole(userNode, net.lorrerel.JXDK.Role.ADMINISTRATOR);
            return new AbIsCurrentUserAdminResponse(isAdmin);
        }
    }
}
