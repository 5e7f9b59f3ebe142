package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * A {@link NodeCollection} that contains all parents of a specific
 * object.
 */
public class AbAssociationsNodeCollection extends AbstractNodeCollection {

    private final AbRequestFactory mob;
    private final boolean realLinksOnly;

    /**
     * Creates a new associations collection with the specified mob as
     * the node of interest.
     *
     * @param mob the node whose associations this collection
     * represents
     * @param realLinksOnly only nodes that are links (i.e. in actual
     * folders) are included in the results
     * @throws NullPointerException if mob is null
     */
    public AbAssociationsNodeCollection(AbRequestFactory mob, boolean realLinksOnly) {
        if (mob == null) {
            throw new NullPointerException("mob");
        }
        this.mob = mob;
        this.realLinksOnly = realLinksOnly;
    }

    @Override
    public BlockIterator getBlockIterator() {
        return new ChildrenIterator();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append("mob", mob).toString();
    }

    /**
     * A {@link BlockIterator} that retrieves the associations of the
     * mob.
     */
    private class ChildrenIterator implements BlockIterator {

        /**
         * Null means no request has been sent yet, so hasMoreBlocks is true before the first block
         * even for a node with no associations.
         */
        private String startHandle = null;

        @Override public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
            // Calling past the end throws rather than returning an empty block; the count checks
            // come after this, so a count of 0 still throws once iteration has finished.
            if (!hasMoreBlocks()) {
                throw new NoSuchElementException("nextBlock");
            }
            if (count < 0) {
                throw new IllegalArgumentException("count < 0");
            } else if (count == 0) {
                return ObjectBlock.empty();
            }
            AbProjectConnection connection = mob.connection();
            // Find the keys we're going to have to set
            Collection<PropertyKey> requiredProps = connection.getFreeNodeFactory().getRequiredKeys();
            // Fill up the actual request from all the keys
            PropertyList props = new PropertyList();
            // Both key sets go into one property list, so a key that is both required and
            // requested is asked for once.
            props.putAllKeys(AbMapper.toAbPropertyKey(requiredProps));
            props.putAllKeys(AbMapper.toAbPropertyKey(keys));
            // Set up the parameter list for the request, including the
            // starting handle if given
            ParamList inParams = new ParamList();
            if (startHandle != null) {
                inParams.set("StartHandle", startHandle);
            }
            inParams.set("MaxResults", count);
            inParams.set("PropertyList", props);
                   // Run the commands and parse its output
            ParamList outParams = mob.connection().runCommand(mob.handle(), "NxNServer_WgGetAssociations", inParams);
            // A reply without a next handle is stored as "0", which the iteration-finished check
            // is relied on to treat as the end; the next hasMoreBlocks call then reports false.
            startHandle = outParams.containsKey("StartHandle") ? outParams.getString("StartHandle") : "0";
            int associationsCount = outParams.getInt("AssociationsCount");
            List<ParamObject> objects = new ArrayList<>(associationsCount);
            for (int i = 0; i < associationsCount; ++i) {
                ParamList paramList = (ParamList) outParams.get("Association", i);
                // With realLinksOnly set, associations whose Link handle is invalid are dropped,
                // so a block can hold fewer objects than AssociationsCount.
                if (!realLinksOnly || !Handle.INVALID_HANDLE.equals(paramList.getHandle("Link"))) {
                    Handle handle = paramList.getHandle("Parent");
                    PropertyList propertyList = (PropertyList) paramList.get("PropertyList");
                    // A missing flags property yields Integer.MIN_VALUE, so parents without flags
                    // are skipped, as are parents whose flags have the sign bit set.
                    int flags = propertyList.getInt(PropertyKey.FLAGS_DIRECT, Integer.MIN_VALUE);
                    if (flags >= 0) {
                       objects.add(new ParamObject(handle, propertyList));
                    }
               }
            }
            // The block's keys are all keys requested from the server, the required ones included,
            // not just the caller's keys.
            return new AbObjectBlock(connection, props.keySet(), objects.toArray(new ParamObject[objects.size()]));
        }

        @Override public boolean hasMoreBlocks() throws CommandFailedException {
            return startHandle == null || !BlockIteratorUtilities.isIterationFinished(startHandle);
        }

        @Override public void close() throws CommandFailedException {
            // Passes the last handle seen, which may be null when no block was fetched or "0"
            // after the server gave none.
            BlockIteratorUtilities.disposeIteratorHandle(mob, startHandle);
        }

    }

}
