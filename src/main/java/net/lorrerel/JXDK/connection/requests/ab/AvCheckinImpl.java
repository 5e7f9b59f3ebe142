/*
 * Checks a binary mob file into a workgroup folder as master mobs, file mobs and links, and
 * returns the resulting link nodes. execute validates the inputs and calls importBinaryFile. That
 * method parses the file into a mob list whose first entry is the principal mob, fetches existing
 * server data for all mobs in one bulk call, computes property, dependency, locator and file mob
 * changes per mob, and writes them in bulk inside one folder transaction. Instance fields carry
 * state between these steps, so capability flags, the referenced-mob list and hasLocators must be
 * set before calculateMobs runs.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.AddReferencedMobsCommand;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetUserPropertiesCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateLinksCommand;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.metadata.Restriction;
import com.dratetro.workgroup.abplugins.metadata.SSServerCheckInterface;
import com.dratetro.workgroup.abplugins.metadata.UID;
import com.dratetro.workgroup.abplugins.metadata.XMLMobParsingHelper;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvSystemProperty;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.FrameLocatorMatcher;
import com.dratetro.workgroup.abplugins.util.MediaStatusUtil;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.abplugins.util.RestrictionMatcher;
import com.dratetro.workgroup.abplugins.util.WorkspaceNodeAttribute;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.CreateVersionPolicy;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.wghelpers.timecode.IncompatibleTimeCodeException;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Configured through its setters before execute is called. The result lists one link node per
 * written master mob, in write order; referenced assets for which the server returned a target
 * node instead of a link are left out.
 */
final public class AvCheckinImpl extends AvCommand<List<LinkNode>>
{
    private static final Logger LOG = Logger.getLogger(AvCheckinImpl.class.getName());


    //
    // Determines how mob files are to be added to the workgroup server.
    // 
    private CheckInMobCommand.CheckInType checkInType = CheckInMobCommand.CheckInType.FOLDER;

    /**
     * Only LOCAL_BIN changes behaviour in this class: collectProperties then adds mobAttributes,
     * and the rendered-effect catalog restriction in importBinaryFile does not apply.
     */
    public CheckInMobCommand.CheckInType getCheckInType() { return checkInType; }

    public void setCheckInType(CheckInMobCommand.CheckInType checkInType) {
        this.checkInType = checkInType;
    }

    //
    //  AAF binary file to be checked in
    //
    private PlatformFile binaryFile = null;

    public PlatformFile getBinaryFile() {
        return binaryFile;
    }

    /**
     * Also makes the file's parent directory the output directory; retrieveAndSetMobBinaries
     * writes cloned mob binaries there, and getTempOutDirForSplitAAF falls back to it when the
     * temp directory cannot be used.
     */
    public void setBinaryFile(PlatformFile binary) {
        this.outputDir = binary.getParent();
        this.binaryFile = binary;
    }

    //
    //  Headframe image file
    //
    private PlatformFile headframeFile = null;

    public PlatformFile getHeadframeFile() {
        return headframeFile;
    }

    /**
     * setHeadframe uploads this file only for primary mobs, and only when the file is non-empty.
     */
    public void setHeadframeFile(PlatformFile h) {
        this.headframeFile = h;
    }

    /**
     * When true, every collected user and system property is written even on existing assets; when
     * false, existing assets keep their editable values, while new assets are always fully
     * written.
     */
    private boolean overrideUserProp = true;

    public boolean getOverrideUserProp() {
        return overrideUserProp;
    }

    public void setOverrideUserProp(boolean o) {
        overrideUserProp = o;
    }

    /**
     * When false, frame locators are still merged for sequences, as calculateMobProperties always
     * merges them for that mob type.
     */
    private boolean mergeFrameLocators = true;

    public boolean getMergeFrameLocators() {
        return mergeFrameLocators;
    }

    public void setMergeFrameLocators(boolean mergeFrameLocators) {
        this.mergeFrameLocators = mergeFrameLocators;
    }

    /**
     * When false, incoming restrictions are not matched at all; cleanupRestriction only fills a
     * blank user name or colour on the restrictions already stored.
     */
    private boolean mergeRestrictions = true;

    public boolean getMergeRestrictions() {
        return mergeRestrictions;
    }

    public void setMergeRestrictions(boolean mergeRestrictions) {
        this.mergeRestrictions = mergeRestrictions;
    }

    /**
     * When set, calculateMobs writes the principal mob and new non-principal mobs only; existing
     * non-principal mobs are skipped, and those without a link in the folder get one through
     * AvCreateLinksCommand.
     */
    private boolean updatePrincipalMobOnly = false;
    /**
     * Passed to collectReferenceAsset as the ReferencedAsset value for primary mobs.
     */
    private boolean referencedMob = false;
    /**
     * Set by setAMAMob and possibly forced by configuration in importBinaryFile. It turns on AAF
     * splitting in parseXML, the masterclip-only check, copying of split files to shared storage,
     * and the SPAAF flag in calculateAMAStatus.
     */
    private boolean splitAAF = false;
    private boolean forceAMA = false;
    /**
     * Read by CreateVersionIfNeeded to skip checkout and versioning of a sequence that the current
     * user last checked in or imported.
     */
    private boolean suppressVersioning = false;

    /**
     * Handed to XMLMobParsingHelper in parseXML; it stays null unless the setter is called.
     */
    private SSServerCheckInterface serverChecker;

    public void setServerChecker(SSServerCheckInterface serverChecker) {
        this.serverChecker = serverChecker;
    }

    /**
     * Copied as a whole into each master mob's property list by collectProperties, for LOCAL_BIN
     * check-ins only; defaults to an empty map, so nothing is added unless it is set.
     */
    private Map<PropertyKey, ?> mobAttributes = Collections.emptyMap();

    public Map<PropertyKey, ?> getMobAttributes() {
        return mobAttributes;
    }

    public void setMobAttributes(Map<PropertyKey, ?> mobAttributes) {
        this.mobAttributes = mobAttributes;
    }

    public void setUpdatePrincipalMobOnly(boolean updatePrincipalMobOnly) {
        this.updatePrincipalMobOnly = updatePrincipalMobOnly;
    }

    public boolean getUpdatePrincipalMobOnly() {
        return updatePrincipalMobOnly;
    }

    public boolean isReferencedMob() {
        return referencedMob;
    }

    public void setReferencedMob(boolean referencedMob) {
        this.referencedMob = referencedMob;
    }

    /**
     * Stores into splitAAF; true requests the AMA check-in path in importBinaryFile, which
     * configuration can still override.
     */
    public void setAMAMob(boolean amaMob) {
        splitAAF = amaMob;
    }

    public void setForceAMA(boolean forceAMA) {
        this.forceAMA = forceAMA;
    }

    public void setSuppressVersioning(boolean suppressVersioning) {
        this.suppressVersioning = suppressVersioning;
    }

    // Used to store the container for the top level mob
    private FolderNode containerNode;

    //
    // Output directory for generated files
    //
    private String outputDir;

    //
    // Output directory for AMA split AAF files
    //
    private String outputDirForSplitAAF;

    //
    // Output directory for AMA split AAF files for MI
    //
    private String outputDirForMI;

    // Reference to the MetaDataExtractor library
    private MetaDataExtractor mappedFile = new MetaDataExtractor();

    // List of temporary files to be removed at end of execute
    private List<String> temporaryFiles = new ArrayList<String>();

    //
    // Top level node that needs to be version
    //
    private DbNode nodeNeedsToBeVersioned;

    /**
     * Built from the project's resolution list when the transaction starts. calculateFileMobs adds
     * each locator format to it, and updateResolutionList writes it back only when isChanged
     * reports a change.
     */
    private PipeDelimitedString ssServerResolutionList;

    /**
     * True when any mob has positioned comments. It is set before calculateMobs and passed to
     * FrameLocatorMatcher as the removeClipLocatorsWithoutUID setting.
     */
    private boolean hasLocators;

    private boolean hasRestrictions;

    //
    //  Flag for whether the server has the add referenced mobs command.
    //
    private boolean bServerHasAddRefMobsCmd;


    //
    //  Flag for whether the server updates the value of the 'inuse' system property.
    //
    private boolean bServerUpdatesInUseFlag;

    //
    // Set when a rendered effect is checked in to the catalogs.
    //
    private boolean createRenderedEffectLinks = false;

    /**
     * Set by isSpanningMobShorter when an existing spanning asset is longer than the incoming mob;
     * writeMMOBInfoList then does not upload the primary binary.
     */
    private boolean ignoreOutdatedSpanning = false;

    /**
     * Created only when the server has the add-referenced-mobs command, and null otherwise.
     * calculateMobRelatives checks for null before adding sequence dependencies, and
     * updateReferencedMobsServerImpl reads it only on the path where it exists.
     */
    private List<AddReferencedMobsCommand.AddReferenceMobInfo> addReferencedMobInfos;

    /**
     * IDs of mobs dropped from a dependency list. calculateMobRelatives collects them when the
     * server does not maintain the in-use flag, and updateInUseFlags later sends an IN_USE update
     * for each of them.
     */
    private List<String> notInUseList = new ArrayList<String>();

    /**
     * Consulted by convertGetToSetMasterMobs: an ID in this list gets IN_USE true, and every other
     * ID gets false; an ID found in both lists therefore gets true.
     */
    private List<String> inUseList = new ArrayList<String>();

    //
    // Mob properties list that is fetched from the server
    //
    private final static PropertyList ReferencedMMOBPropertyList = PropertyList.unmodifiablePropertyMap(createReferencedMMOBPropertyList());
    /**
     * Base fetch list for retrieveMobInfoList. Because it is wrapped unmodifiable and shared by
     * all instances, that method copies it before adding resolution and user property keys.
     */
    private final static PropertyList MMOBPropertyList = PropertyList.unmodifiablePropertyMap(createMMOBPropertyList());

    /**
     * Properties requested for existing file mobs in preProcessingFMOB, where only the presence of
     * a node matters.
     */
    private final static PropertyList FMOBBinaryPropertyList = PropertyList.unmodifiablePropertyMap(createFMOBBinaryPropertyList());

    /**
     * System attribute names that createSystemProperties skips instead of writing them as
     * properties.
     */
    private final static Set<String> IgnoreMOBAttributeList = Collections.unmodifiableSet(createIgnoreList());

    /**
     * Per-phase durations in milliseconds, printed tab-separated at the end of execute when timing
     * logging is configured; responseHandlerTiming adds up every handler call rather than being
     * reset.
     */
    private long retrieveXMLTiming;
    private long cloneMobsFromFileTiming;
    private long createAssetTiming;
    private long updateReferencedMobsTiming;
    private long calculateAssetTiming;
    private long SetAAFTiming;
    private long setHeadframeTiming;
    private long responseHandlerTiming;

    /**
     * Sum of the XML retrieval and mob cloning times; cloneMobsFromFileTiming keeps its previous
     * value when a run had no binaries to clone.
     */
    public long getAAFTiming()
    {
        return (retrieveXMLTiming + cloneMobsFromFileTiming);
    }

    @Override
    public Object clone() { 
        AvCheckinImpl param = (AvCheckinImpl) super.clone();
        if(containerNode != null)
            param.containerNode = this.containerNode;
        param.overrideUserProp = this.overrideUserProp;
        return param;
    }

    /**
     * Properties requested for link nodes by updateReferencedMobsClientImpl and
     * performBulkGetMasterMobForInUseFlagUpdate, both of which also ask for link-node parents.
     */
    private static PropertyList createReferencedMMOBPropertyList() {
        PropertyList plist = new PropertyList();
        plist.put(PropertyKey.NAME_DIRECT, "");
        plist.put(PropertyKey.MIMETYPE_FORWARD, "");
        plist.put(PropertyKey.DBPATH_DIRECT, "");
        plist.put(PropertyKey.PARENTHANDLE_DIRECT, "");
        plist.put(AvPropertyKeys.ORIGINAL_HOST, "");
        plist.put(AvPropertyKeys.DRM_STATUS, "0");
        plist.put(AvPropertyKeys.MOB_COMPLETE_FORWARD,"1");
        plist.put(AvPropertyKeys.MEDIA_STATUS, null);
        plist.put(AvPropertyKeys.META_DATA_TYPE, "");
        return plist;
    }

    /**
     * Properties fetched for every mob in retrieveMobInfoList. Later steps read several of them
     * from the target node list, for example MOB_COMPLETE_FORWARD in isMobComplete,
     * CURRENT_VIDEO_RES in calculateFileMobs, AMA_STATUS in calculateAMAStatus and META_DATA_TYPE
     * in calculateMetadataUpdateAllowed.
     */
    private static PropertyList createMMOBPropertyList() 
    {
        PropertyList plist = new PropertyList();
        plist.put(PropertyKey.VERSIONNUM_DIRECT, "");
        plist.put(PropertyKey.NAME_DIRECT, "");
        plist.put(PropertyKey.MIMETYPE_FORWARD,"");
        // add action 
        plist.put(PropertyKey.ACTION_DIRECT.deriveKey(PropertyKey.FORWARD_TO_TARGET, 0),"");
        // add changeBy
        plist.put(PropertyKey.CHANGEDBY_DIRECT.deriveKey(PropertyKey.FORWARD_TO_TARGET, 0),"");
        // add type
        plist.put(AvPropertyKeys.META_DATA_TYPE, "");
        plist.put(AvPropertyKeys.MOB_COMPLETE_FORWARD,"1");
        // add path
        plist.put(PropertyKey.DBPATH_DIRECT, "");

        // add aafbinary
        plist.put(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, "");
        plist.put(AvPropertyKeys.ORIGINAL_HOST, "");
        plist.put(AvPropertyKeys.DRM_STATUS, "0");
        plist.put(AvPropertyKeys.REFERENCED_ASSET, false);
        plist.put(AvPropertyKeys.MEDIA_STATUS, null);
        plist.put(AvPropertyKeys.CURRENT_VIDEO_RES, "");
        plist.put(AvPropertyKeys.AUDIO_FORMAT, "");
        plist.put(AvPropertyKeys.WORKSPACE, null);
        plist.put(AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET, "");
        plist.put(AvPropertyKeys.AMA_STATUS, "");
        plist.put(AvPropertyKeys.AMA_SPANNING,"0");
        return plist;
    }

    private static PropertyList createFMOBBinaryPropertyList() 
    {
        PropertyList plist = new PropertyList();

        // add binary
        plist.put(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET,"");

        return plist;
    }

    /**
     * Holds only the AMA marker attribute, which isAMAMob reads from the mob directly instead of
     * storing it as a property.
     */
    private static Set<String> createIgnoreList()
    {
        Set<String> ignoreSet = new HashSet<String>(4);
        ignoreSet.add("_IS_AMA");
        return ignoreSet;
    }

    /**
     * A null list or a missing value counts as complete; only the exact string 0 marks the mob
     * incomplete. For example, value 0 gives false, while value 1 or an absent value gives true.
     */
    private static boolean isMobComplete(PropertyMap targetNodePropertyList)
        throws CommandFailedException
    {
        if (targetNodePropertyList != null) {
            String mobComplete =
                targetNodePropertyList.getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1");
            if (mobComplete.equals("0")) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the transfer type is exactly the string 1; a null list or a missing value
     * gives false.
     */
    private static boolean isProxyMob(PropertyMap targetNodePropertyList)
        throws CommandFailedException
    {
        boolean isPM = false;
        if (targetNodePropertyList != null) {
            String proxyMob =
                targetNodePropertyList.getString(AvPropertyKeys.TRANSFER_TYPE_FORWARD, "0");
            isPM = proxyMob.equals("1");
        }
        return isPM;
    }

    /**
     * Clones the named mobs out of the checked-in binary file into outputDir, one file per mob
     * named after the node, then uploads each as that node's AAF binary and records the path so
     * execute deletes it later. Null lists are rejected, and an empty mob list succeeds without
     * any cloning.
     */
    private boolean retrieveAndSetMobBinaries(List<Node> temporaryMobList, List<String> temporaryFilelist)
        throws CommandFailedException
    {
        if ((temporaryMobList == null) || (temporaryFilelist == null)) {
            String errorStr = InterplayLegacyLocalization.getInstance().
                getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }
        if (temporaryMobList.isEmpty()) { return true; }
        LOG.log(Level.FINE, "retrieveDependentMobBinaries(" + temporaryMobList + ',' + temporaryFilelist + ')');

        // The node names serve as the mob IDs for cloneMobs, and idList keeps the order of
        // temporaryMobList so that index i pairs each clone with its node.
        String[] idList = new String[temporaryMobList.size()];
        for(int i = 0; i < temporaryMobList.size(); i++) {
            Node n = temporaryMobList.get(i);
            idList[i] = n.getName();
        }

        long start = System.currentTimeMillis();
        int s;
        // Only one thread at a time runs this or any other block synchronized on the extractor's
        // shared lock object.
        synchronized (MetaDataExtractor.LOCK) {
            s = mappedFile.cloneMobs(binaryFile.getPath(), idList, outputDir); 
        } 
        long stop = System.currentTimeMillis();
        LOG.log(Level.FINE, "cloneMobsFromFile returns: " + s);
        cloneMobsFromFileTiming = stop - start;
        logTiming("cloneMobsFromFile", cloneMobsFromFileTiming);
        // Only a return value of 0 counts as success. On any other value no binary is set, and
        // writeAllMobInfoList fails the check-in on the false result.
        if (s == 0) {
            for(int i = 0; i < temporaryMobList.size(); i++) {
                // The cast requires every queued node to be a FileNode, since setBinary takes one.
                FileNode n = (FileNode) temporaryMobList.get(i);
                // The clone is looked up at outputDir plus the platform separator plus the mob ID,
                // matching the names passed to cloneMobs.
                String filepath = outputDir + File.separatorChar + idList[i];
                PlatformFile binary = PlatformManager.fileFromLocalPath(filepath);
                setBinary(n, binary);
                temporaryFilelist.add(filepath);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Asks the server for the project's user property names and adds each as an empty-valued key,
     * so the bulk get also returns the existing user properties that the override rules compare
     * against.
     */
    private void mergeUserPropertyList(ResponseHandler handler, PropertyList pList)
        throws CommandFailedException, OperationVetoException {
        GetUserPropertiesCommand getUserPropsCmd = GetUserPropertiesCommand.create();
        List<String> userPropList= getUserPropsCmd.execute(handler, getProjectNode());

        for(String pName : userPropList) {
            PropertyKey k = PropertyKey.get(pName,16);
            LOG.log(Level.FINE, "Adding UserProperty "+ pName + " to GetList" );
            pList.put(k,"");
        }
    }

    /**
     * Adds one ResolutionList key per locator format of each mob, so the bulk get returns the
     * stored entries for every format the incoming mobs use; repeated formats collapse into a
     * single key because pList is a map.
     */
    private static void collectRequiredResolutions(PropertyList pList, List<mob> mobList)
        throws OperationVetoException, CommandFailedException
    {
        for(mob element : mobList) {
            Iterator<locator> iter = element.locatorIterator();
            while(iter.hasNext()) {
                locator loc = iter.next();
                pList.put(PropertyKey.get("com.dratetro.workgroup.ResolutionList." + loc.getFormat(), 16), "");
            }
        }
    }

    /**
     * Fetches existing server data for all mobs in one bulk call and returns it keyed by AAF ID
     * string, the key callers use for lookups. Dependencies are requested because
     * calculateMobRelatives reads the forward dependencies and collectInUseFlag the backward ones.
     */
    private Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> retrieveMobInfoList(ResponseHandler handler, List<mob> mobList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::retrieveMobInfoList(" + mobList.size() + ')');
        List<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();
        for (mob m : mobList) 
        {    
            LOG.log(Level.FINE, "Adding id to mmobInfoGetList, id=" + m.getID().toAAFIDString());

            mmobInfoGetList.add(new MasterMobInfoGet(containerNode,
                        m.getID().toAAFIDString()));
        }

        // Both anonymous handles are fetched: cleanupRestriction treats HANDLE_1 entries as
        // restrictions, and the matchers read the whole anonymous map.
        AnonymousPropertyList apList = new AnonymousPropertyList();
        apList.putKey(AnonymousPropertyKey.HANDLE_0);
        apList.putKey(AnonymousPropertyKey.HANDLE_1);

        // The copy is needed because MMOBPropertyList is unmodifiable and the next two calls add
        // keys.
        PropertyList fetchPropertyList = PropertyList.copy(MMOBPropertyList);
        collectRequiredResolutions(fetchPropertyList, mobList);
        mergeUserPropertyList(handler, fetchPropertyList);

        for(Map.Entry<PropertyKey, Object> et: fetchPropertyList.entrySet())
        {
            PropertyKey k = et.getKey();
            LOG.log(Level.FINE,"AvCheckin::retrieveMobInfoList Fetch List, key="+ k.toString());
        }

        GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(mmobInfoGetList);
        // The same property list is requested for both the link node and the target node of each
        // mob.
        cmd.setLinkNodeProperties(fetchPropertyList);
        cmd.setTargetNodeProperties(fetchPropertyList);
        cmd.setAnonymousProperties(apList);
        cmd.setDoGetDependencies(true);
        LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with fetchList.size()=" + fetchPropertyList.size());
        LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=" + mmobInfoGetList.size());
        return (cmd.executeGetMasterMobInfoBulk(handler, getProjectNode()).getMasterMobInfos());
    }

    /**
     * Only sequences are versioned, and the mob must carry a type attribute. Unless suppression
     * applies, the node is checked out if needed and kept in nodeNeedsToBeVersioned;
     * importBinaryFile checks it in with a new version after the writes, or undoes the checkout on
     * failure.
     */
    private void CreateVersionIfNeeded(ResponseHandler handler, DbNode fNode, mob m)
        throws OperationVetoException, CommandFailedException
    {
        String mobType = (String) m.getSysAttr("type");
        if(mobType.equals("sequence"))
        {
            // Versioning is skipped only when all three hold: suppression was requested, CHANGEDBY
            // equals the current user, and the ACTION value maps to check-in or import. A sequence
            // last checked in by another user is still versioned.
            if (suppressVersioning
                    && (fNode.properties())
                    .getString(PropertyKey.CHANGEDBY_DIRECT, "")
                    .equals(JXDKUtilities.getProjectNode(fNode)
                        .getCurrentUser()
                        .getName())
                    && EnumSet.of(VersionNode.ActionType.ACTION_CHECK_IN, VersionNode.ActionType.ACTION_IMPORT)
                    .contains(VersionNode.ActionType.valueOf(
                        fNode.properties().getInt(PropertyKey.ACTION_DIRECT, 0)))) {
                LOG.log(Level.FINER, "Versioning is suppressed for this node");
            } else {
                if(fNode.isCheckedOut() == false)
                {
                    LOG.log(Level.FINE, "Node is not checked out, dbpath="+fNode.getDbPath());
                    CheckOutCommand coP = CheckOutCommand.create();
                    // The checkout is session-dependent and happens before any write; the catch
                    // blocks in importBinaryFile undo it if the check-in fails.
                    coP.setSessionDependent(true);
                    coP.executeCheckOut(handler, fNode);             
                }
                // The field holds one node, so when several sequences reach this point only the
                // last is versioned.
                nodeNeedsToBeVersioned = fNode;
            }
        }
    }

    /**
     * A non-primary mob is always marked in use, while a primary mob is in use only if another mob
     * already depends on it on the server. For example, a new primary clip with no backward
     * dependencies gets IN_USE false. Nothing is written when there is no server info.
     */
    private static void collectInUseFlag(String primary,
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, PropertyList pList)
    {
        LOG.log(Level.FINE, "AvCheckinImpl::collectInUseFlag(" + primary + ',' + mmobInfo + ',' + pList + ')');
        if(mmobInfo == null) return;

        boolean in_use;
        if(!primary.equals("1"))
        {
            in_use = true;
        } else {
            /* the mob is in use if it has backward dependencies */
            List<String> existingParents = mmobInfo.getAbstractBackwardDependencyMobs();
            in_use = !existingParents.isEmpty();
        }

        LOG.log(Level.FINE, new StringBuilder().append("AvCommand::collectProperty(")
                .append(pList).append(',')
                .append("InUse")
                .append(',')
                .append(in_use)
                .append(')')
                .toString());

        pList.put(AvPropertyKeys.IN_USE, in_use);
    }

    /**
     * Records ZipInputStream as the decompression class for every MIME type except rendered
     * effects, matching setBinary, which uploads binaries through ZipOutputStream.
     */
    private static void collectAAFBinaryDecompressionClass(String mimeType, PropertyList pList) 
    {
        if(!mimeType.equalsIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT))
        {
            pList.put(AvPropertyKeys.AAFBINARY_DECOMPRESSION_CLASS, ZipInputStream.class.getName());
        } 
    }

    /**
     * A DRM status of 1 on the incoming mob wins; otherwise the stored value is kept, defaulting
     * to 0 for new assets. So a check-in never lowers a DRM status of 1 already on the server.
     */
    private static void collectDRMFlag(PropertyList targetNodePropertyList, mob m, PropertyList pList) 
        throws CommandFailedException
    {
        String drm = (String) m.getSysAttr("NxNServer_WG_DRMStatus");

        if ("1".equals(drm)) {
            pList.put(AvPropertyKeys.DRM_STATUS, "1");
        } else {
            if (targetNodePropertyList == null) {
                pList.put(AvPropertyKeys.DRM_STATUS, "0");
            } else {
                String flag = targetNodePropertyList.getString(AvPropertyKeys.DRM_STATUS, "0");
                pList.put(AvPropertyKeys.DRM_STATUS, flag);
            }
        }
    }

    /**
     * Copies the Video value that createSystemProperties put into pList over to CURRENT_VIDEO_RES.
     * Nothing changes when no Video value was collected, for example when a proxy Video value was
     * held back on an existing asset.
     */
    private static void collectCurrentResolutionsFlag(PropertyList pList) throws CommandFailedException 
    { 
        /* get current video resolution */
        String videoResolution = pList.getString(AvPropertyKeys.VIDEO, "");
        if(videoResolution.length() > 0)
        {
            LOG.log(Level.FINE, "AvCommand::collectCurrentResolutionsFlag(" + AvPropertyKeys.CURRENT_VIDEO_RES.getPropertyName() + '=' + videoResolution + ')');
            pList.put(AvPropertyKeys.CURRENT_VIDEO_RES, videoResolution);
        }
    }

    /**
     * Primary mobs take the caller's referenced flag. A non-primary mob without a link node is
     * marked referenced, and one with an existing link node is left with its stored value.
     * mimeType is not consulted.
     */
    private static void collectReferenceAsset(PropertyMap pList, String mimeType,
            String primary, boolean referenced, PropertyList linkNodePropertyList) throws CommandFailedException 
{
        if (primary.equals("1")) {
            LOG.log(Level.FINE,
                    new StringBuilder().append("AvCommand::collectProperty(")
                    .append(pList).append(',')
                    .append("com.dratetro.workgroup.Property.System.ReferencedAsset")
                    .append(',')
                    .append(referenced)
                    .append(')')
                    .toString());
            pList.put(AvPropertyKeys.REFERENCED_ASSET, referenced);
        } else if (linkNodePropertyList == null) {
            LOG.log(Level.FINE,
                    new StringBuilder().append("AvCommand::collectProperty(")
                    .append(pList).append(',')
                    .append("com.dratetro.workgroup.Property.System.ReferencedAsset")
                    .append(',')
                    .append(true)
                    .append(')')
                    .toString());
            pList.put(AvPropertyKeys.REFERENCED_ASSET, true);
        } else {
            LOG.log(Level.FINE,
                    "AvCommand::collectReferenceAsset, reference asset does not "
                    +"need to be updated, existing value="
                    +linkNodePropertyList.getString(AvPropertyKeys.REFERENCED_ASSET,
                        "0"));
        }
}

    /**
     * Builds the master mob update for one mob. It collects properties from the parsed mob, adds
     * reference, in-use, decompression, DRM, resolution and AMA values, then attaches frame
     * locator and restriction changes. It returns null when id or m is null, and mmobInfo must not
     * be null because it is read directly.
     */
    private MasterMobInfoSet calculateMobProperties(ResponseHandler handler, String id, mob m,
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo) 
        throws CommandFailedException, OperationVetoException 
    {
        if ((id == null) || (m == null)) return null;

        LOG.log(Level.FINE, "AvCheckinImpl::calculateMobProperties(" + id + ',' + m + ',' + mmobInfo + ')');

        /* get target node and create version to current target node if needed*/
        DbNode targetNode = mmobInfo.getTargetNode();
        // The primary internal attribute must be present, since it is compared with the string 1
        // without a null check.
        String primary = (String) m.getInternalAttr("primary");
        PropertyList pList = new PropertyList();

        // Versioning only applies to an existing primary asset. A short mob without one fails the
        // whole check-in with InvalidShortCheckin.
        if((targetNode != null) && primary.equals("1"))
        {
            LOG.log(Level.FINE, "AvCheckin::Found asset " + targetNode.getDisplayName());
            CreateVersionIfNeeded(handler, targetNode, m);
        } else{
            LOG.log(Level.FINE, "AvCheckin::Asset " + id + " not found or not primary");
            if (m.isShort()) {
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), 
                        "com.dratetro.workgroup.abplugins.exception.InvalidShortCheckin", new Object[0]);
            }
        }

        // New assets get a null target list, which isPropertyOverwritable treats as permission to
        // write every property.
        PropertyList targetNodePropertyList = (targetNode != null ?
            mmobInfo.getTargetNodePropertyList() : null);
        PropertyList linkNodePropertyList = mmobInfo.getLinkNodePropertyList();

        /* collect mob properties from XML  */
        String mimeType = collectProperties(m, targetNodePropertyList, pList);

        collectReferenceAsset(pList, mimeType, primary, isReferencedMob(), linkNodePropertyList);

        // When the server maintains IN_USE itself, no value is sent from here.
        if(!bServerUpdatesInUseFlag)
        {
            collectInUseFlag(primary, mmobInfo, pList);
        }


        /* mark the binary as zipped unless it is a rendered effect */
        collectAAFBinaryDecompressionClass(mimeType, pList);

        /* set DRM flag */
        collectDRMFlag(targetNodePropertyList, m, pList);

        // The current resolution is set for new assets and for primary mobs, so an existing
        // non-primary asset keeps the one already stored.
        if((targetNode == null) || primary.equals("1"))
        {
            /* set current resolution */
            collectCurrentResolutionsFlag(pList);
        }
        // AMA status is computed only for primary masterclips.
        if(primary.equals("1") && mimeType.equalsIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP)) {
            calculateAMAStatus(targetNodePropertyList, m, pList);
        }

        MasterMobInfoSet mobInfoSet = new MasterMobInfoSet(containerNode, id, mimeType);

        // When an existing spanning asset is longer than this mob, the collected properties are
        // not sent at all, and the same call sets ignoreOutdatedSpanning so writeMMOBInfoList
        // skips the binary. Locator and restriction changes are still attached below.
        if (!isSpanningMobShorter(mmobInfo.getTargetNode(), m)) {
            mobInfoSet.setPropertyUpdateList(pList);
        }

        String mobType = (String) m.getSysAttr("type");
        // Sequences always merge frame locators, whatever the merge setting says.
        if(getMergeFrameLocators() || mobType.equals("sequence"))
        {
            handleFrameLocator(m, mmobInfo, mobInfoSet);
        }
        if(getMergeRestrictions())
        {
            handleRestriction(m, mmobInfo, mobInfoSet);
        }else{
            cleanupRestriction(mmobInfo, mobInfoSet);
        }
        return mobInfoSet;
    }

    /**
     * A new asset gets AMA plus NONATIVE for an AMA mob and no flags otherwise. An existing asset
     * keeps its stored flags, gains AMA for an AMA mob, or loses NONATIVE for a non-AMA mob, which
     * also forces the write. For example, stored AMA and NONATIVE with a native mob gives AMA
     * alone. SPAAF is added when splitting.
     */
    private void calculateAMAStatus(PropertyList targetNodePropertyList, mob m, PropertyList pList) {
        Set<JXDKConstants.AMAFlag> flags = null;
        boolean forceAMAProperty = Configuration.getInstance()
            .getBoolean("com.dratetro.workgroup.AvCheckinCmd.ForceAMAProperty", false);
        if (targetNodePropertyList == null) {
            if(isAMAMob(m)) {
                flags = EnumSet.of(JXDKConstants.AMAFlag.AMA, JXDKConstants.AMAFlag.NONATIVE);
            } else {
                flags = EnumSet.noneOf(JXDKConstants.AMAFlag.class);
            }
        } else {
            // acknowledge the existing AMA status
            flags = JXDKConstants.AMAFlag.getFlagsFromString(targetNodePropertyList.getString(
                        AvPropertyKeys.AMA_STATUS,
                        null));
            if (isAMAMob(m)) {
                flags.add(JXDKConstants.AMAFlag.AMA);
            } else {
                // remove NONATIVE flag, in case spanning AAF is checked in over
                // existing AMA asset with non-AMA AAF
                flags.remove(JXDKConstants.AMAFlag.NONATIVE);
                forceAMAProperty = true;
            }
        }
        if(splitAAF)
        {
            flags.add(JXDKConstants.AMAFlag.SPAAF);
        }

        // An empty set is written only when forced, so a new non-AMA clip without the
        // configuration option gets no AMA_STATUS value.
        if(forceAMAProperty || !flags.isEmpty()) {
            LOG.log(Level.FINE, "AvCheckin::calculateAMAStatus::put("
                    + AvPropertyKeys.AMA_STATUS.getPropertyName()
                    + ", "
                    + flags);
            pList.put(AvPropertyKeys.AMA_STATUS, JXDKConstants.AMAFlag.getIntFromFlags(flags));
        }

    }

    /**
     * Diffs the server's forward dependencies against the mob's new dependency list: IDs only in
     * the new list are added and IDs only on the server are removed. For example, server [A, B]
     * and mob [B, C] give add [C] and remove [A]. Without server info the mob is treated as having
     * no children yet.
     */
    private void calculateMobRelatives(MasterMobInfoBulkResultGet.MasterMobInfoResultGet mobInfoGet, mob m, MasterMobInfoSet mobInfoSet) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::calculateMobRelatives(" + mobInfoGet + ',' + mobInfoSet + ')');
        List<String> existingChildren;

        if(mobInfoGet != null)
        {
            existingChildren = mobInfoGet.getAbstractForwardDependencyMobs();
        }else{
            existingChildren = new ArrayList<String>();
        }

        LOG.log(Level.FINE, "AvCheckinImpl::calculateMobRelatives, existingChildren.size =" + existingChildren.size());
        List<String> addDependencyList = new ArrayList<String>();
        List<String> removeDependencyList = new ArrayList<String>();

        List<mob> newChildren = m.getDependencyList();
        LOG.log(Level.FINE, "AvCheckinImpl::calculateMobRelatives, newChildren.size =" + newChildren.size());

        for(mob child : newChildren)
        {
            String id = child.getID().toAAFIDString();
            if(!existingChildren.contains(id))
            {
                addDependencyList.add(id);
            }
        }

        for(String existingID : existingChildren)
        {
            // List.contains compares through mob.equals, so the probe mob carries only the ID
            // being tested.
            mob tempMob = new mob();
            tempMob.setMobID(existingID);
            if(!newChildren.contains(tempMob))
            {
                removeDependencyList.add(existingID);
            }
        }

        LOG.log(Level.FINE, "addDependencyList.size ="+addDependencyList.size());
        LOG.log(Level.FINE, "removeDependencyList.size ="+removeDependencyList.size());
        if(!(addDependencyList.isEmpty()))
        {
            mobInfoSet.setDependencyUpdateIds(addDependencyList);
            String mobType = (String) m.getSysAttr("type");
            // Only sequences feed the server-side add-referenced-mobs command, and only when that
            // command exists; the copy keeps the command's list separate from the list given to
            // the update.
            if(mobType.equals("sequence") && (addReferencedMobInfos != null)) {
                String mobId = m.getID().toAAFIDString();
                addReferencedMobInfos.add(
                        new AddReferencedMobsCommand.AddReferenceMobInfo(containerNode, 
                            mobId, 
                            new ArrayList<String>(addDependencyList)));
            }
        }

        if(!(removeDependencyList.isEmpty())){
            mobInfoSet.setDependencyRemoveIds(removeDependencyList);
            // Removed children are queued for an IN_USE update only when the server does not
            // maintain the flag itself.
            if (!bServerUpdatesInUseFlag)
            {
                notInUseList.addAll(removeDependencyList);
            }
        }

    }

    /**
     * For each folder that links to the sequence, other than the check-in folder, adds one update
     * per child mob that sets ReferencedAsset false in that folder. For example, a sequence linked
     * in two other folders with three children yields six updates.
     */
    private void calculateReferencedMobs(MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult,
            List<mob> newChildren, List<MasterMobInfoSet> referencedMobList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::calculateReferencedMobs(" + mmobResult + ',' + newChildren + ')');
        if(mmobResult != null)
        {
            LOG.log(Level.FINE, "AvCheckinImpl::calculateReferencedMobs, there are "+mmobResult.getLinkNodeParents().size()+" parent folders");
            Enumeration<DbNode> linkNodeParentFolders = Collections.enumeration(mmobResult.getLinkNodeParents());
            while (linkNodeParentFolders.hasMoreElements()) {
                FolderNode linkParentNode = (FolderNode)linkNodeParentFolders.nextElement();
                LOG.log(Level.FINE, "AvCheckinImpl::calculateReferencedMobs for folder="+linkParentNode.getDbPath());

                // Skip the folder the mobs are checked in to
                if(!containerNode.equals(linkParentNode))
                {
                    LOG.log(Level.FINE, "AvCheckinImpl::calculateReferencedMobs for folder != current folder so process it");

                    for(mob child : newChildren)
                    {
                        PropertyList pList = new PropertyList();
                        String childId = child.getID().toAAFIDString();
                        String mobType = (String) child.getSysAttr("type");
                        // getMIMEType needs the child's type attribute; an unrecognised type gives
                        // the unknown MIME type and a SEVERE log entry.
                        String mimeType = getMIMEType(mobType);
                        LOG.log(Level.FINE, "AvCheckinImpl::calculateReferencedMobs adding mobid="+childId+", mimetype="+mimeType);
                        MasterMobInfoSet mobInfo = new MasterMobInfoSet(linkParentNode, childId, mimeType);
                        pList.put(AvPropertyKeys.REFERENCED_ASSET, false);
                        mobInfo.setPropertyUpdateList(pList);
                        referencedMobList.add(mobInfo);
                    }
                }
            }
        }
    }

    /**
     * Uses the server command when the capability flag set in importBinaryFile says it exists, and
     * otherwise the client path, which reads and writes the link nodes itself.
     */
    private void updateReferencedMobs(ResponseHandler handler, List<mob> mobList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::updateReferencedMobs(" + mobList.size() + ')');
        long start = System.currentTimeMillis();
        if(bServerHasAddRefMobsCmd)
        {
            LOG.log(Level.FINE, "AvCheckinImpl::updateReferencedMobs using server impl");
            updateReferencedMobsServerImpl(handler);
        } else{
            LOG.log(Level.FINE, "AvCheckinImpl::updateReferencedMobs using client impl");
            updateReferencedMobsClientImpl(handler, mobList);
        }
        long stop = System.currentTimeMillis();
        updateReferencedMobsTiming = stop -start;
        logTiming("updateReferencedMobs", updateReferencedMobsTiming);
    }

    /**
     * Sends all sequence dependency additions collected by calculateMobRelatives in one command;
     * nothing is sent when none were collected.
     */
    private void updateReferencedMobsServerImpl(ResponseHandler handler) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::updateReferencedMobsServerImpl(" + addReferencedMobInfos.size() + ')');
        if(!(addReferencedMobInfos.isEmpty()))
        {
            AddReferencedMobsCommand addRefMobsCmd = AddReferencedMobsCommand.create(addReferencedMobInfos);
            addRefMobsCmd.execute(handler, containerNode);
        }
    }

    /**
     * Looks up only sequences that have dependencies, fetching their link-node parents, then
     * writes ReferencedAsset false for their children in every other folder with one bulk set.
     */
    private void updateReferencedMobsClientImpl(ResponseHandler handler, List<mob> mobList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::updateReferencedMobs(" + mobList.size() + ')');
        long start = System.currentTimeMillis();
        List<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();
        for (mob m : mobList) {
            String mobType = (String) m.getSysAttr("type");
            if (!m.getDependencyList().isEmpty() && mobType.equals("sequence")) {
                LOG.log(Level.FINE, "AvCheckinImpl::updateReferencedMobs, Adding id to mmobInfoGetList, id="
                        + m.getID().toAAFIDString());
                mmobInfoGetList.add(new MasterMobInfoGet(
                            containerNode,
                            m.getID().toAAFIDString())
                        );
            }
        }
        if (!mmobInfoGetList.isEmpty()) {
            GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(mmobInfoGetList);
            cmd.setLinkNodeProperties(ReferencedMMOBPropertyList);
            cmd.setDoGetLinkNodeParents(true);

            LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=," + mmobInfoGetList.size());
            Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> topLevelMobMap 
                = (cmd.executeGetMasterMobInfoBulk(handler, getProjectNode()).getMasterMobInfos());

            List<MasterMobInfoSet> referencedMobList = new ArrayList<MasterMobInfoSet>();
            for (mob m : mobList) {
                String id = m.getMobID().toAAFIDString();
                String mobType = (String) m.getSysAttr("type");

                if (mobType.equals("sequence")) {
                    MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult 
                        = topLevelMobMap.get(id);

                    List<mob> dependentList = m.getDependencyList();

                    if ((mmobResult != null) && !(dependentList.isEmpty())) {
                        calculateReferencedMobs(mmobResult, dependentList, referencedMobList);
                    }
                }
            }
            if (!referencedMobList.isEmpty()) {
                callSetMasterMobInfoBulk(handler, referencedMobList);
            }
        }
        long stop = System.currentTimeMillis();
        updateReferencedMobsTiming = stop -start;
        logTiming("updateReferencedMobs", updateReferencedMobsTiming);
    }

    /**
     * Turns each locator of the mob into a file mob update, records its format in the project
     * resolution list, merges resolution, workspace and current-video properties into the master
     * mob update and attaches the file mobs to it. A mob without locators yields an empty list and
     * no changes; getMMOBInfo must not be null.
     */
    private List<FileMobInfoSet> calculateFileMobs(mob m, 
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet getMMOBInfo,
            MasterMobInfoSet setMMOBInfo, List<String> tempFMOBIDList)
        throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::calculateFileMobs("+ getMMOBInfo + ',' + m + ',' + setMMOBInfo+ ')');
        List<FileMobInfoSet> fmobInfoList = new ArrayList<FileMobInfoSet>();
        List<String> fmobIDList = new ArrayList<String>();

        if (m.getLocatorListSize() > 0) {

            /* properties of the existing target node, if any */
            PropertyList targetNodePropertyList = getMMOBInfo.getTargetNodePropertyList();

            Set<String> workspaces = new HashSet<String>();
            String currentVideoResolution;
            // Starts from the stored current resolution and workspaces, so a mob without a video
            // locator keeps the stored resolution and workspaces are only ever added to.
            if (targetNodePropertyList != null) {
                currentVideoResolution =
                    targetNodePropertyList.getString(AvPropertyKeys.CURRENT_VIDEO_RES, "");
                workspaces.addAll(WorkspaceNodeAttribute.getInstance()
                        .get(targetNodePropertyList, Collections.<String>emptySet()));
            } else {
                currentVideoResolution = "";
            }

            PropertyList resolutionList = new PropertyList();
            Iterator<locator> itor = m.locatorIterator();
            // Integer.MAX_VALUE marks that no proxy video resolution has been seen yet.
            int videoResolutionID = Integer.MAX_VALUE;
            FileMobInfoSet ipvAudioFileMobInfoSet = null;

            //Gather the location information for the current resolution and add all the resolutions for
            //this mob to resolutionList
            while(itor.hasNext()) {
                locator loc = itor.next();

                ssServerResolutionList.add(loc.getFormat());

                FileMobInfoSet fmobInfo = calculateFileMob(m, loc, resolutionList);

                String trackType = loc.getType();

                // Track types starting with V are video, and the last video locator wins; for
                // example, video locators with formats F1 then F2 leave F2 as the current
                // resolution.
                if (trackType.startsWith("V")) {
                    currentVideoResolution = loc.getFormat();
                }
                // The resolution UID must parse as an integer, or a NumberFormatException leaves
                // this method.
                int resID = Integer.parseInt(loc.getResolutionUID());
                Resolution resolution = Resolutions.fromVCID(resID);
                if(!resolution.isVideo() && resolution.isProxy())
                {
                    ipvAudioFileMobInfoSet = fmobInfo;
                }
                if(resolution.isVideo() && resolution.isProxy())
                {
                    videoResolutionID = resID;
                }
                fmobInfoList.add(fmobInfo);
                fmobIDList.add(loc.getOutputIDString());
            }
            // A proxy audio resolution together with a proxy video resolution marks the mob with
            // isIPVResolution, which writeMMOBInfoList reads before queuing a binary for an
            // incomplete mob.
            if((ipvAudioFileMobInfoSet != null) && (videoResolutionID != Integer.MAX_VALUE))
            {
                m.addAttribute('S', "isIPVResolution", "1");
            }
            if (!fmobIDList.isEmpty()) {
                workspaces.addAll(AvUtil.toWorkspaceSet(m));
                WorkspaceNodeAttribute.getInstance().set(resolutionList, workspaces);
                String primary = (String)m.getInternalAttr("primary");  

                /* CurrentVideoResolution is only overridden for new assets or the primary mob */
                if((targetNodePropertyList != null) && (!primary.equals("1"))){
                    LOG.log(Level.FINE, "AvCheckin::calculateFileMobs, CurrentVideoResolution is not overriden and it is "
                            + currentVideoResolution);
                } else{
                    LOG.log(Level.FINE, "AvCheckin::calculateFileMobs, overriding CurrentVideoResolution to "
                            + currentVideoResolution);
                    resolutionList.put(AvPropertyKeys.CURRENT_VIDEO_RES, 
                        currentVideoResolution);
                }

                // The resolution properties are merged into the master mob properties already
                // computed and the list is written back to the update.
                PropertyList mmobPropList = setMMOBInfo.getPropertyUpdateList();
                mmobPropList.putAll(resolutionList);
                setMMOBInfo.setPropertyUpdateList(mmobPropList);
                setMMOBInfo.setFileMobInfoUpdateList(fmobInfoList);
                // The file mob IDs are collected for preProcessingFMOB, which asks the server
                // which of them already exist.
                tempFMOBIDList.addAll(fmobIDList);
            }
        }
        return fmobInfoList;
    }

    /**
     * Copies locator fields into file mob properties; sample rate and sample size are skipped when
     * they are the string 0, and the channel count when it is empty.
     */
    private static void createFileMobProperties(locator loc, PropertyMap pList) 
        throws CommandFailedException, OperationVetoException 
    {
        pList.put(PropertyKey.DISPLAY_NAME_FORWARD,loc.getName());
        LOG.log(Level.FINE, "createFileMobAux::put(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", " + loc.getName() +')');
        pList.put(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, loc.getLocator());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILE_MOB_LOCATORDIRECT.getPropertyName() + ", " + loc.getLocator() +')');
        pList.put(AvPropertyKeys.FILE_MOB_TYPEDIRECT, loc.getType());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILE_MOB_TYPEDIRECT.getPropertyName() + ", " + loc.getType() +')');
        pList.put(AvPropertyKeys.FILEMOBFORMATDIRECT,loc.getFormat());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILEMOBFORMATDIRECT.getPropertyName() + ", " + loc.getFormat() +')');
        pList.put(AvPropertyKeys.FILEMOBSIZEDIRECT,loc.getSize());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILEMOBSIZEDIRECT.getPropertyName() + ", " + loc.getSize() +')');
        pList.put(AvPropertyKeys.RESOLUTIONUIDDIRECT, loc.getResolutionUID());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.RESOLUTIONUIDDIRECT.getPropertyName() + ", " + loc.getResolutionUID() +')');
        if(loc.getSampleRate().equals("0") == false) 
        {
            pList.put(AvPropertyKeys.SAMPLE_RATE_DIRECT,  loc.getSampleRate());
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.SAMPLE_RATE_DIRECT.getPropertyName() + ", " + loc.getSampleRate() +')');
        }
        if(loc.getSampleSize().equals("0") == false) 
        {
            pList.put(AvPropertyKeys.SAMPLE_SIZE_DIRECT, loc.getSampleSize());
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.SAMPLE_SIZE_DIRECT.getPropertyName() + ", " + loc.getSampleSize() +')');
        }
        if(loc.getNumberOfChannels().length() > 0) {
            pList.put(AvPropertyKeys.NUM_CHANNELS_DIRECT,  loc.getNumberOfChannels());
            LOG.log(Level.FINE,"createFileMobAux::put("+AvPropertyKeys.NUM_CHANNELS_DIRECT.getPropertyName()+", "+loc.getNumberOfChannels()+')');
        }
    }

    /**
     * Remote locators get REMOTEDIRECT 1. Status 1 means offline and writes 1, and any other
     * status writes an empty string; resolutionList is only logged.
     */
    private static void createFileMobStatus(locator loc, PropertyMap resolutionList, PropertyMap pList) throws CommandFailedException, OperationVetoException  {
        LOG.log(Level.FINE, "AvCheckinImpl::createFileMobStatus(" + loc + ',' + resolutionList + ')');
        if(loc.isRemote()) {
            pList.put(AvPropertyKeys.REMOTEDIRECT,"1");
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.REMOTEDIRECT.getPropertyName() + ",1");
        } 

        boolean offline = (loc.getStatus() == 1);
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILEMOBSTATUS.getPropertyName() + ", offline=" + offline + ')');
        pList.put(AvPropertyKeys.FILEMOBSTATUS, offline? "1" : "");
    }

    /**
     * The affinity property ties the file mob to its master mob ID; preProcessingFMOB removes it
     * again for file mobs that already exist.
     */
    private FileMobInfoSet calculateFileMob(mob m, locator loc, PropertyList resolutionList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckinImpl::createFileMob(" + loc + ',' + resolutionList + ')');
        PropertyList pList = new PropertyList();

        createFileMobProperties(loc, pList);
        createFileMobStatus(loc, resolutionList, pList);
        pList.put(AvPropertyKeys.FILEMOBAFFINITYDIRECT, m.getMobID().toAAFIDString());

        LOG.log(Level.FINE,"createFileMob::setProperties("+pList.size()+')');
        return new FileMobInfoSet(loc.getOutputIDString(),pList);
    }

    /**
     * Rejects a null mob, then builds the property update and adds the dependency changes to the
     * same update object.
     */
    private MasterMobInfoSet calculateMob(ResponseHandler handler, String id, mob m, 
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo) 
        throws CommandFailedException, OperationVetoException 
    {
        if(m == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().
                getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }

        MasterMobInfoSet setMMOBInfo = calculateMobProperties(handler, id, m, mmobInfo);

        calculateMobRelatives(mmobInfo, m, setMMOBInfo);

        return setMMOBInfo;
    }

    /* creates the list of mmobinfoget for all not inuse or in use lists entries */
    private List<MasterMobInfoGet> getMasterMobForInUseFlagUpdate(List<String> notInUseList)
    {
        // Every request names containerNode, while the resulting updates are written to each mob's
        // first link parent folder.
        List<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();

        for (String id : notInUseList) {
            mmobInfoGetList.add(new MasterMobInfoGet(
                        containerNode,
                        id)
                    );
        }

        return mmobInfoGetList;
    }

    /*This gets the master mob info for a list of mob gets */
    private Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> 
        performBulkGetMasterMobForInUseFlagUpdate(ResponseHandler handler, List<MasterMobInfoGet> mmobInfoGetList)
        throws OperationVetoException, CommandFailedException
    {
        // Link-node parents are requested because convertGetToSetMasterMobs writes each update
        // into the first parent folder.
        GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(mmobInfoGetList);
        cmd.setLinkNodeProperties(ReferencedMMOBPropertyList);
        cmd.setDoGetLinkNodeParents(true);
        LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=," + mmobInfoGetList.size());
        return (cmd.executeGetMasterMobInfoBulk(handler, getProjectNode()).getMasterMobInfos());
    }

    /*returns the first parent node, or null if there isn't any */
    private static FolderNode getFirstParentNodeForInUseFlagUpdate(
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult) 
    {
        // The first parent in the server's order is used and cast to FolderNode.
        Enumeration<DbNode> linkNodeParentFolders = Collections.enumeration(mmobResult.getLinkNodeParents());

        if (linkNodeParentFolders.hasMoreElements()) {
            return (FolderNode)linkNodeParentFolders.nextElement();
        } else {
            return null;
        }

    }

    /*
     *   This converts a list of MasterMobInfoGet to MasterMobInfoSet with the correct inuse values
     *   for the master mobs.
     *   
     */
    private List<MasterMobInfoSet> convertGetToSetMasterMobs( List<MasterMobInfoGet> mmobInfoGetList,
            Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoGetResultMap)
        throws CommandFailedException
    {
        List<MasterMobInfoSet> setMMOBInfoList = new ArrayList<MasterMobInfoSet>();
        String mobid;
        MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult;

        for (MasterMobInfoGet infoGet : mmobInfoGetList) {
            mobid = infoGet.getMobId();
            // Membership in inUseList decides the value, so every other ID, including all of
            // notInUseList, gets false.
            boolean inUse = inUseList.contains(mobid);

            mmobResult = mmobInfoGetResultMap.get(mobid);
            FolderNode firstParentNode = getFirstParentNodeForInUseFlagUpdate(mmobResult);

            // Mobs without any link parent are skipped. Each update carries only IN_USE, with the
            // MIME type copied from the existing target node.
            if (firstParentNode != null) {
                DbNode targetNode = mmobResult.getTargetNode();
                MasterMobInfoSet mobInfoSet = new MasterMobInfoSet(
                        firstParentNode,
                        mobid,
                        targetNode.properties().getString(PropertyKey.MIMETYPE_FORWARD,
                            ""));
                PropertyList pList = new PropertyList();
                pList.put(AvPropertyKeys.IN_USE, inUse);
                mobInfoSet.setPropertyUpdateList(pList);
                setMMOBInfoList.add(mobInfoSet);
            }
        }

        return setMMOBInfoList;
    }

    /**
     * Builds updates for every parsed mob in list order, principal mob first, and appends them to
     * the caller's lists, which writeAllMobInfoList then sends.
     */
    private void calculateMobs(ResponseHandler handler, FolderNode folderNode, List<mob> mobList, 
            Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobNodeMap, 
            List<MasterMobInfoSet> setMMOBInfoList, List<FileMobInfoSet> setFMOBInfoList, 
            List<String> tempFMOBIDList, List<String> createLinkMobIdList)
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckin::calculateMobs(" + folderNode + ',' + mobList.size() + ')');

        long start = System.currentTimeMillis();

        // The first parsed mob is the principal one; importBinaryFile only calls this for a
        // non-empty list.
        mob principalMob = mobList.get(0);

        for(mob m : mobList)
        {    

            String id = m.getID().toAAFIDString();
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = mmobNodeMap.get(id);
            // calculateMob runs even for mobs skipped below, so its side effects, such as queued
            // dependency changes, still happen for them.
            MasterMobInfoSet setMMOBInfo= calculateMob(handler, id, m, mmobInfo);

            // Under updatePrincipalMobOnly an existing non-principal mob is not written; if it has
            // no link in this folder, its target name is queued so a link is created instead.
            if(updatePrincipalMobOnly && (m != principalMob) && (mmobInfo.getTargetNode() != null))
            {
                if(mmobInfo.getLinkNode() == null) {
                    DbNode target = mmobInfo.getTargetNode();
                    createLinkMobIdList.add(target.getName());
                }
                continue;
            }

            setMMOBInfoList.add(setMMOBInfo);

            /* prepare file mob info*/
            if(!isAMAMob(m)) {
                // AMA mobs get no file mobs from their locators.
                setFMOBInfoList.addAll(calculateFileMobs(m, mmobInfo, 
                            setMMOBInfo, tempFMOBIDList));
            }
        }

        long stop = System.currentTimeMillis();
        calculateAssetTiming = stop - start;
        logTiming("calculateAsset", calculateAssetTiming);

    }

    /**
     * Writes all file mob updates in one bulk call; writeFMOBInfoList does not use the returned
     * map.
     */
    private Map<String,FileMobInfoBulkResultSet.FileMobInfoResultSet> callSetFileMobInfoBulk(ResponseHandler handler, List<FileMobInfoSet> fmobList) 
        throws CommandFailedException, OperationVetoException 
    {

        LOG.log(Level.FINE, "AvCheckin::callSetFileMobInfoBulk(" + fmobList.size() + ')');

        /* create file mobs */
        SetFileMobInfoBulkCommand command = SetFileMobInfoBulkCommand.create(fmobList);
        FileMobInfoBulkResultSet result = command.executeSetFileMobInfoBulk(handler, getProjectNode());
        return result.getFileMobSetInfoResults();
    }

    /**
     * Only the key set of pList is sent, naming the properties to fetch.
     */
    private Map<String,FileMobInfoBulkResultGet.FileMobInfoResultGet> callGetFileMobInfoBulk(
            ResponseHandler handler, List<FileMobInfo> fmobList, PropertyList pList) 
        throws CommandFailedException, OperationVetoException 
    {

        LOG.log(Level.FINE, "AvCheckin::callGetFileMobInfoBulk(" + fmobList.size() + ')');

        /* fetch existing file mobs */
        GetFileMobInfoBulkCommand command = GetFileMobInfoBulkCommand.create(fmobList, pList.keySet());
        FileMobInfoBulkResultGet result = command.executeGetFileMobInfoBulkCommand(handler, getProjectNode());
        return result.getFileMobInfos();
    }

    /**
     * Looks up which file mobs already exist and strips the affinity property from their updates,
     * so affinity is only sent when a file mob is created. The property lists inside fmobInfolist
     * are changed in place.
     */
    private void preProcessingFMOB(ResponseHandler handler, List<String> tempFMOBIDList, List<FileMobInfoSet> fmobInfolist) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckin::preProcessingFMOB(" + tempFMOBIDList.size() + ')');

        List<FileMobInfo> fmobList = new ArrayList<FileMobInfo>();
        for (String fmobid : tempFMOBIDList) {
            fmobList.add(new FileMobInfo(fmobid));
        }

        Map<String,FileMobInfoBulkResultGet.FileMobInfoResultGet> filemobMap = 
            callGetFileMobInfoBulk(handler, fmobList, FMOBBinaryPropertyList);

        for (FileMobInfoSet element : fmobInfolist) 
        {
            FileMobInfoBulkResultGet.FileMobInfoResultGet fileMobInfo = 
                filemobMap.get(element.getMobId());
            if (fileMobInfo != null && fileMobInfo.getNode() != null)
            {
                //
                //  Remove the inheritance property when updating an existing FileMob
                //
                PropertyList plist = element.getProperties();
                if (plist != null)
                {
                    plist.remove(AvPropertyKeys.FILEMOBAFFINITYDIRECT);
                }
            }
        }
    }
    /**
     * Used for the main master mob write, the client-side referenced-mob updates and the in-use
     * updates, so the rendered-effect link flag set in importBinaryFile applies to all three.
     */
    private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet>
        callSetMasterMobInfoBulk(ResponseHandler handler, List<MasterMobInfoSet> mmobList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckin::callSetMasterMobInfoBulk(" + mmobList.size() + ')');

        SetMasterMobInfoBulkCommand setMMOBCmd = 
            SetMasterMobInfoBulkCommand.create(mmobList);
        if (createRenderedEffectLinks) {
            setMMOBCmd.setCreateRenderedEffectLinks(true);
        }


        MasterMobInfoBulkResultSet setMMOBResult = setMMOBCmd.executeSetMasterMobInfoBulk(handler, getProjectNode());
        return setMMOBResult.getResults();
    }

    /**
     * File mobs are written before master mobs, after their affinity property has been trimmed.
     */
    private void writeFMOBInfoList(ResponseHandler handler, List<FileMobInfoSet> fmobList, 
            List<String> tempFMOBIDList, List<Node> requiredBinaryNodeList) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckin::writeFMOBInfoList(" + fmobList.size() + ')');

        preProcessingFMOB(handler, tempFMOBIDList, fmobList);

        callSetFileMobInfoBulk(handler, fmobList);

    }

    /**
     * Reads the marker that calculateFileMobs sets; only the string 1, in any case, counts.
     */
    private static boolean isIPVResolution(mob m) 
    {
        String s = (String)m.getSysAttr("isIPVResolution");
        return ((s != null) && "1".equalsIgnoreCase(s));
    }

    /**
     * Writes all master mob updates in one call, then decides per mob which AAF binary to upload.
     * Primary mobs get their binary and the headframe directly, while non-primary mobs are queued
     * in requiredBinaryNodeList for cloning from the source file. Mobs missing from the result,
     * and rendered effects, get neither.
     */
    private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> 
        writeMMOBInfoList(ResponseHandler handler, 
                List<MasterMobInfoSet> mmobSetList, 
                List<mob> mobList, 
                List<Node> requiredBinaryNodeList, 
                Map<String, 
                MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoMap) 
        throws CommandFailedException, OperationVetoException 
    {
        LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList(" + mmobSetList.size() + ')');

        /***
         * Set the MMOB info
         */
        Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> setMMOBNodeMap =        
            callSetMasterMobInfoBulk(handler, mmobSetList);

        for(mob m: mobList)
        {
            String id = m.getID().toAAFIDString();
            String primary = (String)m.getInternalAttr("primary");  
            MasterMobInfoBulkResultSet.MasterMobInfoResultSet mmobInfoSet = setMMOBNodeMap.get(id);

            if (mmobInfoSet == null) continue;

            FileNode mmobNode = (FileNode) mmobInfoSet.getReturnNode();
            String mobType = (String)m.getSysAttr("type");

            // no aafbinary is written here for rendered effects
            if(mobType.equals("renderedeffect")) continue;

            // calculateMetadataUpdateAllowed stores F when the metadata must not change; then no
            // binary is written or queued, although primary mobs still get the headframe.
            boolean isMetadateUpdateAllowed =
                !"F".equals(m.getAttribute('I', "metaDataUpdateAllowed"));
            if(primary.equals("1"))
            {
                //
                // write aafbinary file
                //
                if (isMetadateUpdateAllowed) {
                    // The per-mob file name comes from the parser's fn attribute; when it is
                    // absent setBinary leaves the binary alone. This local shadows the binaryFile
                    // field.
                    String binaryFilePath = (String)m.getInternalAttr("fn");
                    PlatformFile binaryFile = (binaryFilePath == null) ? null :
                        PlatformManager.fileFromLocalPath(binaryFilePath);
                    // An AMA binary is only uploaded over an asset whose status holds both AMA and
                    // NONATIVE, so an asset with native media keeps its binary; after a longer
                    // spanning segment no binary is uploaded either.
                    if(isAMAMob(m) && !isOnlyAMA(mmobNode)) {
                        LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Not uploading AMA binary because a native resoltion already exists!");
                    } else if(ignoreOutdatedSpanning) {
                        LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Not uploading AMA binary because a longer spanning segment was already checked in!");
                    } else {
                        setBinary(mmobNode, binaryFile);
                    }
                }
                // set headframe stream
                setHeadframe(mmobNode);
            }
            else {
                if (isMetadateUpdateAllowed) {
                    MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = mmobInfoMap.get(id);
                    DbNode mmobNodeFromGet = mmobInfo.getTargetNode();
                    if(mmobNodeFromGet != null)
                    {
                        PropertyList targetNodePropertyList = mmobInfo.getTargetNodePropertyList();
                        targetNodePropertyList.getString(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, "");
                        // An existing non-primary mob only gets a cloned binary when the server
                        // marks it incomplete and it is not an IPV resolution; a complete mob
                        // keeps its binary.
                        if (!isMobComplete(targetNodePropertyList)) {
                            LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob incomplete");
                            if(!isIPVResolution(m))
                            {
                                LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob incomplete and is not IPV, override aaf binary");
                                requiredBinaryNodeList.add(mmobNodeFromGet);
                            } else{
                                LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob incomplete and is IPV, do not override aaf binary");
                            }
                        } else {
                            LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob complete, do not override aaf binary");
                        }
                    } else {
                        // With no existing target node, the node returned by the set call receives
                        // the cloned binary.
                        LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList overriding aaf binary because node is null");
                        requiredBinaryNodeList.add(mmobNode);
                    }
                }
            }
        }

        return setMMOBNodeMap;
    }

    /**
     * True when the stored AMA status includes both the AMA and the NONATIVE flag.
     */
    private boolean isOnlyAMA(DbNode node) throws CommandFailedException {
        return JXDKConstants.AMAFlag.getFlagsFromString(
                node.properties().getString(AvPropertyKeys.AMA_STATUS, null))
            .containsAll(EnumSet.of(JXDKConstants.AMAFlag.AMA, JXDKConstants.AMAFlag.NONATIVE));
    }

    /**
     * True only when _IS_AMA equals the string 1; an absent attribute gives false.
     */
    private boolean isAMAMob(mob m) {
        Object o = m.getSysAttr("_IS_AMA");
        if(o == null) {
            return false;
        } else {
            return o.equals("1");
        }

    }

    /**
     * A null node, or an AMA_SPANNING value other than the string 1, is not spanning.
     */
    private boolean isSpanning(DbNode node) throws CommandFailedException {
        if (node == null) {
            return false;
        }
        return node.properties().getString(AvPropertyKeys.AMA_SPANNING, "0").equals("1");
    }

    /**
     * Checks if the duration of the provided node is larger than the check in mob duration.
     * This method should only be used to determine if properties need to be checked in!
     *
     * @param node the node to be tested
     * @param m contains the new check-in duration
     * @return true if the node is bigger than the mob. False if the node does not exist
     *         or if it has a smaller duration.
     */
    private boolean isSpanningMobShorter(DbNode node, mob m) throws CommandFailedException
    {
        if (isSpanning(node)) {
            try {
                TimeCode existingDuration =
                    TimeCode.valueOf(
                            Float.parseFloat(node.properties().getString(PropertyKey.FPS)),
                            node.properties().getString(PropertyKey.DURATION));
                TimeCode incomingDuration =
                    TimeCode.valueOf(
                            Float.parseFloat((String)m.getSysAttr("FPS")),
                            (String)m.getSysAttr("Duration"));
                // Each duration is read as a timecode at its own frame rate. Equal durations are
                // not after each other, so they return false and properties are written; a longer
                // existing duration also sets ignoreOutdatedSpanning.
                if (existingDuration.isAfter(incomingDuration)) {
                    ignoreOutdatedSpanning = true;
                    return true;
                }
            } catch (ParseException e) {
                throw new CommandFailedException("Duration TimeCode or FPS of "
                        + "Spanning asset mot set or malformed!", e);
            } catch (IncompatibleTimeCodeException tce) {
                throw new CommandFailedException("Duration TimeCodes of existing and "
                        + "incoming Spanning asset are incompatible", tce);
            } catch (NullPointerException npe) {
                throw new CommandFailedException("Duration TimeCode or FPS of "
                        + "Spanning asset mot set", npe);
            }
        }
        return false;
    }

    private boolean isSpanningAMAMob(mob m)
    {
        Object o = m.getSysAttr("_SPANNED_CLIP_FILLER_REMOVED");
        if(o == null) {
            return false;
        } else{
            // Same convention as isAMAMob: only the string 1 counts.
            return o.equals("1");
        }
    }

    /**
     * Write order is file mobs, then master mobs with primary binaries, then cloned binaries for
     * queued nodes, then links for skipped mobs. A failed clone throws, which importBinaryFile
     * turns into a rollback.
     */
    private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet>
        writeAllMobInfoList(ResponseHandler handler,
                FolderNode folderNode,
                List<MasterMobInfoSet> mmobSetList,
                List<FileMobInfoSet> fmobList, 
                List<mob> mobList, 
                List<String> tempFMOBIDList,
                Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoMap,
                List<String> createLinkMobIdList) 
        throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::writeMobInfoList(" + mmobSetList.size() + "," + fmobList.size() + ')');

        long start = System.currentTimeMillis();
        List<Node> requiredBinaryNodeList = new ArrayList<Node>();

        writeFMOBInfoList(handler, fmobList,tempFMOBIDList, requiredBinaryNodeList);

        Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> resultMap = 
            writeMMOBInfoList(handler, mmobSetList, mobList, 
                    requiredBinaryNodeList, mmobInfoMap);

        // This must run after writeMMOBInfoList, which fills requiredBinaryNodeList. A false
        // result fails the check-in, so the transaction is rolled back.
        if (!retrieveAndSetMobBinaries(requiredBinaryNodeList, temporaryFiles)) {
            throw new CommandFailedException("Failed to clone dependent mob binaries");
        }

        // Links are created in folderNode for existing mobs skipped by updatePrincipalMobOnly.
        if(!createLinkMobIdList.isEmpty()) {
            AvCreateLinksCommand createLinksCommand = AvCreateLinksCommand.create();
            createLinksCommand.setReferencedMobIDs(createLinkMobIdList);
            createLinksCommand.execute(handler, folderNode);
        }
        long stop = System.currentTimeMillis();
        createAssetTiming = stop - start;
        logTiming("createAsset", createAssetTiming);

        return resultMap;
    }

    /**
     * Returns one link node per master mob update, in the order of mmobSetList. A missing result
     * fails; a non-link result is accepted only when the update set ReferencedAsset true, and that
     * node is then left out of the list.
     */
    private static List<LinkNode> handleReturnValues(List<MasterMobInfoSet> mmobSetList,
            Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> setMMOBNodeMap)
        throws CommandFailedException
    {
        List<LinkNode> returnNodes = new ArrayList<LinkNode>();
        for (MasterMobInfoSet m : mmobSetList) {
            String id = m.getMobId();
            MasterMobInfoBulkResultSet.MasterMobInfoResultSet mmobInfoSet = setMMOBNodeMap.get(id);
            if (mmobInfoSet == null) {
                throw new CommandFailedException("Mob not found id ="+id);
            }
            if (mmobInfoSet.getReturnNode() instanceof LinkNode) {
                returnNodes.add((LinkNode) mmobInfoSet.getReturnNode());
            } else {
                // a target node is only accepted for referenced assets
                if(m.getPropertyUpdateList().getBoolean(AvPropertyKeys.REFERENCED_ASSET, false)) {
                    LOG.log(Level.FINE, "SetMasterMobInfoBulk returned target node for referenced mob id " + id);
                } else {
                    throw new CommandFailedException("Mob link not found id ="+id);
                }
            }
        }
        return Collections.unmodifiableList(returnNodes);
    }

    /**
     * Parses the mob description of file f into mobs, principal first. With splitAAF the helper
     * also writes split AAFs into a temporary directory that checkAndCopySplitAAFs moves later.
     */
    private List<mob> parseXML(String f) throws CommandFailedException {
        XMLMobParsingHelper xmlHelper = new XMLMobParsingHelper(this.getProjectNode(), 
                mappedFile, serverChecker);
        if (splitAAF) {
            try {
                xmlHelper.setSplitAAF(getTempOutDirForSplitAAF());
            } catch (IOException e) {
                throw new CommandFailedException(e);
            }
        }
        List<mob> aList = xmlHelper.parse(f);
        retrieveXMLTiming = xmlHelper.getRetrieveXMLTiming();
        return aList;
    }

    /**
     * Creates a fresh AMAAAFSplit_ directory, suffixed with System.nanoTime, under the configured
     * split directory or the system temp directory, and caches it for the instance. If that name
     * exists, the next nanoTime value is tried once; if creation is not permitted, outputDir is
     * tried. Any failure throws IOException.
     */
    private String getTempOutDirForSplitAAF() throws IOException {
        if (outputDirForSplitAAF != null) {
            return outputDirForSplitAAF;
        }

        String systemTempDir = System.getProperty("java.io.tmpdir");
        String splitDir = Configuration.getInstance().getString(
                    "com.dratetro.workgroup.AvCheckinCmd.SplitDir",
                    systemTempDir);
        String baseTempDir = splitDir + File.separatorChar + "AMAAAFSplit_";
        String splitOutDir = baseTempDir + System.nanoTime();
        File dir = new File(splitOutDir);
        try {
            if (dir.exists()) {
                splitOutDir = baseTempDir + (System.nanoTime()+1);
                dir = new File(splitOutDir);
            }
            if (!dir.mkdir()){
                LOG.log(Level.SEVERE, "AvCheckin::getTempOutDirForSplitAAF Could not create temporary folder for split AAFs!");
                throw new IOException("Could not create temporary folder for split AAFs!");
            }
        } catch (java.lang.SecurityException e) {
            LOG.log(Level.WARNING,"AvCheckin::getTempOutDirForSplitAAF No permission to create temporary folder for split AAFs. Trying AAF binary location instead.");
            // Try the outDir where the binary file is placed
            splitOutDir = outputDir + File.separatorChar + "AMAAAFSplit_" + System.nanoTime();
            dir = new File(splitOutDir);
            if (dir.exists() || !dir.mkdir()) {
                LOG.log(Level.SEVERE, "AvCheckin::getTempOutDirForSplitAAF Could not create temporary folder for split AAFs!");
                throw new IOException("Could not create temporary folder for split AAFs!");
            }
        }
        outputDirForSplitAAF = splitOutDir;
        return splitOutDir;
    }

    /**
     * Finds the shared storage directory for split AAFs from the project property or
     * configuration, converting it on Mac. Beneath it a per-host subdirectory holds four-digit
     * numbered folders, and the newest one is used unless it cannot take numOfSplitAAF more
     * entries under the child limit. The result is cached per instance.
     */
    private String getMIOutDirForSplitAAF(int numOfSplitAAF) throws CommandFailedException {
        if (outputDirForMI != null) {
            return outputDirForMI;
        }
        String miOutDir = getProjectNode().properties().direct().getString(AvPropertyKeys.AMASHAREDSTORAGE, null);
        if (miOutDir == null)
        {
            miOutDir = Configuration.getInstance().getString("com.dratetro.workgroup.AvCheckinCmd.AMAAAFDestination", null);
        }
        if (miOutDir == null) {
            LOG.log(Level.SEVERE, "The output directory for split AAFs is not configured!");
            throw new CommandFailedException("The output directory for split AAFs is not configured!");
        }
        if (PlatformManager.getGenericOSFlavor().equals("mac")) {
            miOutDir = convertUNCtoISISMount(miOutDir);
            LOG.log(Level.FINER, "Converted MI AAF output dir to Mac OS X: "+miOutDir);
            if (miOutDir == null) {
                throw new CommandFailedException("Output directory for split AAFs cannot be converted to Mac OS X representation!");
            }
        }

        PlatformFile outdir = PlatformManager.fileFromLocalPath(miOutDir);
        if (outdir.exists() && outdir.isDirectory()) {
            String hostname = getProjectNode().getAuthentification().getClientHostName();
            // Without a client host name from authentication, the local computer name is used, and
            // if that fails a fixed placeholder name.
            if (hostname == null) {
                try {
                    hostname = PlatformManager.getComputerName();
                } catch (UnknownHostException e1) {
                    hostname = "unkown";
                    LOG.log(Level.WARNING,"Hostname cannot be retrieved. Using \"unkown\" instead.");
                }
            }
            PlatformFile hostnameOutdir = PlatformManager.fileFromLocalPath(outdir, hostname);
            if (hostnameOutdir.exists()) {
                if (!hostnameOutdir.isDirectory()) {
                    LOG.log(Level.SEVERE, "The configured path for split AAFs is not a directory! outdir="+hostnameOutdir);
                    throw new CommandFailedException("The configured path for split AAFs is not a directory!");
                }
            } else if (!hostnameOutdir.mkdirs()) {
                LOG.log(Level.SEVERE, "Could not create split AAF directory!");
                throw new CommandFailedException("Could not create split AAF directory!");
            }
            // Check for subdirectory name ####, and determine latest one
            PlatformFile [] indexDirs = hostnameOutdir.listPlatformFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File f = new File(dir, name);
                    if (f.isDirectory()) {
                        return name.matches("\\d{4}");
                    } else {
                        return false;
                    }
                }});
            PlatformFile highestDir;
            if (indexDirs.length > 0) {
                int ISISChildLimit = Configuration.getInstance().getInt(
                        "com.dratetro.workgroup.AvCheckinCmd.ISISChildLimit",
                        5000);
                int[] indexDirs_int = new int[indexDirs.length];
                for (int i=0; i < indexDirs.length; i++) {
                    indexDirs_int[i] = Integer.parseInt(indexDirs[i].getName());
                }
                // Sorting numerically picks the highest folder; for example, 0002 and 0010 give
                // 10, which is formatted back to 0010.
                Arrays.sort(indexDirs_int);
                int highestDir_int = indexDirs_int[indexDirs_int.length - 1];
                highestDir = PlatformManager.fileFromLocalPath(hostnameOutdir,
                        String.format("%04d", highestDir_int));
                assert (!highestDir.exists() || !highestDir.isDirectory());
                // With the default limit of 5000 and 20 new files, a folder with 4990 entries
                // exceeds 4980, so the next number, 0011, is created; a failed mkdirs fails the
                // check-in.
                if (highestDir.list().length > ISISChildLimit - numOfSplitAAF) {
                    // The ISIS limit of ChildItems might be reached. Try to create the next dir
                    highestDir = PlatformManager.fileFromLocalPath(hostnameOutdir,
                            String.format("%04d", highestDir_int+1));
                    if (!highestDir.mkdirs()) {
                        LOG.log(Level.SEVERE, "Could not create split AAF client numbered subdirectory!");
                        throw new CommandFailedException("Could not create split AAF client numbered subdirectory!");
                    }
                }
            } else {
                // There are no subdirs => create 0001 subdir
                highestDir = PlatformManager.fileFromLocalPath(hostnameOutdir,
                        String.format("%04d", 1));
                if (!highestDir.mkdirs()) {
                    LOG.log(Level.SEVERE, "Could not create split AAF client numbered subdirectory!");
                    throw new CommandFailedException("Could not create split AAF client numbered subdirectory!");
                }
            }
            outputDirForMI = highestDir.getPath();
            return outputDirForMI;
        } else {
            LOG.log(Level.SEVERE, "The output directory for split AAFs does not exist!");
            throw new CommandFailedException("The output directory for split AAFs does not exist!");
        }
    }

    /**
     * Maps a backslash path to a path under /Volumes by dropping the leading empty elements and
     * the server name. For example, \\srv\share\dir splits into '', '', 'srv', 'share', 'dir' and
     * gives /Volumes/share/dir; with ? at index 2, one more element is dropped. Fewer elements
     * than skipped gives null.
     */
    private static String convertUNCtoISISMount(String miOutDir) {
        // Paths with a '?' as third character have one more prefix element to skip
        int startelement = 3;
        if (miOutDir.charAt(2) == '?') {
            startelement++;
        }
        String [] uncelements = miOutDir.split("\\\\");
        if (uncelements.length < startelement) {
            return null;
        }
        StringBuilder sb = new StringBuilder("/Volumes");
        for (int i=startelement; i < uncelements.length; i++) {
            sb.append("/").append(uncelements[i]);
        }
        return sb.toString();
    }

    /**
     * Scans the folder's direct children for a link whose forwarded name equals mobID and returns
     * the first match, or null when there is none.
     */
    private static LinkNode getExistingLinkNode(
            FolderNode initialLocation, final String mobID)
        throws CommandFailedException, OperationVetoException
    {
        final PropertyKey nameForwardKey = PropertyKey.NAME_DIRECT.deriveKey(PropertyKey.FORWARD_TO_TARGET, 0);
        final List<LinkNode> linkNodes = new ArrayList<LinkNode>();
        initialLocation.children().resolve(Collections.singletonList(nameForwardKey))
            .foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>()
            {
                public void visitLink(LinkNode node)
                    throws CommandFailedException, OperationVetoException
                {
                    if(mobID.equals(node.properties().get(nameForwardKey,""))) {
                        linkNodes.add(node);
                    }
                }
            });
        return linkNodes.isEmpty() ? null : linkNodes.get(0);
    }

    /**
     * Keeps the initial folder unless an existing link for the mob is found and the permission
     * check returns a different modifiable node; that node's parent folder then becomes the
     * check-in location. A missing object also falls back to the initial folder.
     */
    private static FolderNode findModifiableLocation(
            FolderNode initialLocation, String mobID)
        throws CommandFailedException, OperationVetoException
    {
        try {
            LinkNode linkNode = getExistingLinkNode(initialLocation, mobID);
            if (linkNode == null) {
                return initialLocation;
            }
            DbNode alternate = AbPermissionUtils.findModifiableNode(
                linkNode, PermissionChecker.CheckInPermissionChecker, true);
            if (alternate == linkNode){
                return initialLocation;
            } else {
                return (FolderNode) alternate.getParent();
            }
        } catch (ObjectNotFoundException e) {
            return initialLocation;
        }
    }

    /**
     * Positioned comments count as locators here; the result is true as soon as any mob has one.
     */
    private boolean hasLocators(List<mob> mobList) {
        for (mob m : mobList) {
            if(!m.getPositionedCommentList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRestrictions(List<mob> mobList) {
        for (mob m : mobList) {
            if(!m.getRestrictionList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drives the whole check-in for one binary file and returns the link nodes for the written
     * master mobs.
     */
    private List<LinkNode> importBinaryFile(ResponseHandler handler, PlatformFile binary) 
        throws CommandFailedException, OperationVetoException
    {   
        LOG.log(Level.FINE, "AvCheckinImpl::Importing AAF Binary File: "+binary.getPath());
        List<String> tempFMOBIDList =  new ArrayList<String>();

        // Configuration can force the AMA path; the current field value is the default, and the
        // result is stored back for parseXML and calculateAMAStatus.
        splitAAF = Configuration.getInstance().getBoolean("com.dratetro.workgroup.AvCheckinCmd.ForceAMACheckIn", splitAAF);
        if(splitAAF) {
            LOG.log(Level.INFO, "Executing AMA check-in");
            // AMA check-in is refused when the server lacks the 64-bit capability.
            if(!getProjectNode().hasCapability(CapabilityType.X64_BIT_CAPABLE)){
                throw new CommandFailedException("AMA check-in support requires a 64Bit Engine!");
            }
        }
        // Parsing happens before the transaction, and with splitAAF it already writes the split
        // files.
        List<mob> mobList = parseXML(binary.getPath());

        if(mobList.isEmpty() == false) {

            mob primaryMob = mobList.get(0);
            UID primaryMobID = primaryMob.getMobID();

            if (splitAAF) {
                if (!"clip".equals(primaryMob.getSysAttr("type"))) {
                    throw new CommandFailedException(
                            "The asset is not a masterclip. " +
                            "AMA Checkin is only supported for masterclips.");
                }
                try {
                    checkAndCopySplitAAFs();
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Splitting failed for mob " + primaryMobID);
                    throw new CommandFailedException("Failed to copy split AMA AAFs to MI index folder!", e);
                }
            }

            // containerNode may move to another folder here, and every later request uses the
            // moved folder.
            containerNode = findModifiableLocation(containerNode, primaryMobID.toString());
            LOG.log(Level.FINE, "AvCheckinImpl target checkin location: " + containerNode);

            // A case-insensitive test of the first nine characters, the length of /Catalogs; for
            // example /catalogs/x matches and /Projects does not.
            boolean checkinToCatalogs =
                (containerNode.getDbPath().length() >= 9)
                && (containerNode.getDbPath().substring(0, 9)
                        .equalsIgnoreCase("/Catalogs"));
            // Rendered effects on servers that emulate referenced assets must go into the catalogs
            // unless checked into a local bin; the set command is then told to create
            // rendered-effect links.
            if(getProjectNode().hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)
                    && (checkInType != CheckInMobCommand.CheckInType.LOCAL_BIN)
                    && ("renderedeffect".equals(mobList.get(0).getSysAttr("type")))) {
                if(!checkinToCatalogs) {
                    String errorStr = InterplayLegacyLocalization.getInstance()
                        .formatMessage("com.dratetro.workgroup.abplugins.exception.RenderedEffectCannotBeCheckedin", 
                                        new Object[] {mobList.get(0).getMobID()});
                    throw new CommandFailedException(errorStr);
                }
                createRenderedEffectLinks = true;
            }

            FolderNode folderNode = containerNode;
            // Notify the caller about an update event
            long s = System.currentTimeMillis();
            // Progress 50 is reported before the transaction starts, and the time spent in the
            // handler is added to responseHandlerTiming.
            handler.fireOperationProgressEvent(folderNode, this.getClass().getName(), 50);
            long st = System.currentTimeMillis();
            responseHandlerTiming = responseHandlerTiming + (st-s);
            try {
                // Any failure below rolls back the transaction and undoes the checkout
                ssServerResolutionList = new PipeDelimitedString(
                        getProjectNode().properties().getString(AvPropertyKeys.RESOLUTIONLIST, null));
                folderNode.beginTransaction(handler);

                // A single bulk read of existing data for all mobs; later steps reuse this map
                // instead of asking the server again.
                Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoMap = retrieveMobInfoList(handler, mobList);

                List<MasterMobInfoSet> setMMOBInfoList = new ArrayList<MasterMobInfoSet>();
                List<FileMobInfoSet> setFMOBInfoList = new ArrayList<FileMobInfoSet>();
                List<String> createLinkMobIdList = new ArrayList<String>();

                MediaStatusUtil ms = new MediaStatusUtil();
                // The cast requires the parser to return an ArrayList.
                ms.computeMediaStatus((ArrayList<mob>)mobList, mmobInfoMap);

                // These flags, and the list created below, must be set before calculateMobs, which
                // reads them through calculateMobProperties and calculateMobRelatives.
                bServerUpdatesInUseFlag = getProjectNode().hasCapability(CapabilityType.IN_USE_FLAG_UPDATES);
                bServerHasAddRefMobsCmd = getProjectNode().hasCapability(CapabilityType.ADD_REFERENCED_MOBS_COMMAND);
                if(bServerHasAddRefMobsCmd)
                {
                    addReferencedMobInfos = new ArrayList<AddReferencedMobsCommand.AddReferenceMobInfo>();
                }

                // hasLocators must be known before calculateMobs, because handleFrameLocator
                // passes it to the matcher.
                hasLocators = hasLocators(mobList);
                hasRestrictions = hasRestrictions(mobList);
                calculateMobs(handler, folderNode, mobList, 
                        mmobInfoMap, setMMOBInfoList,
                        setFMOBInfoList, tempFMOBIDList,
                        createLinkMobIdList);

                /* here we write the mobs to the server */

                Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> resultMap =
                    writeAllMobInfoList(handler, folderNode, setMMOBInfoList, setFMOBInfoList, mobList,
                            tempFMOBIDList, mmobInfoMap, createLinkMobIdList);

                /* here we update any referenced mob's children */

                updateReferencedMobs(handler, mobList);

                /* update the inuse property */
                updateInUseFlags(handler);

                // The project resolution list is only written back when it reports a change.
                if(ssServerResolutionList.isChanged) {
                    updateResolutionList();
                }

                // The versioned sequence is checked in with a forced new version and is not kept
                // checked out; clearing the field keeps the catch blocks from undoing a checkout
                // that has already been completed.
                if(nodeNeedsToBeVersioned != null) {
                    CheckInCommand ciP = CheckInCommand.create();
                    ciP.setKeepCheckedOut(false);
                    LOG.log(Level.FINE, "AvCheckinImpl::ciP.setKeepCheckedOut(false);");
                    ciP.setCreateVersionPolicy(CreateVersionPolicy.ALWAYS);
                    LOG.log(Level.FINE, "AvCheckinImpl::ciP.setCreateVersionPolicy(CreateVersionPolicy.ALWAYS);");
                    LOG.log(Level.FINE, "AvCheckinImpl::ciP.executeCheckIn("+handler+", "+nodeNeedsToBeVersioned+')');
                    ciP.executeCheckIn(handler, nodeNeedsToBeVersioned);
                    nodeNeedsToBeVersioned = null;
                }

                // Return values are built before the transaction ends, so a missing link still
                // leads to a rollback.
                List<LinkNode> result = handleReturnValues(setMMOBInfoList, resultMap);
                folderNode.endTransaction(handler);
                LOG.log(Level.FINE, "AvCheckinImpl::end transaction");
                return result;
            } catch(CommandFailedException e) {
                // Rollback the transaction - eat any exceptions
                LOG.log(Level.SEVERE, "AvCheckinImpl Rolling back transaction on folderNode="+folderNode,e);
                try {
                    // Rollback errors are swallowed so that the original exception is the one
                    // rethrown.
                    folderNode.rollbackTransaction(handler);
                } catch (CommandFailedException e2) {
                }
                LOG.log(Level.SEVERE,"AvCheckinImpl Finished rolling back transaction on folderNode="+folderNode);
                // Here we revert the checkedout state of the versionable asset
                if(nodeNeedsToBeVersioned != null) {
                    LOG.log(Level.SEVERE,"AvCheckinImpl Undoing checkout on node="+nodeNeedsToBeVersioned);
                    UndoCheckOutCommand cmd = UndoCheckOutCommand.create();
                    // The checkout is undone after the rollback; if the undo itself throws, that
                    // exception propagates instead of the original.
                    cmd.execute(handler, nodeNeedsToBeVersioned);
                    LOG.log(Level.SEVERE,"AvCheckinImpl Finished undoing checkout on node="+nodeNeedsToBeVersioned);
                }
                throw e;
            } catch(OperationVetoException e) {
                // Rollback the transaction - eat any exceptions
                LOG.log(Level.SEVERE, "AvCheckinImpl Rolling back transaction on folderNode="+folderNode,e);
                try {
                    // Same recovery as above, for a vetoed operation.
                    folderNode.rollbackTransaction(handler);
                } catch (CommandFailedException e2) {
                }
                LOG.log(Level.SEVERE,"AvCheckinImpl Finished rolling back transaction on folderNode="+folderNode);
                // Here we revert the checkedout state of the versionable asset
                if(nodeNeedsToBeVersioned != null) {
                    LOG.log(Level.SEVERE,"AvCheckinImpl Undoing checkout on node="+nodeNeedsToBeVersioned);
                    UndoCheckOutCommand cmd = UndoCheckOutCommand.create();
                    cmd.execute(handler, nodeNeedsToBeVersioned);
                    LOG.log(Level.SEVERE,"AvCheckinImpl Finished undoing checkout on node="+nodeNeedsToBeVersioned);
                }
                throw e;
            }
        } else {
            // A binary without mobs fails before any transaction is opened.
            throw new CommandFailedException("AAF does not contain mobs!");
        }
    }

    /**
     * Copies every file from the temporary split directory into the shared storage folder,
     * replacing files of the same name, and deletes the local copies and the emptied directory
     * unless KeepSplitFile is configured. The file count sizes the numbered-folder check in
     * getMIOutDirForSplitAAF.
     */
    private void checkAndCopySplitAAFs()
        throws CommandFailedException, IOException {
        boolean keepSplitFile = Configuration.getInstance()
            .getBoolean("com.dratetro.workgroup.AvCheckinCmd.KeepSplitFile", false);
        PlatformFile splitDir = PlatformManager.fileFromLocalPath(getTempOutDirForSplitAAF());
        LOG.log(Level.FINE, "Temporary folder for split AAFs: " + splitDir.getPath());
        PlatformFile splitfiles[] = splitDir.listPlatformFiles();

        PlatformFile miDir = PlatformManager.fileFromLocalPath(getMIOutDirForSplitAAF(splitfiles.length));
        LOG.log(Level.FINE, "Shared storage folder for split AAFs: " + miDir.getPath());
        assert(miDir.isDirectory());

        for (PlatformFile file : splitfiles) {
            File remoteFile = new File(miDir.toFile(), file.getName());
            PlatformFile dest = PlatformManager.fileFromLocalPath(remoteFile);
            if(dest.exists()){
                dest.deleteFile();
            }
            file.copyFile(dest);
            LOG.log(Level.FINEST, "Copied AMA AAF: " + file.getName());
            if (!keepSplitFile) {
                file.deleteFile();
            }
        }
        if (!keepSplitFile) {
            if (splitDir.listPlatformFiles().length == 0) {
                // folder is empty, and therefore can be deleted
                splitDir.deleteFile();
            }
        }
    }

    /**
     * Only when the server does not maintain IN_USE: re-reads the queued mobs with their link
     * parents and writes the computed flags in one bulk set, skipping both calls when nothing is
     * queued.
     */
    private void updateInUseFlags(ResponseHandler handler)
        throws CommandFailedException, OperationVetoException
    {
        if(!bServerUpdatesInUseFlag) {
            /*creates the list to retrieve master mobs */
            List<String> toUpdate = new ArrayList<String>();
            toUpdate.addAll(notInUseList);
            toUpdate.addAll(inUseList);
            List<MasterMobInfoGet> mmobInfoGetList = getMasterMobForInUseFlagUpdate(toUpdate);

            if (!mmobInfoGetList.isEmpty()) {
                Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> 
                    mmobInfoGetResultMap = performBulkGetMasterMobForInUseFlagUpdate(
                        handler, mmobInfoGetList);

                List<MasterMobInfoSet> toUpdateList = convertGetToSetMasterMobs(
                        mmobInfoGetList, mmobInfoGetResultMap);
                if (!toUpdateList.isEmpty()) {
                    callSetMasterMobInfoBulk(handler, toUpdateList);
                }
            }
        }
    }

    @Deprecated
    private void updateResolutionList()
    {
        try {
            // Stores the string form of the resolution list as the project RESOLUTIONLIST
            // property.
            getProjectNode().properties().set(AvPropertyKeys.RESOLUTIONLIST, 
                    ssServerResolutionList.toString());
        } catch (CommandFailedException e)
        {
            // Failure is ignored; the property is only kept for legacy clients
            LOG.log(Level.FINE, "Failed to update the resolution list. Ignored " +
                    "because the property is only updated for legacy clients anyway.",
                e);
        } 
    }

    /**
     * Uploads the file through ZipOutputStream, matching the ZipInputStream class recorded by
     * collectAAFBinaryDecompressionClass; a null file leaves the node's binary unchanged.
     */
    private void setBinary(FileNode node, PlatformFile binaryFile) throws CommandFailedException {
        if(binaryFile != null) {
            long start = System.currentTimeMillis();

            setAAFBinary(node, binaryFile.toFile(), ZipOutputStream.class.getName());
            long stop = System.currentTimeMillis();
            SetAAFTiming = stop - start;
            logTiming("SetAAF Binary", SetAAFTiming);

        } else {
            LOG.log(Level.FINE, "binary is not overridden");
        }
    }

    /**
     * Skipped when no headframe file was set or the file is empty; SetAAFTiming and
     * setHeadframeTiming hold only the most recent upload.
     */
    private void setHeadframe(FileNode node) throws CommandFailedException {
        if((headframeFile != null) && (headframeFile.toFile().length() > 0)) {
            long start = System.currentTimeMillis();
            setStreamedProperty(node, headframeFile.toFile(),
                    AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET);
            long stop = System.currentTimeMillis();
            setHeadframeTiming = stop - start;
            logTiming("Set headframe", setHeadframeTiming);
        }
    }

    /**
     * Maps the mob type attribute to its MIME type constant; for example, clip gives the
     * masterclip type, and an unrecognised value gives the unknown type plus a SEVERE log entry.
     * type must not be null.
     */
    private static String getMIMEType(String type) {
        String mimeType;
        if(type.equals("renderedeffect"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT;
        } else if(type.equals("clip"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP;
        } else if(type.equals("sequence"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE;
        } else if(type.equals("subclip"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP;
        } else if(type.equals("effect"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT;
        } else if(type.equals("group"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_GROUP;
        } else if(type.equals("motioneffect"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT;
        }else if(type.equals(mob.StereoscopicMasterClip))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP;
        }else if(type.equals(mob.StereoscopicSubClip))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP;
        } else{
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_UNKNOWN;
            LOG.log(Level.SEVERE, "MobType is unknown");
        }
        LOG.log(Level.FINE, "Collecting System Property(" + PropertyKey.MIMETYPE_INHERIT.getPropertyName() + ", " + mimeType + ')');
        return mimeType;
    }

    /**
     * returns isEditable of the property 'name'. If not found, return false.
     */
    private static boolean isPropertyEditable(String name, List<AvSystemProperty> sysPropList) {
        // For example, the name Video is looked up under the System prefix as its full key, and
        // the first match decides.
        String fullName = "com.dratetro.workgroup.Property.System." + name;
        for(AvSystemProperty p : sysPropList) {
            if(p.getKey().equals(fullName)) {
                return p.getWritable();
            }
        }
        return false;
    }

    /**
     * Add local machine name
     */
    private static void addLocalMachineName(PropertyMap targetNodePropertyList, PropertyMap pList) 
        throws CommandFailedException
    {
        // A stored ORIGINAL_HOST is kept and not sent again; only a new asset or a blank value
        // gets the local host name in upper case, or unknownHost when it cannot be resolved.
        String machineName = "";
        if(targetNodePropertyList != null) {
            machineName = targetNodePropertyList.getString(AvPropertyKeys.ORIGINAL_HOST, "");
        }
        if("".equals(machineName))
        {
            try {
                machineName = InetAddress.getLocalHost().getHostName().toUpperCase();
            }
            catch(UnknownHostException e)
            {
                machineName = "unknownHost";
            }
            pList.put(AvPropertyKeys.ORIGINAL_HOST, machineName);
        }
        LOG.log(Level.FINE, "Collecting System Property(" + AvPropertyKeys.ORIGINAL_HOST.getPropertyName() + ", " + machineName + ')');
    }

    /**
     * Calculate whether metadata can be updated on existing asset
     * 
     * @params targetNodePropertyList
     * @params m
     */
    private static void calculateMetadataUpdateAllowed(PropertyMap targetNodePropertyList, mob m)
        throws CommandFailedException
    {
        // A value already on the mob is kept. Otherwise the value starts at T and becomes F when
        // OMF would replace AAF metadata, or when an EWC mob arrives for an asset the server marks
        // complete, unless a non-proxy mob updates a proxy asset. In that EWC case the EWC
        // attributes are stripped so they are not written.
        String result = (String)m.getAttribute('I',"metaDataUpdateAllowed");

        if (result == null) {
            result = "T";

            if(targetNodePropertyList != null) {
                String inComingMetadataType = (String)m.getSysAttr("binarytype");
                String existingMetadataType = targetNodePropertyList.getString(AvPropertyKeys.META_DATA_TYPE, "");

                // don't support overriding AAF metadata by OMF metadata
                if (existingMetadataType.length() > 0 && inComingMetadataType != null) {
                    // Removing binarytype keeps createSystemProperties from writing OMF as the
                    // MetadataType.
                    if (inComingMetadataType.equals("OMF") &&
                            existingMetadataType.equals("AAF")){
                        // same mobid, incoming OMF, existing AAF, do not allow override
                        m.removeAttribute('S', "binarytype");
                        result = "F";
                    }
                }
                boolean inComingEWC =
                    "0".equals(m.getSysAttr("_OMM_MOB_COMPLETE"));
                boolean inComingProxyMob =
                    "1".equals(m.getAttribute('U', "_WG_TRANSFER_TYPE"));
                // For example, incoming _OMM_MOB_COMPLETE 0 against a complete stored mob, neither
                // being a proxy, drops the EWC attributes and stores F.
                if (inComingEWC && isMobComplete(targetNodePropertyList)) {
                    if (!inComingProxyMob && isProxyMob(targetNodePropertyList)) {
                        LOG.log(Level.FINE, "Allowing EWC to be enabled and modified on "
                                + "proxy mob.");
                    }
                    else {
                        LOG.log(Level.FINE, "Ignoring EWC on mob that is already "
                                + "complete.");
                        m.removeAttribute('S', "_OMM_MOB_COMPLETE");
                        m.removeAttribute('S', "_EWC_EXPECTED_DUR");
                        m.removeAttribute('S', "Duration");
                        m.removeAttribute('S', "_EWC_KNOWN_MEDIA_DUR");
                        m.removeAttribute('S', "_QM_TRACK_INFO");
                        m.removeAttribute('S', "_QM_OFFSET_TO_SOURCE");
                        m.removeAttribute('S', "_QM_SOURCE_MOBID");
                        result = "F";
                    }
                }
            }
            // set back
            m.addAttribute('I',"metaDataUpdateAllowed", result);
        }
        LOG.log(Level.FINE, "AvCheckinImpl::calculateMetadataUpdateAllowed, MetaDataUpdateAllowed="+result);
    }

    /** Checks whether uploading a WAN Proxy mob is blocked because the
     *  current resolution is neither VC1509 nor VC1510.
     *
     *  @params m
     *          the mob to be verified
     *  @params targetNodePropertyList
     *          retrieved from server
     *
     *  @return true for a WAN Proxy mob whose current resolution
     *          is neither VC1509 nor VC1510.
     */
    private static boolean isIPVMetadataBlocked(mob m, PropertyMap targetNodePropertyList) {
        if (m.isWANProxy()) {
            String dbResolution = targetNodePropertyList
                .getString(AvPropertyKeys.CURRENT_VIDEO_RES, "");
            Resolution res1509 = Resolutions.fromVCID(1509);
            Resolution res1510 = Resolutions.fromVCID(1510);
            String vcid1509String = res1509.getDisplayName();
            String vcid1510String = res1510.getDisplayName();
        if (!(dbResolution.equals(vcid1509String))
            && !(dbResolution.equals(vcid1510String))) {
            return true;
        }
        }
        return false;
    }

    /*
     * Resets the mark properties, so that values the mob does not
     * deliver are cleared on the asset.
     * @param pList PropertyList to store the values
     */
    private static void prepareCleanupSystemProperties(PropertyMap pList)
    {
        // These blanks are written first, so mark values the mob does carry, collected afterwards
        // in createSystemProperties, replace them.
        pList.put(AvPropertyKeys.MARK_IN, "");
        pList.put(AvPropertyKeys.MARK_OUT, "");
        pList.put(AvPropertyKeys.IN_OUT, "");
        pList.put(AvPropertyKeys.KN_MARK_IN, "");
        pList.put(AvPropertyKeys.KN_MARK_OUT, "");
    }

    /**
     * Collects the system properties of the mob and returns its MIME type.
     *
     * @param m mob
     * @param override [in]
     * @param targetNodePropertyList [in]
     * @param pList [inout]
     *
     */
    private static String createSystemProperties(mob m, boolean override, PropertyMap targetNodePropertyList, 
            PropertyMap pList) throws CommandFailedException
    {
        String mimeType = null;
        Iterator<Map.Entry<String, Object>> iter = m.attributesIterator('S');
        List<AvSystemProperty> systemPropertyList = AvSystemProperty.getSystemPropertyList();
        String ptSEQU = "";
        prepareCleanupSystemProperties(pList);
        // media status values computed for the mob
        PropertyList mediaStatusList = (PropertyList) m.getInternalAttr("_MEDIASTATUS");
        // Media status values go in before the mob attributes, so an attribute with the same key
        // replaces them.
        if (mediaStatusList != null) {
            pList.putAll(mediaStatusList);
        }
        while(iter.hasNext()) {
            Map.Entry<String, Object> et = iter.next(); 
            String name = et.getKey();
            String v = (String)et.getValue();
            LOG.log(Level.FINE, "createSystemProperties" + " n=" + name + ",v=" + v);
            // Names with special handling are the ignored markers, the media size, binarytype, the
            // two dates, type, avid_sequencetype, Video and AudioFormat; all others follow the
            // override and editability rules below.
            if(IgnoreMOBAttributeList.contains(name))
            {
                LOG.log(Level.FINE, "Ignoring System Property: " + name);
            } else if(name.equalsIgnoreCase("_OMM_MEDIASIZE_KB")){
                // Written under the key MediaSize, whatever the override setting.
                pList.put(PropertyKey.get("MediaSize", 16), v);
            } else if(name.equalsIgnoreCase("binarytype")) {
                collectAlwaysOverrideProperty(pList, "MetadataType", v);
            } else if(name.equalsIgnoreCase("CreationDate") ||
                    name.equalsIgnoreCase("ModifiedDate")) {
                // Dates are parsed from the attribute text and stored as Instant values.
                Date d = AvUtil.parseDateString(v);
                collectAlwaysOverrideProperty(pList, name, Instant.valueOf(d));
            } else if(name.equals("type")) {
                // The type attribute supplies the return value, so a mob without one yields null.
                mimeType = getMIMEType(v);
            } else if(name.equals("avid_sequencetype")) {
                ptSEQU = v;
            } else if(name.equals("Video")) {
                LOG.log(Level.FINE, "createSystemProperties Processing Video property");
                // A proxy Video format is written only for a new asset, so an existing asset keeps
                // its stored Video value; any other format is always written.
                if(isProxyByString(v)) {
                    LOG.log(Level.FINE, "createSystemProperties isProxyByString is true");
                    // if the targetNodePropertyList is not available, override anyway
                    if(targetNodePropertyList == null) {
                        collectAlwaysOverrideProperty(pList, name, v);
                    } else {
                        LOG.log(Level.FINE, "createSystemProperties does not override video");
                    }
                }
                else {
                    LOG.log(Level.FINE, "createSystemProperties isProxyByString is false ");
                    collectAlwaysOverrideProperty(pList, name, v);
                }
            } else if(name.equals("AudioFormat")) {
                // MPEG1Layer2 audio likewise only sets AudioFormat on new assets.
                if(v.equalsIgnoreCase("MPEG1Layer2")) {
                    // if the targetNodePropertyList is not available, override anyway
                    if(targetNodePropertyList == null)
                    {
                        collectAlwaysOverrideProperty(pList, name, v);
                    }
                    else {
                        LOG.log(Level.FINE, "createSystemProperties does not override AudioFormat");
                    }
                }
                else {
                    LOG.log(Level.FINE, "createSystemProperties AudioFormat MPEG1Layer2 is false ");
                    collectAlwaysOverrideProperty(pList, name, v);
                }
            } else {
                // Without override, system properties that are not editable are still written,
                // while editable ones are passed to collectProperty, which leaves an existing
                // asset's value alone.
                if(override) { //override
                    collectAlwaysOverrideProperty(pList, name, v);
                } else { // override is false
                    if(!isPropertyEditable(name, systemPropertyList)) {
                        collectAlwaysOverrideProperty(pList, name, v);
                    } else {
                        collectProperty(pList, "com.dratetro.workgroup.Property.System."+name, v, override, targetNodePropertyList);
                    }
                }
            }
        }

        addLocalMachineName(targetNodePropertyList, pList);

        LOG.log(Level.FINE, "Collecting Property(" + AvPropertyKeys.AVID_SEQU_TYPE.getPropertyName() + ", " + ptSEQU + ") is overwritten");
        // AVID_SEQU_TYPE is always written, as an empty value when the mob has no
        // avid_sequencetype, which clears any stored value.
        pList.put(AvPropertyKeys.AVID_SEQU_TYPE,ptSEQU);
        return mimeType;
    }

    /**
     * Collects the user properties of the mob.
     *
     * @param m mob
     * @param override [in]
     * @param targetNodePropertyList [in]
     * @param pList [inout]
     *
     */
    private static void createUserProperties(mob m, boolean override, PropertyMap targetNodePropertyList, 
            PropertyMap pList) throws CommandFailedException
    {
        // Comments and name are written only when overriding or for a new asset, TapeID is
        // dropped, and every other user attribute goes through collectProperty under the same
        // rule.
        Iterator<Map.Entry<String, Object>> iter = m.attributesIterator('U');
        while(iter.hasNext()){
            Map.Entry<String, Object> et = iter.next(); 
            String name = et.getKey();
            String v = (String)et.getValue();
            if(name.equals("Comments"))
            {
                if(isPropertyOverwritable(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, 
                            override, targetNodePropertyList))
                {
                    LOG.log(Level.FINE, "Setting User Property(" + AvConstants.AB_PROPERTY_COMMENT + ", " + v + ')');
                    pList.put(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, v);
                } else{
                    LOG.log(Level.FINE, "Ignoring User Property(" + AvConstants.AB_PROPERTY_COMMENT + ", " + v + ')');
                }
            } else if(name.equalsIgnoreCase("name")) {
                if(isPropertyOverwritable(PropertyKey.DISPLAY_NAME_FORWARD, override, targetNodePropertyList))
                {
                    LOG.log(Level.FINE, "Collecting User Property(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", " + v + ')');
                    pList.put(PropertyKey.DISPLAY_NAME_FORWARD, v);
                }else{
                    LOG.log(Level.FINE, "Ignoring User Property(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", " + v + ')');
                }
            } else if (name.equalsIgnoreCase("TapeID")) {
                // the tape ID is not collected as a user property
            } else {
                collectProperty(pList, "com.dratetro.workgroup.Property.User."+name, v, override, targetNodePropertyList);
            }
        }
    }

    /**
     * Returns true if videoFormat, a string representation of the video resolution,
     * is a proxy resolution.
     */
    private static boolean isProxyByString(String videoFormat) {
        // Fixed list of proxy formats, checked without parsing the VCID list.
        return videoFormat.equalsIgnoreCase("MPEG2-MPML") ||
            videoFormat.equalsIgnoreCase("MPEG2-422ML") ||
            videoFormat.equalsIgnoreCase("MPEG2 MPL 352 25i") ||
            videoFormat.equalsIgnoreCase("MPEG2 MPL 352 30i") ||
            videoFormat.equalsIgnoreCase("MPEG-4 525") ||
            videoFormat.equalsIgnoreCase("MPEG-4 625");
    }

    private void handleFrameLocator(mob m, MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, 
            MasterMobInfoSet mmobInfoSet) 
        throws CommandFailedException, OperationVetoException
    {
        // hasLocators is passed as the removeClipLocatorsWithoutUID setting, and the matcher's
        // add, update and remove lists are handed to the master mob update.
        FrameLocatorMatcher.Result result =
            new FrameLocatorMatcher().removeClipLocatorsWithoutUID(hasLocators).matchAllLocators(m, mmobInfo.getAnonymousProps());
        mmobInfoSet.addAnonymousPropertyAddList(result.addList);
        mmobInfoSet.addAnonymousPropertyUpdateList(result.updateList);
        mmobInfoSet.addAnonymousPropertyRemoveList(result.removeList);
    }

    private void handleRestriction(mob m, MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, 
            MasterMobInfoSet mmobInfoSet) 
        throws CommandFailedException, OperationVetoException
    {
        // The matcher gets the current user's name, and the removeRestrictionsWithoutUID setting
        // is false.
        RestrictionMatcher.Result result =
            new RestrictionMatcher(getProjectNode().getAuthentification().getUserName()).removeRestrictionsWithoutUID(false).matchAllRestrictions(m, mmobInfo.getAnonymousProps());
        mmobInfoSet.addAnonymousPropertyAddList(result.addList);
        mmobInfoSet.addAnonymousPropertyUpdateList(result.updateList);
        mmobInfoSet.addAnonymousPropertyRemoveList(result.removeList);
    }

    private void cleanupRestriction(MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, 
            MasterMobInfoSet mmobInfoSet) 
        throws CommandFailedException
    {
        // Used when restrictions are not merged, so nothing is added or removed. Stored HANDLE_1
        // entries missing a user name or colour get the current user or White and are sent as
        // updates. For example, a restriction with a user but a blank colour is updated with White
        // only.
        String defaultUsername = getProjectNode().getAuthentification().getUserName();
        String defaultColor = "White";
        AnonymousPropertyList updateList = new AnonymousPropertyList();

        for(Map.Entry<AnonymousPropertyKey, Object> existingEntry : mmobInfo.getAnonymousProps().entrySet()){
            if(AnonymousPropertyKey.HANDLE_1.getHandle() == existingEntry.getKey().getHandle()){
                Restriction rst = new Restriction((String) existingEntry.getValue());
                String username = (String)rst.getProperties().get(DRMUtilities.DRM_USERNAME);
                String color = (String)rst.getProperties().get(DRMUtilities.DRM_COLOR);
                boolean updated = false;
                if((null == username) || ("".equals(username))) {
                    rst.getProperties().put(DRMUtilities.DRM_USERNAME, defaultUsername);
                    updated = true;
                }
                if((null == color) || ("".equals(color))) {
                    rst.getProperties().put(DRMUtilities.DRM_COLOR, defaultColor);
                    updated = true;
                }
                if(updated) {
                    updateList.put(existingEntry.getKey(), rst.toString());
                }
            }
        }
        mmobInfoSet.addAnonymousPropertyUpdateList(updateList);
    }

    private static boolean isPropertyOverwritable(PropertyKey k, boolean override, 
            PropertyMap targetNodePropertyList) throws CommandFailedException 
    {
        // The key is not consulted; the result is true when overriding or when there is no
        // existing asset.
        return (override || (targetNodePropertyList==null));
    }

    private static void collectProperty(PropertyMap pList, String name, Object value, 
            boolean override, PropertyMap targetNodePropertyList) 
        throws CommandFailedException
    {
        // Null arguments throw NullPointerException before anything is stored, so a user or system
        // attribute with a null value stops the check-in.
        if((pList == null) || (name == null) || (value == null)) {
            throw new NullPointerException();
        } else {
            PropertyKey k = PropertyKey.get(name,16);
            if(isPropertyOverwritable(k, override, targetNodePropertyList))
            {
                LOG.log(Level.FINE, "Collecting Property(" + name + ", " + value + ") is overwritten");
                pList.put(k, value);
            }
            else{
                LOG.log(Level.FINE, "Collecting Property(" + name + ", " + value + ") is not overwritten");
            }
        }
    }

    /**
     * Fill the propertyList with values for all system and user properties in the mob.m
     *
     * @param m mob that will be read through
     * @param targetNodePropertyList properties that exist on the corresponding user or system 
     *                               target node.
     * @param pList the properties in the mob will be added into the pList
     */
    private String collectProperties(mob m, PropertyMap targetNodePropertyList,
            PropertyMap pList) throws CommandFailedException
    {
        boolean override = false;

        // Runs first because it may remove attributes, such as binarytype and the EWC values, that
        // the collection below would otherwise write.
        calculateMetadataUpdateAllowed(targetNodePropertyList, m);
        LOG.log(Level.FINE, "overrideUserProp=" + overrideUserProp + ", node=" + targetNodePropertyList);
        // A new asset always overrides; an existing asset only does so with overrideUserProp.
        if(overrideUserProp || (targetNodePropertyList==null)) {
            override = true;
        }

        createUserProperties(m, override, targetNodePropertyList, pList);
        String mimeType = createSystemProperties(m, override, targetNodePropertyList, pList);

        if(CheckInMobCommand.CheckInType.LOCAL_BIN.equals(getCheckInType()))
        {
            // LOCAL_BIN check-ins add the caller's attributes last, so they replace values taken
            // from the mob.
            pList.putAll(mobAttributes);
        }

        return mimeType;
    }

    /** Copies a file to a temporary file with the given suffix. All exceptions are caught.
     */
    private static void copyFileIgnoreException(PlatformFile file, String suffix)
    {
        if (file == null) {
            return;
        }

        FileInputStream istream = null;
        OutputStream ostream = null;
        try {
            File infile = file.toFile();
            // Each call creates a new temp file with the AvJXDKPlugin prefix and the given suffix,
            // and the copy is kept after this method returns.
            File outfile = File.createTempFile("AvJXDKPlugin", '.' + suffix);

            istream = new FileInputStream(infile);
            ostream = new FileOutputStream(outfile);
            LOG.log(Level.FINE, "Copying file from "+ file.getPath() +" to "+outfile.getAbsolutePath());
            // now copy the file
            StreamUtilities.transfer(istream, ostream);

        } catch (Exception e) {
            LOG.log(Level.FINE, "Failed to copy source file", e);
        } finally {
            // close all resources
            try {
                if (istream != null)
                    istream.close();
                if (ostream != null)
                    ostream.close();
            } catch (IOException e) {
                LOG.log(Level.FINE, "Failed to copy source file", e);
            }
        }
    }

    /**
     * Validates the binary file and the target folder, runs importBinaryFile, and cleans up
     * temporary files in every case. It is synchronized on the class, so only one check-in of this
     * class runs at a time, across all instances.
     */
    @Override
    public List<LinkNode> execute(ResponseHandler handler, Node node) 
        throws CommandFailedException, OperationVetoException 
    {
        synchronized (AvCheckinImpl.class)
        {
            LOG.log(Level.FINE, "AvCheckinImpl starts Do not use properties from Node");

            long start = System.currentTimeMillis();
            // If no handler is supplied, use this one instead
            if (handler == null) {
                // A fresh ResponseHandler lets the events below fire when the caller passes none.
                handler = new ResponseHandler();
            }
            //
            // Notify the caller that we're up and running
            //
            long s = System.currentTimeMillis();
            handler.fireOperationEvent(node, this.getClass().getName(), true);
            long st = System.currentTimeMillis();
            responseHandlerTiming = responseHandlerTiming + (st-s);
            PlatformFile bFile = getBinaryFile();
            PlatformFile hFile = getHeadframeFile();

            // Cleared per run, so only files recorded during this run are deleted at the end.
            temporaryFiles.clear();
            LOG.log(Level.FINE, "AvCheckinImpl::binaryFile=" + bFile);
            LOG.log(Level.FINE, "AvCheckinImpl::headframeFile=" + hFile);
            LOG.log(Level.FINE, "AvCheckinImpl::overrideUserProp=" + overrideUserProp);
            LOG.log(Level.FINE, "AvCheckinImpl::folder node=" + node);

            // Sanity check
            if (bFile == null) {
                String errorStr = InterplayLegacyLocalization.getInstance().
                    getString("com.dratetro.workgroup.abplugins.exception.BinaryFileIsNotSet");
                LOG.log(Level.SEVERE, errorStr);
                throw new CommandFailedException(errorStr);
            }

            // Sanity check
            if ((node == null) || !(node instanceof FolderNode)) {
                String errorStr = 
                    InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
                LOG.log(Level.SEVERE, errorStr);
                throw new CommandFailedException(errorStr);
            }
            // The project node must be set before importBinaryFile, which uses it for
            // capabilities, properties and every bulk command.
            setProjectNode(JXDKUtilities.getProjectNode(node));

            // Only the string T, in any case, turns these options on; a value such as true leaves
            // them off.
            boolean keepTempFiles = "T".equalsIgnoreCase(Configuration.getInstance().
                    getString("com.dratetro.workgroup.AvCheckinCmd.KeepTempFiles", "F"));
            LOG.log(Level.FINE, "AvCheckinImpl::KeepTempFiles=" + keepTempFiles);

            boolean copySourceFiles = "T".equalsIgnoreCase(Configuration.getInstance().
                    getString("com.dratetro.workgroup.AvCheckinCmd.CopySourceFiles", "F"));
            LOG.log(Level.FINE, "AvCheckinImpl::copySourceFiles=" + copySourceFiles);

            List<LinkNode> result = null;
            try {
                containerNode = (FolderNode) node;
                result = importBinaryFile(handler, getBinaryFile());
            } finally {
                if (copySourceFiles) {
                    copyFileIgnoreException(bFile, "aaf");
                    copyFileIgnoreException(hFile, "jpg");
                }
                // Regardless of success or failure, these files must be removed
                if (!keepTempFiles) {
                    for (String temporaryFile : temporaryFiles) {
                        deleteFileIgnoreException(temporaryFile);
                    }
                }
            }

            // Notify the caller about an update event
            long s1 = System.currentTimeMillis();
            // The completion event fires only on success, because an exception from
            // importBinaryFile leaves the method before this point.
            handler.fireOperationEvent(node, this.getClass().getName(), false);
            long st1 = System.currentTimeMillis();
            responseHandlerTiming = responseHandlerTiming + (st1-s1);
            long stop = System.currentTimeMillis();

            // Timings are logged at INFO only when the LogTiming configuration key is true.
            if (Configuration.getInstance().getBoolean(
                        "net.lorrerel.JXDK.LogTiming",
                        false)) {
                logTiming("Checkin",(stop-start));
                LOG.log(Level.INFO, "CheckinTimings:\tXML\tClone\tCreateA\tRef\tCalA\tSetAAF\tSetHeadframe\tResponseH");
                LOG.log(Level.INFO, "CheckinTimings:\t"+retrieveXMLTiming + '\t' + cloneMobsFromFileTiming + '\t' + createAssetTiming + '\t' + updateReferencedMobsTiming + '\t' + calculateAssetTiming + '\t' + SetAAFTiming + '\t' + setHeadframeTiming + '\t' + responseHandlerTiming);
            }
            LOG.log(Level.FINE, "AvCheckinImpl completed successfully");
            return result;
        }
    }
}
