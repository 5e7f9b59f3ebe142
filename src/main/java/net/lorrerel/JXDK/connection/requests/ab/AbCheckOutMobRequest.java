/*
 * Checks out a mob to the local files that the base request names, following a link node to its
 * target first. For the binary, the AAF is downloaded into a temp file in the destination's
 * directory. File mobs are then moved into place unchanged. Any other mob is rewritten by
 * MetaDataExtractor into the destination, with custom properties, DRM flags, restriction strings
 * and frame locators merged in. Locators without a valid UID get one and have it saved on the
 * server before merging. Only a missing headframe property yields a false response; other failures
 * throw CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.AbstractMobVisitorCommand;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.metadata.Restriction;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.CheckOutMobRequest;
import net.lorrerel.JXDK.connection.requests.CheckOutMobResponse;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class AbCheckOutMobRequest extends CheckOutMobRequest
{
    /**
     * Receives progress and failure messages; the FINEST entries trace each attribute, locator and
     * restriction as it is added.
     */
    private static final Logger LOG =
        Logger.getLogger(AbCheckOutMobRequest.class.getName());

    /**
     * Request factory for the current node: it is used to find the node in the node cache, to read
     * locator and restriction ids, and to run the bulk server command.
     */
    private final AbRequestFactory requests;

    public AbCheckOutMobRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    /**
     * The AAF step runs first and throws on any failure, so the headframe is written only if the
     * binary checkout succeeded or was not requested.
     */
    public CheckOutMobResponse execute() throws CommandFailedException
    {
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
        // A link is replaced by its target; any other node must itself be an
        // AbstractAssetFileNode, or the cast throws ClassCastException.
        AbstractAssetFileNode fileNode =
            (AbstractAssetFileNode) ((node instanceof LinkNode) ? (AbstractAssetFileNode)(
                ((LinkNode)node).getTarget()) : node);

        // The mob id is used here only for the rendered-effect error message.
        String mobId = fileNode.properties().getString(PropertyKey.NAME_DIRECT);

        boolean success = true;

        // binaryFile() and headframeFile() come from the base request; a null destination skips
        // that part of the checkout.
        if (binaryFile() != null) checkOutAAF(mobId, fileNode);

        if (headframeFile() != null)
            if (!checkOutHeadframe(fileNode)) success = false;

        return new AbCheckOutMobResponse(success);
    }

    /**
     * Rejects rendered-effect mobs before anything is downloaded, naming the mob id in the
     * localized message. Every other MIME type goes on to the download, including the empty string
     * read when the property is unset.
     */
    private void checkOutAAF(String mobId, AbstractAssetFileNode fileNode)
    throws CommandFailedException
    {
        String mimeType = fileNode.properties().getString(PropertyKey.MIMETYPE_DIRECT, "");

        if (mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT))
        {
            String errorStr = InterplayLegacyLocalization.getInstance().formatMessage(
                "com.dratetro.workgroup.abplugins.exception.RenderedEffectCannotBeCheckedout",
                new Object[] { mobId });
            throw new CommandFailedException(errorStr);
        }

        downloadAndMergeAAF(fileNode, mimeType);
    }

    /**
     * Writes the headframe into headframeFile(). A PropertyNotSetException becomes false rather
     * than an error, while any other CommandFailedException propagates.
     */
    private boolean checkOutHeadframe(AbstractAssetFileNode fileNode) throws CommandFailedException
    {
        try
        {
            AvCommand.getHeadframe(fileNode, headframeFile().toFile());

            LOG.log(Level.FINE, "headframe file is written to " + headframeFile().getAbsolutePath());

            return true;
        }
        catch (PropertyNotSetException e) {
            return false;
        }
    }

    /**
     * The temp file "aaf*.new" is created in the parent directory of binaryFile(), so the later
     * move into the destination stays within one directory. For a file mob the download is moved
     * in unchanged; for any other type the merge reads the temp file and writes binaryFile()
     * itself.
     */
    private void downloadAndMergeAAF(AbstractAssetFileNode assetNode, String mimeType)
    throws CommandFailedException
    {
        // Download AAF and merge all custom attributes into the file

        String decompressionClass = AvCommand.getSystemProperty(assetNode, "AAFBinary_Decompression_Class");
        // An unset server property selects ZipInputStream as the decompressor class name.
        if (decompressionClass == null) decompressionClass = ZipInputStream.class.getName();

        PlatformFile tempFile = null;
        try
        {
            tempFile = PlatformManager.createTempFile(
                "aaf", ".new",
                binaryFile().getParentPlatformFile().getAbsolutePath());

            AvCommand.getAAFBinary(assetNode, tempFile.toFile(), decompressionClass);

            LOG.log(Level.FINE, "binary file is written to " + tempFile.getAbsolutePath());

            if (!mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB))
            {
                long start = System.currentTimeMillis();
                mergeAttrLocatorsToBinary(assetNode, tempFile, binaryFile());
                long stop = System.currentTimeMillis();
                long  duration = stop - start;
                LOG.log(Level.FINE, "Merging into AAF took: " + duration + " sec");
            }
            else
            {
                replaceFile(binaryFile(), tempFile);
            }
        }
        catch (OperationVetoException e)
        {
            // Vetoes and I/O errors are both wrapped, so callers see only CommandFailedException.
            throw new CommandFailedException(e);
        }
        catch (IOException e)
        {
            throw new CommandFailedException(e);
        }
        finally
        {
            // Runs on success and on failure alike; an IOException from the deletion is swallowed
            // so that cleanup does not change the method's outcome.
            if (tempFile != null)
            {
                try { tempFile.deleteFile(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Swaps files through a backup: the existing target is renamed to a backup, the new file is
     * renamed onto the target, and the backup is deleted. If the second rename fails, the code
     * tries to restore the backup and delete the new file, ignoring errors from both, then throws
     * a localized exception. A missing target skips the backup step.
     */
    private static void replaceFile(PlatformFile targetFile, PlatformFile newFile)
        throws CommandFailedException
    {
        // The thread id is appended, e.g. "/media/clip.aaf.old-42" for thread 42, so threads
        // replacing the same target use distinct backup names.
        PlatformFile backupFile = PlatformManager.fileFromLocalPath(
            targetFile.getPath() + ".old-" + Thread.currentThread().getId());

        if (targetFile.exists())
        {
            try
            {
                targetFile.renameFile(backupFile);
            }
            catch (IOException e)
            {
                LOG.log(Level.SEVERE, "Failed to rename " + targetFile.getPath() + " to " + backupFile.getPath());

                Object[] objects = {targetFile};
                throw CommandFailedException.format(
                    JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.MoveOldToTempFailed",
                    objects);
            }
        }

        try
        {
            newFile.renameFile(targetFile);
            LOG.log(Level.FINE, "Successfully replaced " + targetFile.getPath() + " with " + newFile.getPath());

            try { backupFile.deleteFile(); } catch (IOException e) { }
        }
        catch (IOException e)
        {
            // Puts the old target back; if there was no target, this rename fails and the error is
            // ignored.
            try { backupFile.renameFile(targetFile); } catch (IOException e1) { }

            try { newFile.deleteFile(); } catch (IOException e2) { }

            LOG.log(Level.SEVERE, "Failed to move " + newFile.getPath() + " to " + targetFile.getPath());
            Object[] objects = {newFile};
            throw CommandFailedException.format(
                JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.MoveNewToDestFailed",
                objects);
        }
    }

    /**
     * Custom properties with this prefix are copied into the AAF under the part of the name after
     * the prefix.
     */
    private static boolean isUserProperty(String name)
    {
        return name.startsWith("com.dratetro.workgroup.Property.User");
    }

    /**
     * Attribute names longer than 31 characters keep only their first 31. For example, a
     * 40-character name keeps characters 0 to 30; shorter names are returned unchanged.
     */
    private static String trimName(String oldName)
    {
        int TRIM_LENGTH=31;

        String name = oldName;

        if (oldName.length() > 31)
        {
            name = oldName.substring(0,TRIM_LENGTH);
            LOG.log(Level.FINEST, "Trim to 31 characters oldName="+oldName+",newName="+name);
        }
        return name;
    }

    /**
     * Appends one id, trimmed name and value at the same index of the three parallel lists, so the
     * lists stay equal in length. A null value adds nothing and returns false. The log shows the
     * untrimmed name.
     */
    private static boolean setAttribute(List<String> idlist, List<String> namelist, List<String> valuelist, String id, String name, String value)
    {
        if (value != null)
        {
            idlist.add(id);
            namelist.add(trimName(name));
            valuelist.add(value);
            LOG.log(Level.FINEST, "id="+id+",name="+name+", value="+value);
            return true;
        }

        return false;
    }

    /**
     * Maps the node's custom properties onto fixed AAF attribute names, all under one id (the
     * caller passes the clip name). Names compare case-insensitively and the first matching branch
     * wins. A property that matches no branch and is not a user property is dropped, and unset
     * values are skipped by setAttribute.
     */
    private static void setAttributeList(PropertyMap pList, String id, List<String> idList, List<String> namelist, List<String> valuelist)
    {
        for (PropertyKey key : pList.keySet())
        {
            String name = key.getPropertyName();

            if (name.equalsIgnoreCase(AvConstants.AB_PROPERTY_COMMENT))
            {
                String value = pList.getString(key, null);
                setAttribute(idList, namelist, valuelist, id, "Comments", value);
            }
            else if (name.equalsIgnoreCase(PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName()))
            {
                String value = pList.getString(key, null);
                setAttribute(idList, namelist, valuelist, id, "Name", value);
            }
            else if (name.equalsIgnoreCase(AvPropertyKeys.TAPE_ID.getPropertyName()))
            {
                String value = pList.getString(key, null);
                setAttribute(idList, namelist, valuelist, id, "TapeID", value);
            }
            else if (name.equalsIgnoreCase(AvPropertyKeys.MOB_COMPLETE_FORWARD.getPropertyName()))
            {
                String value = pList.getString(key, null);
                setAttribute(idList, namelist, valuelist, id, "_OMM_MOB_COMPLETE", value);
            }
            else if (name.equalsIgnoreCase(AvPropertyKeys.AMA_STATUS.getPropertyName()))
            {
              String value = pList.getString(key, null);
              setAttribute(idList, namelist, valuelist, id, "NxNServer_WG_AMAStatus", value);
            }
            else if (isUserProperty(name))
            {
                // strip off the prefix, length as well as '.'

                String value = pList.getString(key, null);
                // Removes the prefix plus the following '.', e.g.
                // "com.dratetro.workgroup.Property.User.Scene" becomes "Scene". A name equal to the
                // bare prefix makes substring throw.
                setAttribute(idList, namelist, valuelist, id, name.substring("com.dratetro.workgroup.Property.User".length() + 1,name.length()), value);
            }
        }
    }

    /**
     * Acts only when the base request's mergeDRM() is true. Each master mob name that the command
     * collects adds one attribute, keyed by that mob's name, with the DRM_STATUS property name and
     * the value "1".
     */
    private void handleDRM(DbNode n, List<String> idlist, List<String> namelist, List<String> valuelist) throws CommandFailedException, OperationVetoException {
       if (mergeDRM()) {
           List<String> result = new ArrayList<String>();
           GetClipDRMCmd cmd = new GetClipDRMCmd(result);
           cmd.execute(new ResponseHandler(), n);
           for(String element : result) {
               setAttribute(idlist, namelist, valuelist, element,AvPropertyKeys.DRM_STATUS.getPropertyName(), "1");
           }
       }
    }

    /**
     * Reads locator ids through the request factory and fetches the locators. Missing UIDs are
     * assigned and saved, then the locators are sorted ascending by frame number. Each locator's
     * strings for its id are appended in that order; an empty list adds nothing, and no locators
     * gives an empty array.
     */
    private String[] getFrameLocators(FileNode node) throws CommandFailedException, OperationVetoException
    {
        // Creates the frame locator string(s) that will be added to an FRAME_LOCATORS attribute for a given clip.
        LOG.log(Level.FINEST, "getFrameLocators("+node);

        List<String> nodeNameList = new ArrayList<String>();

        List<Integer> ids = AbAnnotationUtilities.getLocatorIds(requests);
        Map<Integer, FrameLocator> locators = AbAnnotationUtilities.getLocators(requests, ids);
        // UIDs are assigned and saved before the strings below are built.
        updateLocatorsWithUIDs(node, locators);
        SortResult[] sorted = sortByFrameNumber(locators);

        for (SortResult sortResult : sorted) {
            FrameLocator fl = sortResult.fl;
            Integer pcid = sortResult.id;


            List<String> properties = fl.getStrings(pcid);
            if (!properties.isEmpty())
            {
                LOG.log(Level.FINEST, "AvCheckoutCmd:: adding frame locator " + pcid + ", " + fl.toString());
                nodeNameList.addAll(properties);
            }
        }

        return nodeNameList.toArray(new String[nodeNameList.size()]);
    }

    /**
     * Works like getFrameLocators, but for DRM restrictions sorted by DRM_FRAME_NUM, and with no
     * UID step.
     */
    private String[] getRestrictions(FileNode node) throws CommandFailedException, OperationVetoException
    {
        // Creates the restriction string(s) that will be added to an RESTRICTIONS attribute for a given clip.
        LOG.log(Level.FINEST, "getRestrictions("+node);

        List<String> nodeNameList = new ArrayList<String>();

        List<Integer> ids = AbDRMUtilities.getDRMIds(requests);
        Map<Integer, Restriction> restrictions = AbDRMUtilities.getRestrictionMap(requests, ids);

        SortResultRestriction[] sorted = sortRestrictionByFrameNumber(restrictions);

        for (SortResultRestriction sortResult : sorted) {
            Restriction rst = sortResult.restriction;
            Integer pcid = sortResult.id;


            List<String> properties = rst.getStrings(pcid);
            if (!properties.isEmpty())
            {
                LOG.log(Level.FINEST, "AvCheckoutCmd:: adding Restriction " + pcid + ", " + rst.toString());
                nodeNameList.addAll(properties);
            }
        }

        return nodeNameList.toArray(new String[nodeNameList.size()]);
    }

    /**
     * Some locators have no valid UID entry and this
     * function creates a UID to be added to metadata with SetMasterMobInfobulk.
     */
    private void updateLocatorsWithUIDs(FileNode node, Map<Integer, FrameLocator> locators)
        throws CommandFailedException
    {
        // Holds, keyed by locator id, only the locators whose stored UID is not a valid UMID, each
        // with the annotation built from its properties.
        Map<Integer, FrameAnnotation> updateLocators = new HashMap<Integer, FrameAnnotation>();

        for (Map.Entry<Integer, FrameLocator> locator : locators.entrySet())
        {
            PropertyMap locatorInfo = locator.getValue().getProperties();
            FrameAnnotation annotation = AnnotationUtilities.mapToAnnotation(locatorInfo);
            String locatorUid = locatorInfo.getString(AnnotationUtilities.FRAMELOCATOR_UID, "");

            if (!AnnotationUtilities.isValidUMID(locatorUid))
            {
                LOG.log(Level.FINE,"No UID set in database for locator ID " + locator.getKey() + ". Set UID to " + annotation.getUid());
                // The UID generated for the annotation is written into the locator's property map,
                // and the annotation is queued to be saved.
                locatorInfo.put(AnnotationUtilities.FRAMELOCATOR_UID, annotation.getUid().toString());
                updateLocators.put(locator.getKey(), annotation);
            }
        }

        if (!updateLocators.isEmpty())
        {

            // Get the mob if the node is a folder containing the mob
            LinkNode modifiableNode = null;
            // A failed permission lookup is treated like finding no modifiable node, so the
            // checkout falls back to modifying annotations directly instead of failing.
            try
             {
                 modifiableNode = AbPermissionUtils.findModifiableNode(node, PermissionChecker.CheckInPermissionChecker, true);
             }
             catch (CommandFailedException e)
             {
                 modifiableNode = null;
             }

             if (modifiableNode == null)
            {
                // no linknode is available, so modify annotations directly
                for (Entry<Integer, FrameAnnotation> entry : updateLocators.entrySet())
                {
                    // The timecode for each annotation is resolved before it is modified, one
                    // request per locator.
                    String timecode = AbAnnotationUtilities.timeCodeFromAnnotation(requests, entry.getValue());
                    AbAnnotationUtilities.modifyAnnotation(AbRequestUtilities.getRequestFactoryForNode(node), entry.getKey(), entry.getValue(), timecode);
                }
            } else {
                // A single bulk command covers all queued locators.
                runSetMasterMobBulk(modifiableNode, updateLocators);
            }
        }
    }

    /**
     * Update locator metadata with the SetMasterMobInfobulk command.
     */
    private void runSetMasterMobBulk(LinkNode linkNode, Map<Integer, FrameAnnotation> updateLocators) throws CommandFailedException
    {
        ParamList inParams = new ParamList();
        inParams.set("Preflight", false);
        inParams.set("RequiredPropertyList", new PropertyList());

        Handle parentHandle = ((DbNode) linkNode.getParent()).getHandle();
        PropertyList propertyList = new PropertyList();
        propertyList.put(PropertyKey.MIMETYPE_DIRECT,"Share");
        ParamList mobInfoParamList = new ParamList();
        mobInfoParamList.set("ParentHandle", parentHandle);
        mobInfoParamList.set("MobId", linkNode.properties().getString(PropertyKey.NAME_DIRECT));
        mobInfoParamList.set("PropertyListUpdate", propertyList);

        ParamList apListParam = new ParamList();

        for (Entry<Integer, FrameAnnotation> entry : updateLocators.entrySet())
        {
            // The locator id selects the anonymous property's handle and id; the value is the
            // locator string with its timecode.
            AnonymousPropertyKey key = AnonymousPropertyKey.getForZeroByIndex(entry.getKey());
            String timecode = AbAnnotationUtilities.timeCodeFromAnnotation(requests, entry.getValue());
            String value = AnnotationUtilities.toFrameLocatorWithTimecode(entry.getValue(), timecode).toString();
            ParamList anonymousProperty = new ParamList();
            anonymousProperty.set("Handle", key.getHandle());
            anonymousProperty.set("Id", key.getId());
            anonymousProperty.set("Value", value);
            apListParam.add("AnonymousProperty", anonymousProperty);
        }

        mobInfoParamList.set("AnonymousPropertyListUpdate", apListParam);


        // One empty ParamList is shared by the six add, update and remove lists, so only the MIME
        // type and the locator properties change.
        ParamList emptyParam = new ParamList();

        mobInfoParamList.set("FileMobListUpdate", emptyParam);
        mobInfoParamList.set("FileMobListRemove", emptyParam);
        mobInfoParamList.set("DependencyListUpdate", emptyParam);
        mobInfoParamList.set("DependencyListRemove", emptyParam);
        mobInfoParamList.set("AnonymousPropertyListAdd", emptyParam);
        mobInfoParamList.set("AnonymousPropertyListRemove", emptyParam);

        ParamList mobParamList = new ParamList();
        mobParamList.add("MasterMob", mobInfoParamList);

        inParams.set("MasterMobList", mobParamList);

        LOG.log(Level.FINE,"Update locator UIDs with SetMasterMobInfoBulk");
        // Runs on the request factory's connection and handle; the command's result is not
        // inspected.
        requests.connection().runCommand(requests.handle(), "NxNServer_WgsSetMasterMobInfoBulk", inParams);
    }


    /**
     * Collects attributes in three parallel lists, so index i of idlist, namelist and valuelist
     * forms one attribute: custom properties first, then DRM flags. Restrictions and frame
     * locators go in as separate arrays. The extractor reads binaryInputFile and writes outFile.
     */
    private void mergeAttrLocatorsToBinary(FileNode node,
        PlatformFile binaryInputFile,
        PlatformFile outFile)
    throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE,"Merging mergeAttrLocatorsToBinary");
        List<String> idlist = new ArrayList<String>();
        List<String> namelist = new ArrayList<String>();
        List<String> valuelist = new ArrayList<String>();
        PropertyMap pList = node.properties().getAllCustom();

        setAttributeList(pList, node.getName(), idlist, namelist, valuelist);

        handleDRM(node, idlist, namelist, valuelist);
        String[] restrictions  = getRestrictions(node);
        String[] frameLocators = getFrameLocators(node);

        MetaDataExtractor md = new MetaDataExtractor();

        LOG.log(Level.FINE,"Calling editMobsMetadataEx("+binaryInputFile.getAbsolutePath()+","+outFile.getAbsolutePath());
        int clipType = -1;
        // Calls are serialized on MetaDataExtractor.LOCK, so only one thread at a time runs
        // editMobsMetadataEx within this lock.
        synchronized (MetaDataExtractor.LOCK)
        {
            clipType = md.editMobsMetadataEx(binaryInputFile.getAbsolutePath(), node.getName(),
                idlist.toArray(new String[idlist.size()]),
                namelist.toArray(new String[namelist.size()]),
                valuelist.toArray(new String[valuelist.size()]),
                frameLocators, restrictions, outFile.getAbsolutePath());
        }
        LOG.log(Level.FINE,"editMobsMetadata returns = " + clipType);

        // Return values 10002 and 10001 record META_DATA_TYPE as "OMF" or "AAF", writing only when
        // the value differs. A 0 keeps the unmerged download, and any other value throws with the
        // extractor's error string.
        if (clipType == 10002) {
            if (!node.properties().get(AvPropertyKeys.META_DATA_TYPE).equals("OMF") ) {
                node.properties().set(AvPropertyKeys.META_DATA_TYPE, "OMF");
                LOG.log(Level.FINEST,"editMobsMetadata set type to = OMF ");
            }
        } else if (clipType == 10001) {
            if (!node.properties().get(AvPropertyKeys.META_DATA_TYPE).equals("AAF")) {
                node.properties().set(AvPropertyKeys.META_DATA_TYPE, "AAF");
                LOG.log(Level.FINEST,"editMobsMetadata set type to = AAF ");
            }
        } else if (clipType == 0) {
            LOG.log(Level.INFO, "Failed to dump merged AAF to '" + outFile + "' but AAF wasn't modified. Using unmodified AAF.");
            // Moves the downloaded input file itself into outFile, so the destination still
            // receives the unmerged AAF.
            replaceFile(outFile, binaryInputFile);
        } else {
            throw new CommandFailedException("Failed to merge attribute status=" + clipType + " : " + md.getErrorString(clipType));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static class SortResult {
        public Integer id;
        public FrameLocator fl;
        private SortResult(Integer id, FrameLocator fl) { this.id=id; this.fl=fl; }
    }

    private static class SortResultRestriction {
        public Integer id;
        public Restriction restriction;
        private SortResultRestriction(Integer id, Restriction restriction) { this.id=id; this.restriction=restriction; }
    }

    /**
     * Sorts ascending by FRAMELOCATOR_FRAME_NUM, with an unset frame read as 0; for example,
     * frames 120, unset and 30 sort as unset, 30, 120. Arrays.sort on objects is stable, so
     * locators with equal frames keep the map's entry-set order.
     */
    private static SortResult[] sortByFrameNumber(Map<Integer, FrameLocator> unsortedMap) {
        // create a list that can be sorted
        List<SortResult> unsortedList= new ArrayList<SortResult>(unsortedMap.size());
        for (Entry<Integer, FrameLocator> flEntry : unsortedMap.entrySet()) {
            unsortedList.add(new SortResult(flEntry.getKey(), flEntry.getValue()));
        }

        SortResult[] unsorted = ArrayUtilities.createArray(unsortedList, SortResult.class);

        Comparator<SortResult> frameLocatorComparator = new Comparator<SortResult>() {
            public int compare(SortResult r1, SortResult r2) {
                int framenumber1 = r1.fl.getProperties().getInt(AvPropertyKeys.FRAMELOCATOR_FRAME_NUM, 0);
                int framenumber2 = r2.fl.getProperties().getInt(AvPropertyKeys.FRAMELOCATOR_FRAME_NUM, 0);

                // sort from small to large
                if (framenumber1 < framenumber2) return -1;
                if (framenumber1 > framenumber2) return 1;
                return 0;
            }};
        Arrays.sort(unsorted, frameLocatorComparator);

        return unsorted;
    }

    /**
     * Sorts the same way, keyed by DRM_FRAME_NUM with unset as 0; equal frames keep entry-set
     * order.
     */
    private static SortResultRestriction[] sortRestrictionByFrameNumber(Map<Integer, Restriction> unsortedRsts) {
        List<SortResultRestriction> unsortedList= new ArrayList<SortResultRestriction>(unsortedRsts.size());
        for (Entry<Integer, Restriction> rstEntry : unsortedRsts.entrySet()) {
            unsortedList.add(new SortResultRestriction(rstEntry.getKey(), rstEntry.getValue()));
        }

        SortResultRestriction[] unsorted = ArrayUtilities.createArray(unsortedList, SortResultRestriction.class);

        Comparator<SortResultRestriction> rstComparator = new Comparator<SortResultRestriction>() {
            public int compare(SortResultRestriction r1, SortResultRestriction r2) {
                int framenumber1 = r1.restriction.getProperties().getInt(AvPropertyKeys.DRM_FRAME_NUM, 0);
                int framenumber2 = r2.restriction.getProperties().getInt(AvPropertyKeys.DRM_FRAME_NUM, 0);

                // sort from small to large
                if (framenumber1 < framenumber2) return -1;
                if (framenumber1 > framenumber2) return 1;
                return 0;
            }};
        Arrays.sort(unsorted, rstComparator);

        return unsorted;
    }

    /**
     * popUp adds to the caller's list the name of each master mob whose DRM_STATUS is "1"; the
     * file-mob and pushDown hooks do nothing.
     */
    protected static class GetClipDRMCmd extends AbstractMobVisitorCommand
    {
        private final List<String> result;

        public GetClipDRMCmd(List<String> result)
        {
            this.result = result;
        }

        protected void popUp(ResponseHandler handler, Node node) throws CommandFailedException
        {
            if (AvUtil.isMasterMob(node))
            {
                String DRM = node.properties().getString(AvPropertyKeys.DRM_STATUS, null);
                // The constant-first equals also handles an unset (null) status.
                if ("1".equals(DRM)) result.add(node.getName());
            }
        }

        @Override
        protected void visitFileMob(ResponseHandler handler, Node node) throws CommandFailedException
        {
            /* intentionally left blank */
        }

        @Override
        protected void pushDown(ResponseHandler handler, Node node) throws CommandFailedException
        {
            /* intentionally left blank */
        }

        /**
         * Returns an empty collection, so this command supplies no master mob children to the base
         * visitor.
         */
        protected NodeCollection getMasterMobChildren(DbNode node) throws CommandFailedException, OperationVetoException
        {
            return NodeCollection.EMPTY_COLLECTION;
        }
    }

}
