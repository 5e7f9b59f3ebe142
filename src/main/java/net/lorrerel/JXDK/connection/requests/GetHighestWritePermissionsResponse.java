package net.lorrerel.JXDK.connection.requests;

import java.util.Set;

import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.connection.Response;

/**
 * Writing permissions available for logged user on server's data.
 * @see GetHighestWritePermissionsRequest
 *
 */
public class GetHighestWritePermissionsResponse implements Response {

    /**
     * @param writePermissions {@link #writePermissions()}
     */
    public GetHighestWritePermissionsResponse(Set<Permission> writePermissions) {
        // Stored without copying; the caller and this response share the same set.
        this.writePermissions = writePermissions;
    }

    /**
     * @return set of write permissions for logged user.
     */
    public Set<Permission> writePermissions() {
        return writePermissions;
    }

    // #####################################################
    // Implementation details (changes are not constrained)
    private Set<Permission> writePermissions;
    // #####################################################
}
