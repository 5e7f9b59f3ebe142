package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Request;

/**
 * the request for mob formats
 */
public abstract class MobFormatsRequest implements Request<MobFormatsResponse> {


    /**
     * the nodes to request for
     */
    private List<DbNode> nodes;


    /**
     * if offline files shall be accepted
     */
    private boolean acceptOfflineFiles;


    /**
     * get the nodes to request for
     * @return nodes to request for
     */
    public List<DbNode> nodes() {
        // Throws NullPointerException when nodes(List) was never called, because the field starts
        // null.
        return Collections.unmodifiableList(nodes);
    }


    /**
     * set the nodes to request for
     * @param nodes the nodes to use for the request
     * @return this request for call jamming
     */
    public MobFormatsRequest nodes(List<DbNode> nodes) {
        // Copies the list so later changes by the caller do not affect the request; a null
        // argument throws here.
        this.nodes = new ArrayList<>(nodes);
        return this;
    }


    /**
     * get if offline files shall be accepted
     * @return true if offline files shall be accepted
     */
    public boolean acceptOfflineFiles() {
        // Defaults to false.
        return acceptOfflineFiles;
    }


    /**
     * set if offline files shall be accepted
     * @param acceptOfflineFiles true if offline files shall be accepted
     * @return this request for call jamming
     */
    public MobFormatsRequest acceptOfflineFiles(boolean acceptOfflineFiles) {
        // Overwrites the flag and returns this request for chaining.
        this.acceptOfflineFiles = acceptOfflineFiles;
        return this;
    }


}
