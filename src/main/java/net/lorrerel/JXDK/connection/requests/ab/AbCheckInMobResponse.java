package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.requests.CheckInMobResponse;

/**
 * The Avid AB implementation of the check-in mob response.
 * 
 */
public class AbCheckInMobResponse extends CheckInMobResponse {
    /**
     * Constructor.
     * 
     * @param linkNodes the checked-in link nodes
     */
    protected AbCheckInMobResponse(List<LinkNode> linkNodes) {
        // linkNodes is null when the check-in was vetoed.
        super(linkNodes);
    }
}
