/*
 * Builds a referenced-assets result for the server node cached for this request factory, but only
 * when that node reports the emulated referenced-assets capability. Each requested node is reduced
 * to a pair of its own handle and its parent's handle. Those pairs, with the request's parent,
 * duplicate, type and existing-link options, configure a collection that the response then wraps.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.collections.AbReferencedAssetsNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.ReferencedAssetsRequest;
import net.lorrerel.JXDK.connection.requests.ReferencedAssetsResponse;
import net.lorrerel.common.Pair;

public class AbReferencedAssetsRequest extends ReferencedAssetsRequest {
    private static final Logger LOG = Logger.getLogger(AbReferencedAssetsRequest.class.getName());
    private AbRequestFactory requests;
    public AbReferencedAssetsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    public ReferencedAssetsResponse execute() throws CommandFailedException {
        LOG.log(Level.FINEST, "AbReferencedAssetsRequest executed");
        boolean serverEmulatesReferencedAssets = AbRequestUtilities.getNodeFromNodeCache(requests). hasCapability(CapabilityType. EMULATE_REFERENCED_ASSETS_CAPABLE);
        // The capability check runs before any node is read, so an unsupported server fails with
        // an unchecked exception rather than CommandFailedException.
        if (!serverEmulatesReferencedAssets) throw new IllegalArgumentException("Server does not implement this feature.");
        List<Pair<Handle, Handle>> complexMobs = new ArrayList<Pair<Handle, Handle>>(this.nodes().size());
        for (DbNode dbNode: this.nodes()) {
            // Each node's parent must itself be a DbNode; any other parent type fails the cast.
            complexMobs.add(Pair.valueOf(dbNode.getHandle(), ((DbNode)dbNode.getParent()).getHandle()));
        }
        AbReferencedAssetsNodeCollection nodeCollection = new AbReferencedAssetsNodeCollection(requests, this.parent(), complexMobs);
        nodeCollection.setSkipDuplicates(skipDuplicates());
        nodeCollection.setMobTypes(this.mobTypes());
        nodeCollection.setReturnExistingLinks(returnExistingLinks());
        return new AbReferencedAssetsResponse(nodeCollection);
    }

}
