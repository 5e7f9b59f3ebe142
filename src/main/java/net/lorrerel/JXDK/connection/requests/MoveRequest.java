package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FolderNode;

/**
 * the movement request
 */
public abstract class MoveRequest implements FileWorkflowRequest<MoveResponse> {


    /**
     * the new parent to use
     */
    private FolderNode newParent;


    /**
     * the administrator override
     */
    private boolean administratorOverride;


    /**
     * if active reservations shall be copied
     */
    private boolean copyActiveReservations = false;

    /**
     * get the administrator override
     * @return the administrator override
     */
    public boolean administratorOverride() {
        // Defaults to false.
        return administratorOverride;
    }


    /**
     * set the administrator override
     * @param administratorOverride if the administrator override shall be used
     * @return this request for call jamming
     */
    public MoveRequest administratorOverride(boolean administratorOverride) {
        // Overwrites the flag and returns this request for chaining.
        this.administratorOverride = administratorOverride;
        return this;
    }


    /**
     * get if active reservations shall be copied
     * @return true if active reservations shall be copied
     */
    public boolean copyActiveReservations() {
        // Explicitly false by default.
        return copyActiveReservations;
    }


    /**
     * if active reservations shall be copied
     * @param copyActiveReservations true if active reservations shall be copied
     * @return this request for call jamming
     */
    public MoveRequest copyActiveReservations(boolean copyActiveReservations) {
        // Overwrites the flag and returns this request for chaining.
        this.copyActiveReservations = copyActiveReservations;
        return this;
    }


    /**
     * get the new parent
     * @return the new parent
     */
    public FolderNode newParent() {
        // Null until newParent(FolderNode) is called.
        return newParent;
    }


    /**
     * set the new parent to use
     * @param newParent the new parent to use
     * @return this request for call jamming
     */
    public MoveRequest newParent(FolderNode newParent) {
        // Null is accepted, and the setter returns this request for chaining.
        this.newParent = newParent;
        return this;
    }
}
