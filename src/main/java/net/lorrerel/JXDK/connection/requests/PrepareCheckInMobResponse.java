package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.connection.Response;

/**
 * the response for the PrepareCheckInMobRequest
 */
public class PrepareCheckInMobResponse implements Response {


    /**
     * the missing mobs
     */
    private final Collection<String> missingMobs;


    /**
     * the missing links
     */
    private final Collection<String> missingLinks;


    /**
     * the missing SPAAF mob IDs
     */
    private final Collection<String> missingSPAAF;


    /**
     * constructor to set the missing IDs
     * @param missingMobs the missing mob IDs
     * @param missingLinks the missing links
     * @param missingSPAAF the missing SPAAF
     */
    public PrepareCheckInMobResponse(Collection<String> missingMobs, Collection<String> missingLinks, Collection<String> missingSPAAF) {
        // All three collections must be non-null, so the accessors never return null; empty
        // collections are allowed.
        if (missingMobs == null) {
            throw new IllegalArgumentException("missingMobs");
        }
        if(missingLinks == null) {
            throw new IllegalArgumentException("missingLinks");
        }
        if(missingSPAAF == null) {
            throw new IllegalArgumentException("missingSPAAF");
        }
        // Defensive copies keep the response unaffected by later changes to the arguments.
        this.missingMobs = new ArrayList<>(missingMobs);
        this.missingLinks = new ArrayList<>(missingLinks);
        this.missingSPAAF = new ArrayList<>(missingSPAAF);
    }


    /**
     * get the missing mobs
     * @return the missing mobs
     */
    public Collection<String> missingMobs() {
        // A read-only view of the copy.
        return Collections.unmodifiableCollection(missingMobs);
    }

    /**
     * get the missing links
     * @return the missing links
     */
    public Collection<String> missingLinks() { return Collections.unmodifiableCollection(missingLinks); }


    /**
     * get the missing SPAAF
     * @return the missing SPAAF
     */
    public Collection<String> missingSPAAF() { return Collections.unmodifiableCollection(missingSPAAF); }
}
