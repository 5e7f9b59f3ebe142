/*
 * Response holding the mob IDs reported as updated, copied into a HashSet at construction.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.HashSet;

import net.lorrerel.JXDK.connection.Response;

public abstract class UpdateClipStatusResponse implements Response {

    private final Collection<String> updatedMobIds;

    public UpdateClipStatusResponse(Collection<String> updatedMobIds) {
        // Copying drops duplicates and detaches the set from the caller's collection; a null
        // argument throws NullPointerException.
        this.updatedMobIds = new HashSet<>(updatedMobIds);
    }

    /**
     * The "mob-id" fields. Only successfully updated mob-ids are included.
     */
    public Collection<String> updatedMobIds() {
        return updatedMobIds;
    }
}
