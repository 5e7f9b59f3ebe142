/*
 * Fetches the assets referenced by a fixed set of complex mobs through the
 * NxNServer_WgGetReferencedAssets command and returns them block by block. Setters called before
 * iteration choose whether duplicates are dropped, whether existing links are requested, and which
 * mob types the server filters by. For each block, the iterator sends all complex mobs again with
 * the last continuation handle, then walks the server's result list for each mob. Rendered effects
 * that are not already links are rewritten into emulated link objects under the mob's parent
 * folder, each with a composite ReferencedAssetHandle; everything else is passed through as
 * returned. The iterator's set of seen handles covers all of its blocks.
 */
package net.lorrerel.JXDK.collections;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.ReferencedAssetHandle;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;

/**
 * A {@link NodeCollection} that contains the referenced assets of a
 * set of complex mobs.
 */
public class AbReferencedAssetsNodeCollection extends AbstractNodeCollection {
    
    /**
     * Supplies the connection, and the handle the command runs against.
     */
    private final AbRequestFactory project;
    /**
     * May be null; the request then carries INVALID_HANDLE as ParentHandle, and emulated nodes
     * keep their reference's own parent handle.
     */
    private final FolderNode parent;
    /**
     * Each pair holds a complex mob handle first and the handle of its parent folder second; that
     * folder must be a FolderNode present in the connection's node cache when blocks are fetched.
     * An empty collection makes hasMoreBlocks false from the start.
     */
    private final Collection<Pair<Handle,Handle>> complexMobs;
    /**
     * Defaults to true; drops any asset whose handle this iterator has already returned.
     */
    private boolean skipDuplicates;
    /**
     * Defaults to false; when false the request carries a reduced property list, and when true the
     * full one.
     */
    private boolean returnExistingLinks;
    /**
     * Sent as the MobTypes parameter: "*" by default or for null, otherwise the type names joined
     * with '|'.
     */
    private String mobTypes;
    
    /**
     * Creates a new referenced assets collection for the specified
     * complex mobs.
     *
     * @param complexMobs pairs of a complex mob handle and the handle of
     * its parent folder
     * @throws NullPointerException if project is null
     */
    public AbReferencedAssetsNodeCollection(AbRequestFactory project, FolderNode parent, Collection<Pair<Handle,Handle>> complexMobs) {
        if (project == null) {
            throw new NullPointerException("project");
        }
        this.project = project;
        this.parent = parent;
        this.complexMobs = complexMobs;
        skipDuplicates = true;
        returnExistingLinks = false;
        mobTypes = "*";
    }
    
    public void setSkipDuplicates(boolean skipDuplicates) {
        this.skipDuplicates = skipDuplicates;
    }
    
    public void setReturnExistingLinks(boolean returnExistingLinks) {
        this.returnExistingLinks = returnExistingLinks;
    }
    
    public void setMobTypes(Collection<InterplayMimeType> mobTypes) {
        // Null and empty are handled differently: null maps to "*", while an empty collection maps
        // to an empty string.
        if (mobTypes == null) this.mobTypes = "*";
        else if (mobTypes.isEmpty()) this.mobTypes = "";
        else {
            StringBuffer buf = new StringBuffer();
            for (InterplayMimeType mobType : mobTypes) {
                buf.append(mobType.toString());
                buf.append('|');
            }
            // Drops the trailing separator; for two types whose toString gives "A" and "B", the
            // buffer holds "A|B|" and the value becomes "A|B".
            this.mobTypes = buf.substring(0, buf.length() - 1);
        }
    }
    
    @Override
    public BlockIterator getBlockIterator() {
        return new ChildrenIterator();
    }
    
    @Override
    public String toString() {
        return new ToStringHelper(this).append("project", project).append("parent", parent).toString();
    }
    
    /**
     * A {@link BlockIterator} that retrieves the referenced assets of
     * the complex mobs.
     */
    private class ChildrenIterator implements BlockIterator {
        
        private String startHandle = null;
        /**
         * Outlives single blocks, so with skipDuplicates an asset reached through a second mob, or
         * in a later block, is returned only once; emulated assets are keyed per folder through
         * their composite handle.
         */
        private Set<Handle> referencedAssetHandles = new HashSet<Handle>();
        
        @SuppressWarnings("unchecked")
        @Override public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
            if (!hasMoreBlocks()) {
                throw new NoSuchElementException("nextBlock");
            }
            if (count < 0) {
                throw new IllegalArgumentException("count < 0");
            } else if (count == 0) {
                return ObjectBlock.empty();
            }
            AbProjectConnection connection = project.connection();
            // Find the keys we're going to have to set
            Collection<PropertyKey> requiredProps = connection.getFreeNodeFactory().getRequiredKeys();
            // Properties needed to build the emulated link nodes
            List<PropertyKey> addedProperties = new ListBuilder()
                .add(PropertyKey.HANDLE_DIRECT)
                .add(PropertyKey.NAME_DIRECT)
                .add(PropertyKey.PARENTHANDLE_DIRECT)
                .add(PropertyKey.DBPATH_DIRECT)
                .add(PropertyKey.LOCALPATH_DIRECT)
                .add(PropertyKey.FLAGS_DIRECT)
                .add(PropertyKey.MIMETYPE_INHERIT)
                .add(PropertyKey.LINKTARGET_DIRECT)
                .add(PropertyKey.LINKBROKEN_DIRECT)
                .add(AvPropertyKeys.REFERENCED_ASSET)
                .create();
            // Fill up the actual request from all the keys
            PropertyList props = new PropertyList();
            props.putAllKeys(AbMapper.toAbPropertyKey(requiredProps));
            props.putAllKeys(AbMapper.toAbPropertyKey(keys));
            props.putAllKeys(AbMapper.toAbPropertyKey(addedProperties));
            PropertyList targetProps = null;
            if (!returnExistingLinks) {
                // Without existing links, only keys whose flags carry bit 0x10 and the node
                // factory's required keys are requested; the full props set still drives caching
                // and the block's key set.
                targetProps = new PropertyList();
                // keep keys with flag 0x10 set and the required keys
                for (PropertyKey propertyKey : props.keySet()) {
                    if (0 != (propertyKey.getFlags() & 0x10) || requiredProps.contains(propertyKey)) {
                        targetProps.putKey(propertyKey);
                    }
                }
            }
            // create the object list for the request
            ParamObjectList paramObjLst = new ParamObjectList();
            // Every call sends the whole mob list again, together with the current start handle.
            for (Pair<Handle,Handle> complexMob : complexMobs) {
                paramObjLst.add(new ParamObject(complexMob.getFirst()));
            }            
            // Set up the parameter list for the request, including the
            // starting handle if given
            ParamList inParams = new ParamList();
            if (startHandle != null) inParams.set("StartHandle", startHandle);
            inParams.set("NumObjects", count);
            inParams.set("ParentHandle", parent==null ? Handle.INVALID_HANDLE : parent.getHandle());
            inParams.set("MobTypes", mobTypes);
            inParams.set("ReturnExistingLinks", returnExistingLinks);
            inParams.set("ObjectList", paramObjLst);
            inParams.set("PropertyList", returnExistingLinks ? props : targetProps);
            // Added after the request parameters are set; the emulated objects built below carry
            // this key, so it belongs in the key set used for caching and for the returned block.
            props.putKey(ReferencedAssetNode.MASTER_MOB_HANDLE);
            // Run the commands and parse its output
            ParamList outParams = connection.runCommand(project.handle(), "NxNServer_WgGetReferencedAssets", inParams);
            // A missing StartHandle is stored as "0", and hasMoreBlocks then judges it through
            // isIterationFinished.
            startHandle = outParams.containsKey("StartHandle") ? outParams.getString("StartHandle") : "0";
            List<ParamObject> objects = new ArrayList<ParamObject>();
            for (Pair<Handle,Handle> complexMob : complexMobs) {
                // The cast requires the cached node for the pair's second handle to be a folder;
                // its paths become the prefix of the emulated nodes' paths.
                FolderNode parentFolder = (FolderNode) connection.getNodeCache().get(complexMob.getSecond());
                String dbPathParent = parentFolder.properties().getString(PropertyKey.DBPATH_DIRECT);
                String localPathParent = parentFolder.properties().getString(PropertyKey.LOCALPATH_DIRECT);
                Handle mobHandle = complexMob.getFirst();
                // Results are keyed by the mob handle's numeric value in decimal; for example, a
                // handle whose toLong is 42 is read from "42". A mob with no entry adds nothing to
                // this block.
                ParamObjectList objList = (ParamObjectList) outParams.get(Long.toString(mobHandle.toLong()));
                if (objList != null) for (Enumeration<ParamObject> e = objList.elements(); e.hasMoreElements();) {
                    ParamObject obj = e.nextElement();
                    Handle referenceHandle = obj.getHandle();
                    PropertyList referenceProps = obj.getPropertyList();
                    // The node is built with NO_PARENT to classify it as a link or not and, for
                    // database nodes, to store the returned properties in the cache under the full
                    // key set.
                    Node referenceNode = connection.getFreeNodeFactory().createNode(DbNode.NO_PARENT, referenceHandle, referenceProps);
                    if (referenceNode instanceof DbNode) { // only database nodes are cached
                        CollectionsNodeAccessor.instance().addPropertiesToCache((DbNode) referenceNode, props.keySet(), referenceProps);
                    }
                    boolean trueLink = referenceNode instanceof LinkNode;
                    // Emulation applies only to non-links whose inherited mimetype equals the
                    // rendered-effect type, ignoring case.
                    boolean emulatedLink = !trueLink && referenceProps.getString(PropertyKey.MIMETYPE_INHERIT, "").equalsIgnoreCase(InterplayMimeType.RENDEREDEFFECT.toString());
                    // True links keep their own handle; anything else gets a ReferencedAssetHandle
                    // that combines the parent folder and the asset, so the same asset under two
                    // folders yields two distinct handles.
                    Handle referencedAssetHandle = trueLink ? referenceHandle : new ReferencedAssetHandle(parentFolder.getHandle(), referenceHandle);
                    // With skipDuplicates false, every handle is still recorded, but nothing is
                    // skipped.
                    if (skipDuplicates && referencedAssetHandles.contains(referencedAssetHandle)) continue;
                    else referencedAssetHandles.add(referencedAssetHandle);
                    if (!trueLink && emulatedLink) {
                        PropertyList properties = new PropertyList(TypeConverters.abConverter());
                        properties.put(ReferencedAssetNode.MASTER_MOB_HANDLE, mobHandle);
                        properties.put(PropertyKey.HANDLE_DIRECT, referencedAssetHandle.toString());
                        properties.put(PropertyKey.NAME_DIRECT, referenceProps.getString(PropertyKey.NAME_DIRECT));
                        // Falls back to the reference's own parent handle when no parent folder
                        // was given.
                        properties.put(PropertyKey.PARENTHANDLE_DIRECT, parent==null ? referenceProps.getHandle(PropertyKey.PARENTHANDLE_DIRECT) : parent.getHandle());
                        // Paths are the parent folder's paths plus the asset name: a folder with
                        // database path "/P/" and an asset named "E" gives "/P/E/", while the
                        // local path gets no trailing slash.
                        properties.put(PropertyKey.DBPATH_DIRECT, dbPathParent + referenceProps.getString(PropertyKey.NAME_DIRECT) + '/');
                        properties.put(PropertyKey.LOCALPATH_DIRECT, localPathParent + referenceProps.getString(PropertyKey.NAME_DIRECT));
                        properties.put(PropertyKey.FLAGS_DIRECT, 0x8003);
                        properties.put(PropertyKey.MIMETYPE_INHERIT, "Share");
                        properties.put(PropertyKey.LINKTARGET_DIRECT, referenceHandle);
                        properties.put(PropertyKey.LINKBROKEN_DIRECT, false);
                        properties.put(AvPropertyKeys.REFERENCED_ASSET, 1);
                        // copy the remaining non-direct properties
                        for (Map.Entry<PropertyKey,Object> entry : referenceProps.entrySet()) if (!ReferencedAssetNode.isDirectProperty(entry.getKey())) {
                            properties.put(entry.getKey(), entry.getValue());
                        }
                        // Emulated entries use the composite handle; true links and other assets
                        // that are not emulated are added as the raw server object.
                        objects.add(new ParamObject(referencedAssetHandle, properties));
                    } else objects.add(obj);
                }
            }        
            // The block's key set includes MASTER_MOB_HANDLE in addition to every requested key.
            return new ReferencedAssetBlock(connection, props.keySet(), objects.toArray(new ParamObject[objects.size()]));
        }
        
        @Override public boolean hasMoreBlocks() throws CommandFailedException {
            // No mobs means no blocks at all; otherwise blocks continue until the server's
            // continuation handle reports the end.
            return complexMobs.size() > 0 && (startHandle == null || !BlockIteratorUtilities.isIterationFinished(startHandle));
        }
        
        @Override public void close() throws CommandFailedException {
            // Releases the server-side handle of this iteration held in startHandle.
            BlockIteratorUtilities.disposeIteratorHandle(project, startHandle);
        }
        
    }
    
}
