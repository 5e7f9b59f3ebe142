package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.media.util.UMID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.wghelpers.timecode.TimeCode;

import org.apache.commons.collections15.Predicate;

/**
 * Helpers for frame locators, which live as anonymous properties on the cached node, and for the
 * ZIP of annotation thumbnails kept in the streamed property KEY.
 */
class AbAnnotationUtilities {
    private static final Logger LOG = Logger.getLogger(AbAnnotationUtilities.class.getName());

    /**
     * Name of the dummy entry in the streamed property; it is not a UMID.
     */
    final static String DUMMY_FILE_NAME = "__DUMMY__";

    /**
     * Read once at class load from configuration; without a configured value, entries are stored
     * uncompressed.
     */
    final static int COMPRESSION_LEVEL = Configuration.getInstance().getInt(
            "com.dratetro.workgroup.abplugins.commands.annotations.AnnotationThumbnailUtilities.compressionLevel",
            Deflater.NO_COMPRESSION);

    final static PropertyKey KEY = PropertyKey.get("StreamedProperty_AnnotationThumbnails", 16);

    /**
     * Matches the UID and Timecode elements of a locator XML.
     */
    private static Pattern uidXMLPattern = Pattern.compile(
            "<p n=\"UID\">\\w{26}-\\w{6}-\\w{16}-\\w{12}-\\w{4}</p>|<p n=\"Timecode\">(([0-9]{1,2}(&#058;|&#059;|:|;)){3}[0-9]{1,2})?</p>"
            );
    
    /**
     * SetMasterMobInfoBulk is used to delete locators when more than this number of locators are to be removed.
     */
    private final static int SETMASTERMOBINFOBULK_LIMIT_FOR_REMOVELOCATORS = 0;

    /**
     * Prevent instantiation.
     */
    private AbAnnotationUtilities() {
    }

    /**
     * Create a ZIP stream on the streamed property
     * 
     * @param node The node to zip
     * @return the zip output stream
     * @throws CommandFailedException
     */
    public static ZipOutputStream createOutputStream(Node node) throws CommandFailedException {
        // Whatever is written to this stream replaces the streamed property; entries are named by
        // annotation UID (see calcName) plus at most one DUMMY_FILE_NAME entry.
        ZipOutputStream out = new ZipOutputStream(node.properties().getOutputStream(KEY));
        out.setLevel(COMPRESSION_LEVEL);
        return out;
    }

    /**
     * Returns a hash map that maps from locator UIDs to locator ids.
     * 
     * @param requests The requests to use
     * @throws CommandFailedException If anything went wrong talking to the server
     * @return The map
     */
    public static Map<UMID, Integer> getLocatorIdToUidMap(AbRequestFactory requests) throws CommandFailedException {
        // Two server round trips: first the ids, then the locator XML for those ids.
        List<Integer> ids = AbAnnotationUtilities.getLocatorIds(requests);
        Map<Integer, FrameLocator> locators = AbAnnotationUtilities.getLocators(requests, ids);
        Map<UMID, Integer> result = new HashMap<>();
        for (Entry<Integer, FrameLocator> entry : locators.entrySet()) {
            // If two locators carry the same UID, the one iterated later wins, and HashMap
            // iteration order is not defined.
            UMID uid = AnnotationUtilities.mapToAnnotation(entry.getValue().getProperties()).getUid();
            result.put(uid, entry.getKey());
        }

        return result;
    }

    /**
     * Convert an entry to an umid
     * 
     * @param e The entry
     * @return the umid
     */
    public static UMID convert(ZipEntry e) {
        // Callers must filter out the dummy entry before converting; every other entry name is
        // taken to be a UMID string.
        if (e.getName().equals(DUMMY_FILE_NAME)) {
            throw new IllegalArgumentException("not umid name" + e.getName());
        }
        return new UMID(e.getName());
    }

    /**
     * Download the streamed property
     * 
     * @param temp The file to dump the property into
     * @param node The node to get the property from
     * @throws IOException If anything went wrong with the file
     * @throws CommandFailedException If anything went wrong with the node
     */
    public static void downloadStreamedProperty(PlatformFile temp, DbNode node) throws IOException,
            CommandFailedException {
        // The output file is closed even if opening the property stream fails, and the input is
        // closed before the output.
        OutputStream out = temp.getOutputStream();
        try {
            InputStream in = node.properties().getInputStream(KEY);
            try {
                StreamUtilities.transfer(in, out);
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * @return A temp file
     * @throws IOException If something went wrong
     */
    public static PlatformFile createTempFile() throws IOException {
        return PlatformManager.createTempFile("locator", ".zip");
    }

    /**
     * Copies only the entries the predicate accepts and returns how many were copied; rejected
     * entries are skipped unread by the next getNextEntry call.
     */
    public static int transfer(ZipInputStream in, ZipOutputStream out, Predicate<ZipEntry> transferIf) throws IOException {
        int transfered = 0;
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            if (transferIf.evaluate(entry)) {
                out.putNextEntry(entry);
                StreamUtilities.transfer(in, out);
                out.closeEntry();
                transfered++;
            }
        }

        return transfered;

    }

    /**
     * Calculate the name for the given info
     * 
     * @param info The info to calc name for
     * @return The name
     */
    public static String calcName(AnnotationInfo info) {
        // Same string that convert parses back, so entry names round-trip to UMIDs.
        return info.getAnnotation().getUid().toString();
    }


    /**
     * Returns the ids of all anonymous properties on the node. For annotations there is only one anonymous property
     * for each annotation. 
     * 
     * @param requests The request to use
     * @return The list of ids
     * @throws CommandFailedException if anything went wrong talking to the server
     */
    public static List<Integer> getLocatorIds(AbRequestFactory requests) throws CommandFailedException {
        // ListAnonymousProperties
        ParamList inParams = new ParamList();
        inParams.set("Handle", 0);
        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NxNServer_ListAnonymousProperties", inParams);
        // The ids are returned in the order the server lists them; getLocators relies on that
        // order to pair ids with values.
        ParamList idList = (ParamList) outParams.get("IDList");
        List<Integer> pcid = new ArrayList<>(idList.length());
        for (int i = 0; i < idList.length(); i++) {
            pcid.add(idList.getInt("ID", i));
        }
        return pcid;
    }

    /**
     * Get the locators for the given list of pcids.
     * 
     * @param requests The request to use
     * @param ids The ids to get
     * @return The locators for the given list of pids.
     * @throws CommandFailedException if anything went wrong talking to the server
     */
    public static Map<Integer, FrameLocator> getLocators(AbRequestFactory requests, List<Integer> ids) throws CommandFailedException {
        // An empty id list returns an empty map without calling the server.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        
        ParamList inParams = new ParamList();
        inParams.set("Handle", 0);
        inParams.set("IDList", new ParamList().addAll("ID", ids));
        inParams.set("NumberIDs", ids.size());
        ParamList outParams = requests.connection().runCommand(requests.handle(), "NxNServer_GetAnonymousProperties",
                inParams);

        ParamList valueList = (ParamList) outParams.get("ValueList");
        Map<Integer, FrameLocator> result = new HashMap<>();
        // Values are paired with ids by index, so the server must return them in request order.
        List<Object> values = valueList.getAll("Value");
        // AB can return an empty value list, not a valueList full of empty values.
        if (!values.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                String locatorXml = (String) values.get(i);
                // A null or empty value yields no entry, so the result can hold fewer locators
                // than ids.
                if (locatorXml != null && locatorXml.length() > 0) {
                    result.put(ids.get(i), new FrameLocator(locatorXml));
                }
            }
        }
        return result;
    }

    /**
     * Removes all locator entries that are equal apart from their uid and timecode, and drops working annotations
     * that duplicate a remaining locator or an earlier working annotation.
     * 
     * @param requests The abrequestfactory to use
     * @param workingAnnotations list of annotations that modified (got thumbnail) and are to be written into the
     *            streamed property
     * @return the unique locators, the remaining working annotations, the map from locator uids to locator ids and
     *         the number of removed locators
     * @throws CommandFailedException If anything failed communicating with the server
     * @throws OperationVetoException 
     */
    public static RemoveDuplicatorResult removeDuplicateLocators(AbRequestFactory requests,
            List<AnnotationInfo> workingAnnotations) throws CommandFailedException, OperationVetoException {
        List<Integer> ids = AbAnnotationUtilities.getLocatorIds(requests);
        Map<Integer, FrameLocator> locators = AbAnnotationUtilities.getLocators(requests, ids);

        Map<Integer, FrameLocator> uniqueLocators = new HashMap<>(locators.size());
        List<AnnotationInfo> newAnntoations = new ArrayList<>(workingAnnotations.size());
        
        Map<UMID, Integer> locatorIds = new HashMap<>();
        Set<String> testSet = new HashSet<>();
        Collection<Integer> duplicatePCIDs = new ArrayList<>();

        // Of a group of duplicates, the first one iterated is kept; since this is a HashMap, which
        // one that is is not defined.
        for (Entry<Integer, FrameLocator> entry : locators.entrySet()) {
            String noUidFl = removeUID(entry.getValue().toString());

            // The key is the locator XML with UID and Timecode elements stripped, so locators that
            // differ only in those collide.
            if (testSet.add(noUidFl)) {
                uniqueLocators.put(entry.getKey(), entry.getValue());
			} else {
				duplicatePCIDs.add(entry.getKey());
			}
        }

		// Duplicates are deleted before the working annotations are checked. With no duplicates,
		// nothing is sent.
		removeLocators(requests, duplicatePCIDs);

		// Working annotations share testSet with the locators, so one is dropped if it matches a
		// kept locator or an earlier working annotation.
		for (AnnotationInfo annotationInfo : workingAnnotations) {
			FrameLocator fl = AnnotationUtilities.toFrameLocator(annotationInfo.getAnnotation());
			String noUidFl = removeUID(fl.toString());

            if (testSet.add(noUidFl)) {
                newAnntoations.add(annotationInfo);
            }
        }

		// The UID map is built only from kept locators, so deleted duplicates cannot be targeted
		// by a later modify.
		for (Entry<Integer, FrameLocator> entry : uniqueLocators.entrySet()) {
			UMID uid = AnnotationUtilities.mapToAnnotation(entry.getValue().getProperties()).getUid();
			locatorIds.put(uid, entry.getKey());
		}

        if (duplicatePCIDs.size() > 0) {
            LOG.log(Level.FINEST, "Removed " + duplicatePCIDs.size() + " duplicate locators!");
        }

        return new RemoveDuplicatorResult(uniqueLocators, newAnntoations, locatorIds, duplicatePCIDs.size());
    }

    /**
     * Removes all occurrences of UID's and TC's within a XML string with string replacement.
     *
     * @param xml the locator XML
     * @return xml without inside replaced UID's
     */
    private static String removeUID(String xml) {
        // Each match is replaced by nothing; e.g. <p n="Timecode">01:00:00:00</p> and an empty <p
        // n="Timecode"></p> both vanish.
        Matcher m = uidXMLPattern.matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Removes the locators with the given ids from the node.
     * 
     * @param requests
     * @param pcids Locator-ids to delete
     * @throws CommandFailedException If anything failed communicating with the server
     * @throws OperationVetoException 
     */
    private static void removeLocators(AbRequestFactory requests, Collection<Integer> pcids) throws CommandFailedException, OperationVetoException {
        // With the limit at 0, any non-empty set goes through a single SetMasterMobInfoBulk on the
        // parent. An empty set falls through to the loop and sends nothing.
        if (pcids.size() > SETMASTERMOBINFOBULK_LIMIT_FOR_REMOVELOCATORS) {
            DbNode workingNode = requests.cached(DbNode.class);
            MasterMobInfoSet updateMob = new MasterMobInfoSet(workingNode.getParent(), workingNode.getName(),
                    workingNode.getMimeType());
            AnonymousPropertyList removeList = new AnonymousPropertyList();

            for (Integer pcid : pcids) {
                removeList.putKey(AnonymousPropertyKey.get(pcid, 0));
            }
            updateMob.setAnonymousPropertyRemoveList(removeList);
            SetMasterMobInfoBulkCommand cmd = SetMasterMobInfoBulkCommand.create(Collections.singleton(updateMob));
            cmd.executeSetMasterMobInfoBulk(ResponseHandler.NULL_RESPONSE_HANDLER, workingNode.getParent());
        } else {
            // Fallback path: one RemoveAnonymousProperty call per id.
            for (Integer pcid : pcids) {
                ParamList inParams = new ParamList();
                inParams.set("Handle", 0);
                inParams.set("ID", pcid);
                requests.connection().runCommand(requests.handle(), "NxNServer_RemoveAnonymousProperty", inParams);
            }
        }
    }

    /**
     * Updates new UID in DB, and returns a locator with all the right values.
     * 
     * @param requests The request to use
     * @param locator The locator to update
     * @return corrected locator and updated in DB
     * @throws CommandFailedException
     */
    public static FrameAnnotation updateLocatorUID(AbRequestFactory requests, Entry<Integer, FrameLocator> locator)
            throws CommandFailedException {
        PropertyMap locatorInfo = locator.getValue().getProperties();
        FrameAnnotation annotation = AnnotationUtilities.mapToAnnotation(locatorInfo);
        // A missing UID defaults to an empty string, which isValidUMID rejects, so it is treated
        // as unset.
        String locatorUid = locatorInfo.getString(AnnotationUtilities.FRAMELOCATOR_UID, "");
    
        if (!AnnotationUtilities.isValidUMID(locatorUid)) {
            LOG
                    .log(Level.FINE, "No UID set in database for locator ID " + locator.getKey() + ". Set UID to "
                            + annotation.getUid());

            // The whole locator is rewritten with the UID taken from mapToAnnotation. Then the
            // in-memory map is updated too, so it matches the database.
            String timecode = AbAnnotationUtilities.timeCodeFromAnnotation(requests, annotation);
            AbAnnotationUtilities.modifyAnnotation(requests, locator.getKey(), annotation, timecode);
            locatorInfo.put(AnnotationUtilities.FRAMELOCATOR_UID, annotation.getUid().toString());
        }
        return annotation;
    }

    /**
     * Calculates the timecode property for the given annotation, based on the mobs fps and start.
     * 
     * @param requests The request to use
     * @param annotation The annotation to compute timecode for
     * @return the timecode
     * @throws CommandFailedException if anything went wrong accessing the server
     */
    public static String timeCodeFromAnnotation(AbRequestFactory requests, FrameAnnotation annotation) throws CommandFailedException {
        try {
            DbNode node = requests.connection().getNodeCache().get(requests.handle());
            String fpsString = node.properties().getString(PropertyKey.FPS);
    
            float rate = Float.valueOf(fpsString);
    
            String clipStart = node.properties().getString(PropertyKey.START);
            // Drop-frame mode is taken from the clip start string, not from the rate.
            boolean dropFrame = TimeCode.isDropFrame(clipStart);
    
            TimeCode clipStartTc = TimeCode.valueOf(rate, clipStart);
            // Frame offset plus clip start, e.g. frame 50 at 25 fps from 01:00:00:00 gives
            // 01:00:02:00; the frame number is truncated to int.
            return TimeCode.valueOf(rate, dropFrame, (int) annotation.getFrameNumber()).add(clipStartTc).toString();
        } catch (PropertyNotSetException e) {
            LOG.info("Cannot calculate timecode for frame annotation " + annotation.getUid()
                    + " because Mob is lacking FPS or START property.");
            // A missing or unparsable FPS or START yields an empty timecode instead of failing the
            // write.
            return "";
        } catch (ParseException | NumberFormatException e) {
            LOG.info("Cannot calculate timecode for frame annotation " + annotation.getUid()
                    + " because FPS property cannot be parsed.");
            return "";
        }
    }

    /**
     * Create or modify annotations.
     * 
     * @param requests The request to use
     * @param existingAnnotations Contains all existing annotations as a map where the key is the annotation uid
     * @param workingAnnotations
     * @throws CommandFailedException
     */
    public static void createModifyAnnotations(AbRequestFactory requests, Map<UMID, Integer> existingAnnotations,
            List<AnnotationInfo> workingAnnotations) throws CommandFailedException {
        // Each permission is checked once, just before the first modify or first create; a kind
        // that never occurs is never checked.
        boolean canCreate = false;
        boolean canModify = false;
        for (AnnotationInfo info : workingAnnotations) {
            // An annotation whose UID has a known locator id is modified; every other one becomes
            // a new locator.
            Integer pcid = existingAnnotations.get(info.getAnnotation().getUid());
            String timecode = AbAnnotationUtilities.timeCodeFromAnnotation(requests, info.getAnnotation());
    
            if (pcid != null) {
                if (!canModify) {
                    checkPermission(requests, false);
                    canModify = true;
                }
    
                AbAnnotationUtilities.modifyAnnotation(requests, pcid, info.getAnnotation(), timecode);
            } else {
                if (!canCreate) {
                    checkPermission(requests, true);
                    canCreate = true;
                }
                AbAnnotationUtilities.createAnnotation(requests, info.getAnnotation(), timecode);
            }
        }
    }

    /**
     * Modifies the given annotation {@link FrameAnnotation} overwriting the old anonymous property map.
     * 
     * @param requests The request to use
     * @param pcid the id of the property to modify
     * @param annotation The annotation to use
     * @param timecode The timecode
     * @throws CommandFailedException
     */
    public static void modifyAnnotation(AbRequestFactory requests, int pcid, FrameAnnotation annotation,
            String timecode) throws CommandFailedException {
        // Replaces the whole stored value; no fields of the old locator are merged.
        FrameLocator locator = AnnotationUtilities.toFrameLocatorWithTimecode(annotation, timecode);

        // set the anonymous property value
        ParamList inParams = new ParamList();
        inParams.set("Handle", 0);
        inParams.set("ID", pcid);
        inParams.set("Value", locator.toString());
        requests.connection().runCommand(requests.handle(), "NxNServer_SetAnonymousProperty", inParams);
    }

    /**
     * Create the given annotation {@link FrameAnnotation}.
     * 
     * @param requests The request to use
     * @param annotation The annotation to create
     * @param timecode The timecode
     * @return the id of the created annotation
     * @throws CommandFailedException
     */
    private static int createAnnotation(AbRequestFactory requests, FrameAnnotation annotation, String timecode) throws CommandFailedException {
        FrameLocator locator = AnnotationUtilities.toFrameLocatorWithTimecode(annotation, timecode);
        // create the anonymous property
        ParamList inParams = new ParamList();
        inParams.set("Handle", 0);
        inParams.set("Value", locator.toString());
        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NxNServer_CreateAnonymousProperty", inParams);

        // Id of the new anonymous property as assigned by the server.
        return outParams.getInt("ID");
    }

    /**
     * Check the permissions for modify or create locator.
     *
     * @param requests The request to use
     * @param bCreate selects the create locator permission if true, the modify locator permission otherwise
     * @throws CommandFailedException
     */
    private static void checkPermission(AbRequestFactory requests, boolean bCreate) throws CommandFailedException {
        
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
        // Rendered effects on servers emulating referenced assets are not checked.
        if (node.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)
                && node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "").equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT)) {
            return;
        }

        AbPermissionUtils.findModifiableNode(
                requests.cached(DbNode.class),
                bCreate ? PermissionChecker.CreateLocatorPermissionChecker
                        : PermissionChecker.ModifyLocatorPermissionChecker,
                true);
    }

    /**
     * Immutable holder for the outcome of removeDuplicateLocators; the collections are handed over
     * as built, not copied.
     */
    public static class RemoveDuplicatorResult {
        private final Map<Integer, FrameLocator> locators;
        private final List<AnnotationInfo> annotations;
        private final Map<UMID, Integer> locatorIds;
        private final int removedDuplicatorCount;

        private RemoveDuplicatorResult(Map<Integer, FrameLocator> locators, List<AnnotationInfo> annotations,
                Map<UMID, Integer> locatorIds, int removedDuplicators) {
            this.locators = locators;
            this.annotations = annotations;
            this.locatorIds = locatorIds;
            this.removedDuplicatorCount = removedDuplicators;
        }

        public Map<Integer, FrameLocator> getLocators() {
            return locators;
        }

        public List<AnnotationInfo> getAnnotations() {
            return annotations;
        }

        public Map<UMID, Integer> getLocatorIds() {
            return locatorIds;
        }

        public int getRemovedDuplicatorCount() {
            return removedDuplicatorCount;
        }
    }
}
