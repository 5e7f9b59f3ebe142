/*
 * Returns a mob associations collection when the node from the factory's node cache reports the
 * emulate-referenced-assets capability. The request's realLinksOnly flag is passed on to the
 * collection.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.AbAssociationsNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.requests.MobAssociationsRequest;
import net.lorrerel.JXDK.connection.requests.MobAssociationsResponse;

public class AbMobAssociationsRequest extends MobAssociationsRequest {
    private static final Logger LOG = Logger.getLogger(AbMobAssociationsRequest.class.getName());

    private AbRequestFactory requests;

    public AbMobAssociationsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public MobAssociationsResponse execute() throws CommandFailedException {
        LOG.log(Level.FINEST, "AbMobAssociationsRequest executed");

        // The capability check uses the node from the factory's node cache, so that node decides
        // for the whole request.
        boolean serverEmulatesReferencedAssets =
                AbRequestUtilities.getNodeFromNodeCache(requests).hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE);
        if (!serverEmulatesReferencedAssets) {
            // An unsupported server fails with an unchecked IllegalArgumentException, not the
            // declared CommandFailedException, so callers catching only the latter will not see
            // it.
            throw new IllegalArgumentException("Server does not implement this feature.");
        }
        return new AbMobAssociationsResponse(new AbAssociationsNodeCollection(requests, realLinksOnly()));
    }

}
