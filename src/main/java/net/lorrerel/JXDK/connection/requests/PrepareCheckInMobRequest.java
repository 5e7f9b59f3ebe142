package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.connection.Request;

/**
 * the request to prepare checking in a node
 * requests what node are missing within the server database
 */
public abstract class PrepareCheckInMobRequest implements Request<PrepareCheckInMobResponse> {


    /**
     * the mob IDs to use
     */
    private Collection<String> mobIDs;


    /**
     * get the mob ids
     * @return the mob ids
     */
    public Collection<String> mobIDs() {
        // Throws NullPointerException when mobIDs(Collection) was never set, because the field
        // starts null.
        return Collections.unmodifiableCollection(mobIDs);
    }


    /**
     * set the mob IDs
     * @param mobIDs set the mob IDs
     * @return this request for call jamming
     */
    public PrepareCheckInMobRequest mobIDs(Collection<String> mobIDs) {
        // Copies into an ArrayList, which keeps order and duplicates and separates the request
        // from the caller's collection.
        this.mobIDs = new ArrayList<>(mobIDs);
        return this;
    }
}
