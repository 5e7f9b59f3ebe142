package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.metadata.Restriction;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Provides helper methods to store and provide {@link DRM}s in and from the
 * database.
 *
 */
/* package */class AbDRMUtilities {

    private static final Logger LOG = Logger.getLogger(AbDRMUtilities.class.getName());

    /** Constructor. Prevents instantiation */
    private AbDRMUtilities() {
    }

    /**
     * Retrieves the mapping of DRM IDs to UIDs from the database.
     * 
     * @param requests
     *            the request factory
     * @return potentially an empty map of UIDs to DRM IDs
     * @throws CommandFailedException
     *             if the map cannot be created
     */
    public static Map<UMID, Integer> getDRMIdToUidMap(AbRequestFactory requests) throws CommandFailedException {
        // The IDs are listed first, then all values are fetched in one call. A DRM whose
        // properties fail to convert is logged and skipped, so the map can have fewer entries than
        // there are IDs.
        List<Integer> ids = getDRMIds(requests);
        Map<UMID, Integer> result = new HashMap<UMID, Integer>();
        Map<Integer, PropertyMap> drms = getDRMs(requests, ids);
        for (Map.Entry<Integer, PropertyMap> entry : drms.entrySet()) {
            try {
                UMID uid = DRMUtilities.propertyMapToDRM(entry.getValue()).getUid();
                // If two DRMs share a UMID, the later entry in iteration order wins. HashMap order
                // is not defined, so which ID survives is not fixed.
                result.put(uid, entry.getKey());
            } catch (PropertyException e) {
                LOG.warning("Invalid DRM " + entry.getKey() + " caused PropertyException for property "
                        + e.getPropertyKey() + " " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * Wraps ID and properties of a stored DRM
     * 
     */
    public static class DrmWrapper {
        /**
         * id is the stored property ID, and drmMap holds the unparsed properties.
         */
        private int id = 0; // == pcid
        private PropertyMap drmMap = null; // == property

        public DrmWrapper(int id, PropertyMap pmap) {
            this.id = id;
            this.drmMap = pmap;
        }

        public PropertyMap getDrm() {
            return drmMap;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Retrieves the mapping of DRM IDs (!) and Properties to UMIDs from the
     * database.
     * 
     * @param requests
     *            the request factory
     * @return potentially an empty map of UIDs to DRM/PropertiesMaps
     * @throws CommandFailedException
     *             if the map cannot be created
     */
    public static Map<UMID, DrmWrapper> getDRMMapToUidMap(AbRequestFactory requests) throws CommandFailedException {
        // Same flow as getDRMIdToUidMap, but keeps the property map next to the ID so callers need
        // not fetch it again.
        List<Integer> ids = getDRMIds(requests);
        Map<UMID, DrmWrapper> result = new HashMap<UMID, DrmWrapper>();
        Map<Integer, PropertyMap> drms = getDRMs(requests, ids);
        for (Map.Entry<Integer, PropertyMap> entry : drms.entrySet()) {
            try {
                UMID uid = DRMUtilities.propertyMapToDRM(entry.getValue()).getUid();
                result.put(uid, new DrmWrapper(entry.getKey(), entry.getValue()));
            } catch (PropertyException e) {
                LOG.warning("Invalid DRM " + entry.getKey() + " caused PropertyException for property "
                        + e.getPropertyKey() + " " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * Get the IDs of all {@link DRM}s as they are stored in the database.
     * 
     * @param requests
     *            the request factory
     * @return a potentially empty list of IDs
     * @throws CommandFailedException
     *             if the list cannot be created
     */
    public static List<Integer> getDRMIds(AbRequestFactory requests) throws CommandFailedException {
        ParamList inParams = new ParamList();
        // Every anonymous-property command here sends Handle 1, so list, get, set and create all
        // use the same property store.
        inParams.set("Handle", 1);

        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NxNServer_ListAnonymousProperties", inParams);

        ParamList idList = (ParamList) outParams.get("IDList");
        // The list is sized up front; each entry is read by index from the repeated ID field of
        // IDList.
        List<Integer> pcid = new ArrayList<Integer>(idList.length());
        for (int i = 0; i < idList.length(); i++) {
            pcid.add(idList.getInt("ID", i));
        }
        return pcid;
    }

    /**
     * Get the serialized DRM strings via their IDs from the database and pack them into
     * property maps.
     * 
     * @param requests
     *            the request factory
     * @param ids
     *            the IDs of the required {@link DRM}s.
     * @return a potentially empty map of PCID to DRMs
     * @throws CommandFailedException
     *             if the commands fails.
     */
    public static Map<Integer, PropertyMap> getDRMs(AbRequestFactory requests, List<Integer> ids)
            throws CommandFailedException {
        // An empty ID list skips the server call and returns an immutable empty map, so callers
        // must not add to it.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }

        ParamList inParams = new ParamList();
        inParams.set("Handle", 1);
        inParams.set("IDList", new ParamList().addAll("ID", ids));
        // NumberIDs is sent next to the list and must equal the number of IDs added to it.
        inParams.set("NumberIDs", ids.size());

        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NxNServer_GetAnonymousProperties", inParams);
        ParamList valueList = (ParamList) outParams.get("ValueList");

        Map<Integer, PropertyMap> result = new HashMap<Integer, PropertyMap>();
        List<Object> values = valueList.getAll("Value");
        // If the server returns no values at all, the result is empty. Otherwise values are
        // matched to IDs by position, so values must have at least ids.size() entries or get(i)
        // throws.
        if (!values.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                String locatorXml = (String) values.get(i);
                // Null or empty strings are stored as missing, so those IDs have no entry in the
                // result. For example, IDs [4, 7] with values ["<x/>", ""] give a map holding only
                // 4.
                if (locatorXml != null && locatorXml.length() > 0) {
                    result.put(ids.get(i), DRMUtilities.stringToDrmProperties(locatorXml));
                }
            }
        }

        return result;
    }

    /**
     * Get the serialized DRM strings via their IDs from the database and pack them
     * into Restriction instances.
     * 
     * @param requests
     *            the request factory
     * @param ids
     *            the IDs of the required {@link Restriction}s.
     * @return a potentially empty map of PCID to Restrictions
     * @throws CommandFailedException
     *             if the commands fails.
     */
    public static Map<Integer, Restriction> getRestrictionMap(AbRequestFactory requests,
            List<Integer> ids) throws CommandFailedException {
        // Same retrieval as getDRMs, but each string is parsed into a Restriction rather than a
        // property map.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }

        ParamList inParams = new ParamList();
        inParams.set("Handle", 1);
        inParams.set("IDList", new ParamList().addAll("ID", ids));
        inParams.set("NumberIDs", ids.size());

        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NxNServer_GetAnonymousProperties", inParams);
        ParamList valueList = (ParamList) outParams.get("ValueList");

        Map<Integer, Restriction> result = new HashMap<Integer, Restriction>();
        List<Object> values = valueList.getAll("Value");
        if (!values.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                String locatorXml = (String) values.get(i);
                if (locatorXml != null && locatorXml.length() > 0) {
                    result.put(ids.get(i), new Restriction(locatorXml));
                }
            }
        }

        return result;
    }

    /**
     * Modify an existing {@link DRM} via its ID.
     * 
     * @param requests
     *            the request factory
     * @param pcid
     *            the ID of the {@link DRM} to modify.
     * @param drm
     *            the new {@link DRM}.
     * @throws CommandFailedException
     *             if the DRM cannot be modified
     */
    public static void modifyDRM(AbRequestFactory requests, int pcid, DRM drm) throws CommandFailedException {
        // The permission check runs before anything is sent, so a refused modify never writes.
        checkPermission(requests, false); // false - modify

        PropertyMap props = DRMUtilities.drmToPropertyMap(drm);

        ParamList inParams = new ParamList();
        inParams.set("Handle", 1);
        inParams.set("ID", pcid);
        inParams.set("Value", DRMUtilities.drmPropertiesToString(props));
        // This overwrites the whole stored string for pcid; the server returns nothing to read
        // back.
        requests.connection().runCommand(requests.handle(), "NxNServer_SetAnonymousProperty", inParams);

    }

    /**
     * Create a new {@link DRM} in the database.
     * 
     * @param requests
     *            the request factory
     * @param drm
     *            the {@link DRM} to store.
     * @return the ID of the newly stored {@link DRM}
     * @throws CommandFailedException
     *             if the DRM cannot be created.
     */
    public static int createDRM(AbRequestFactory requests, DRM drm) throws CommandFailedException {

        // Requires create permission rather than modify before storing a new entry.
        checkPermission(requests, true); // true - create

        PropertyMap props = DRMUtilities.drmToPropertyMap(drm);

        ParamList inParams = new ParamList();
        inParams.set("Handle", 1);
        inParams.set("Value", DRMUtilities.drmPropertiesToString(props));

        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NxNServer_CreateAnonymousProperty", inParams);
        // The ID assigned by the server is what later getDRMs and modifyDRM calls use as pcid.
        return outParams.getInt("ID");
    }

    /** Check permissions to create or modify a restriction */
    private static void checkPermission(AbRequestFactory requests, boolean bCreate) throws CommandFailedException {
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);

        // The permission search is skipped only for a node that both supports emulated referenced
        // assets and has the rendered-effect MIME type. A missing MIME type reads as an empty
        // string, so that node is searched.
        if (!node.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)
                || !node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "")
                        .equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT)) {

            // ... if not emulated Ref Assets,
            // or the node is not a rendered effect node, search for the regular ones
            AbPermissionUtils.findModifiableNode(requests.cached(DbNode.class),
                    bCreate ? PermissionChecker.CreateRestrictionPermissionChecker
                            : PermissionChecker.ModifyRestricitonPermissionChecker,
                    true);
        }
    }
}
