/*
 * Response carrying a list of LinkNode values; the constructor copies the given list and the
 * accessor hands out a read-only view of that copy.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.Response;

public class CreateMobLinksResponse implements Response {

    public CreateMobLinksResponse(List<LinkNode> linkNodes) {
        // Copying means later changes to the caller's list do not show here.
        this.linkNodes = new ArrayList<>(linkNodes);
    }

    public List<LinkNode> linkNodes() {
        return Collections.unmodifiableList(linkNodes);
    }

    private List<LinkNode> linkNodes;
}
