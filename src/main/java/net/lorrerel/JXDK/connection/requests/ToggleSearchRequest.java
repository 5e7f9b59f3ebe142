package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class ToggleSearchRequest implements Request<ToggleSearchResponse> {
    /**
     * Defaults to false, meaning limited to admins and the node's owner until setPublic(true) is
     * called.
     */
    private boolean isPublic;

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Sets whether or not the search should be accessible to all users or only to admins
     * and the node's owner.
     *
     * @param isPublic True if the node is accessible to all users.
     * False if accessible only to admin and the node's owner.
     */
    public ToggleSearchRequest setPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }
}
