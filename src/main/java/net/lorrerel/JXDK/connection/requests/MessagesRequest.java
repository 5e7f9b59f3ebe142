package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.connection.Request;

/**
 * the request object for messages
 */
public abstract class MessagesRequest implements Request<MessagesResponse> {


    /**
     * if only the inbox should be checked
     */
    private boolean inbox;


    /**
     * if only unviewed messages should be returned
     */
    private boolean excludeViewed;


    /**
     * the guid to filter for
     */
    private ProjectGUID guid;


    /**
     * set if only the inbox should be looked at
     * @param inbox the boolean to set
     * @return the current request object
     */
    public MessagesRequest inbox(boolean inbox) {
        // Defaults to false when never set, so all folders are looked at.
        this.inbox = inbox;
        return this;
    }

    /**
     * get if only the inbox should be checked
     * @return true if only the inbox should be checked
     */
    public boolean inbox() {
        // Reads the flag set through inbox(boolean), false by default.
        return inbox;
    }



    /**
     * set that only unviewed message should be returned
     * @param excludeViewed if only unviewed messages should be returned
     * @return this request for call jamming
     */
    public MessagesRequest excludeViewed(boolean excludeViewed) {
        // Defaults to false, so viewed messages are included unless this is set.
        this.excludeViewed = excludeViewed;
        return this;
    }


    /**
     * get if only unviewed messages should be returned
     * @return true if only unviewed messages should be returned
     */
    public boolean excludeViewed() {
        // Reads the flag set through excludeViewed(boolean).
        return excludeViewed;
    }

    /**
     * set the guid to filter for
     * @param guid the guid to filter for
     * @return this request for call jamming
     */
    public MessagesRequest guid(ProjectGUID guid) {
        // Null is accepted and is also the default, which leaves the guid filter unset.
        this.guid = guid;
        return this;
    }


    /**
     * get the guid filter
     * @return the guid filter
     */
    public ProjectGUID guid() {
        // Null when no guid filter was set.
        return guid;
    }

}
