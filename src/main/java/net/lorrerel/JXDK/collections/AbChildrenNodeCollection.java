/*
 * Lists the children of a parent object, block by block, through the server's EnumObjects command.
 * When that enumeration is finished, it adds the rendered effects referenced by complex mobs found
 * among those children. The constructor decides once whether this second phase is on, from a
 * configuration switch and a capability of the cached parent node. Each iterator keeps the
 * enumeration's start handle and gathers complex-mob handles while paging. It then hands them to
 * an AbReferencedAssetsNodeCollection, whose iterator serves the remaining blocks. hasMoreBlocks
 * covers both phases, so callers see one continuous sequence of blocks.
 */
package net.lorrerel.JXDK.collections;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.ab.AbRequestUtilities;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;

/**
 * A {@link NodeCollection} that contains all children of a specific
 * object.
 */
public class AbChildrenNodeCollection extends AbstractNodeCollection {

    private static final Logger LOG = Logger.getLogger(AbChildrenNodeCollection.class.getName());
    private final AbRequestFactory parent;
    /**
     * True only when the configuration switch (default true) is on and the cached parent node
     * reports the emulate-referenced-assets capability; it turns on collecting complex mobs and
     * the second iteration phase.
     */
    private boolean referencedAssets;

    /**
     * Creates a new children collection with the specified mob as the
     * folder of interest.
     *
     * @param parent the folder whose cached properties this collection
     * represents
     * @throws NullPointerException if parent is null
     */
    public AbChildrenNodeCollection(AbRequestFactory parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        this.parent = parent;
        referencedAssets = false;
        try {
            if (Configuration.getInstance().getBoolean("net.lorrerel.JXDK.showReferencedAssets", true)
                 && AbRequestUtilities.getNodeFromNodeCache(parent).hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)) {
                referencedAssets = true;
            }
        } catch (CommandFailedException e) {
            // A failed capability lookup is logged rather than thrown, leaving referencedAssets
            // false so the collection still lists the plain children.
            LOG.log(Level.SEVERE, "failed to retrieve server capabilities: " + e);
        }
    }

    @Override
    public BlockIterator getBlockIterator() {
        return new ChildrenIterator();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append("parent", parent).toString();
    }

    /**
     * A {@link BlockIterator} that retrieves the contents of the parent
     * object.
     */
    private class ChildrenIterator implements BlockIterator {

        /**
         * Null until the first EnumObjects call; afterwards it holds the server's continuation
         * handle, which BlockIteratorUtilities judges finished or not.
         */
        private String startHandle = null;
        /**
         * Created lazily on the first block requested after EnumObjects is finished, and reused
         * for every later block.
         */
        private BlockIterator refAssetBlockIterator = null;
        /**
         * Handles of complex mobs seen so far; emptied when they are handed to the
         * referenced-asset iterator, and hasMoreBlocks checks whether any remain.
         */
        private final List<Handle> complexMobs = new ArrayList<Handle>();

        @Override public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
            if (!hasMoreBlocks()) {
                throw new NoSuchElementException("nextBlock");
            }
            if (count < 0) {
                throw new IllegalArgumentException("count < 0");
            } else if (count == 0) {
                return ObjectBlock.empty();
            }
            AbProjectConnection connection = parent.connection();
            ParamList inParams = new ParamList();
            Set<PropertyKey> propKeys = new HashSet<PropertyKey>();
            propKeys.addAll(keys);
            propKeys.addAll(connection.getFreeNodeFactory().getRequiredKeys());
            // MIMETYPE_FORWARD is always requested because isComplexMob reads it from the returned
            // objects to classify shares.
            propKeys.add(PropertyKey.MIMETYPE_FORWARD);

            PropertyList props = new PropertyList();
            props.putAllKeys(AbMapper.toAbPropertyKey(propKeys));
            // switch to iterator for emulated referenced assets
            if (startHandle != null && BlockIteratorUtilities.isIterationFinished(startHandle)) {
                // Reached only after EnumObjects has reported its end; hasMoreBlocks has already
                // confirmed that complex mobs are pending or that a referenced-asset iterator
                // still has blocks, so this branch makes no further EnumObjects call.
                if(refAssetBlockIterator == null) {
                    refAssetBlockIterator = getReferencedAssetIterator();
                }
                // The caller's keys are passed through unchanged; the referenced-asset collection
                // adds its own required keys to the request.
                return refAssetBlockIterator.getNextBlock(keys, count);
            }
            // Set up the parameter list for the request
            inParams.set("NumObjects", count);
            inParams.set("PropertyList", props);
            // Omitted on the first call, when no continuation handle exists yet.
            if (startHandle != null) inParams.set("StartHandle", startHandle);
            // Run the commands and parse its output
            ParamList outParams = connection.runCommand(parent.handle(), "EnumObjects", inParams);
            ParamObjectList objectList = (ParamObjectList) outParams.getRequired("ObjectList");
            // The returned handle replaces the previous one; once it reports finished, the next
            // call switches to the referenced-asset phase.
            startHandle = outParams.getString("StartHandle");
            if (referencedAssets) {
                // Complex mobs are only collected here; their rendered effects are fetched after
                // all children have been enumerated.
                findComplexMobs(objectList);
            }
            return new AbObjectBlock(connection, props.keySet(), objectList);
        }

        // complex mobs are handled later since they need an additional query for rendered effects
        private void findComplexMobs(ParamObjectList objectList) {
            Enumeration<ParamObject> e = objectList.elements();
            while (e.hasMoreElements()) {
                ParamObject obj = e.nextElement();
                if (isComplexMob(obj)) complexMobs.add(obj.getHandle());
            }
        }

        // find clips and mc's
        private boolean isComplexMob(ParamObject obj) {
            // A complex mob is a share whose forward mimetype InterplayUtil classifies as complex;
            // an object without a MIMETYPE_INHERIT value defaults to "" and is not treated as
            // complex.
            boolean isShare = "Share".equals(obj.getPropertyList().getString(PropertyKey.MIMETYPE_INHERIT, ""));
            if (isShare) {
                String targetMimetype = obj.getPropertyList().getString(PropertyKey.MIMETYPE_FORWARD, "");
                return InterplayUtil.isComplexMob(targetMimetype);
            }
            return false;
        }

        private BlockIterator getReferencedAssetIterator() throws CommandFailedException {
            // Every collected mob is paired with this collection's parent handle, which the
            // referenced-asset iterator looks up in the node cache as the mob's folder.
            List<Pair<Handle,Handle>> mobs = new ArrayList<Pair<Handle,Handle>>(complexMobs.size());
            for (Handle complexMob : complexMobs) {
                mobs.add(Pair.valueOf(complexMob, parent.handle()));
            }
            // Clearing the list makes hasMoreBlocks depend on the new iterator alone, so the same
            // mobs are not handed over twice.
            complexMobs.clear();
            // The cached parent node must be a FolderNode here, or the cast fails.
            AbReferencedAssetsNodeCollection refNodeCollection = new AbReferencedAssetsNodeCollection(parent, (FolderNode) AbRequestUtilities.getNodeFromNodeCache(parent), mobs);
            // only rendered effects are queried
            refNodeCollection.setMobTypes(Collections.singleton(InterplayMimeType.RENDEREDEFFECT));
            return refNodeCollection.getBlockIterator();
        }

        @Override public boolean hasMoreBlocks() throws CommandFailedException {
            // First phase: there are more blocks while EnumObjects has not started or has not
            // finished.
            if (startHandle == null || !BlockIteratorUtilities.isIterationFinished(startHandle)) return true;
            if (referencedAssets) {
                // still might be complex mobs that did not get referenced assets yet
                if (!complexMobs.isEmpty()) return true;
                // still might be iterator for emulated referenced assets remaining
                if (refAssetBlockIterator != null && refAssetBlockIterator.hasMoreBlocks()) return true;
            }
            return false;
        }

        @Override public void close() throws CommandFailedException {
            // Disposes the server handle of the EnumObjects enumeration held in startHandle.
            BlockIteratorUtilities.disposeIteratorHandle(parent, startHandle);
        }

    }

}
