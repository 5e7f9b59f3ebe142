package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.connection.Request;

/**
 * A request to find a node that can be modified.
 */
public abstract class FindModifiableNodeRequest implements Request<FindModifiableNodeResponse> {
    /**
     * Null until set; nothing in this class supplies a default checker.
     */
    private PermissionChecker permissionChecker;

    /**
     * Defaults to true, so a caller must opt out explicitly to tolerate a missing node.
     */
    private boolean throwIfNotFound = true;

    /**
     * Sets default permission checker used when searching for nodes.
     *
     * @param permissionChecker
     *            default permission checker
     */
    public FindModifiableNodeRequest permissionChecker(PermissionChecker permissionChecker) {
        // Setters return this so calls can be chained; the same pattern is used across these
        // requests.
        this.permissionChecker = permissionChecker;
        return this;
    }

    /**
     * @return current default permission checker
     * @see #permissionChecker(PermissionChecker)
     */
    public PermissionChecker permissionChecker() {
        return permissionChecker;
    }

    /**
     * @param throwIfNotFound
     *            True if we should throw an exception if no modifiable node was
     *            found. (default value)
     */
    public FindModifiableNodeRequest throwIfNotFound(boolean throwIfNotFound) {
        this.throwIfNotFound = throwIfNotFound;
        return this;
    }

    /**
     * Reports the flag set by throwIfNotFound(boolean), true unless changed.
     */
    public boolean throwIfNotFound() {
        return throwIfNotFound;
    }
}
