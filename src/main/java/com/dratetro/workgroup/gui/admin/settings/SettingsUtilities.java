/*
 * Holds the fixed choice lists that admin settings screens offer, plus helpers that set the
 * synced-project disabled flag on a project's two special folders. Most lists are static constants
 * whose labels are read from AdminLocalization once, at class load. Two nested enumerations start
 * empty and are filled later by loadItems, from the project's enabled video resolutions or from
 * the server version. doDisableSyncedProjectFeature temporarily lifts a content freeze, finds or
 * creates the root and trash folders, writes the flag on each, and then restores the freeze.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.settings.BooleanPropertyValue;
import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.PropertyValueEnumeration;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.attributes.ContentFrozenAttribute;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.FreezeCommand;
import net.lorrerel.JXDK.commands.syncedproject.SyncedProjectUtilities;
import net.lorrerel.common.Version;

import org.jetbrains.annotations.NonNls;

public class SettingsUtilities
{

    /**
     * Format identifiers in display order. Static initializers run in textual order, so this array
     * and FORMAT_ENUM_PROPERTYVALUES are filled by the static block before FORMAT_ENUM is built
     * from them.
     */
    @NonNls
    private static final String[] FORMAT_ENUM_VALUES = new String[]
            {
                    "NTSC_23_976P",
                    "NTSC_24P",
                    "NTSC_30I",
                    "HDOFFLINE_23_976P",
                    "PAL_24P",
                    "PAL_25P",
                    "PAL_25I",
                    "HD1080I_50",
                    "HD1080I_60",
                    "HD1080P_23_976",
                    "HD1080P_24",
                    "HD1080P_25",
                    "HD1080P_30",
                    "HD720P_60",
                    "HD720P_30",
                    "HD720P_23_976",
                    "HD720P_50"
            };
    /**
     * Every format joined with ";" in array order, e.g. "NTSC_23_976P;NTSC_24P;...;HD720P_50",
     * with no trailing separator. It serves as the stored value of the extra "any" choice.
     */
    public static final String ANY_FORMAT_VALUES;
    /**
     * One slot per format plus one: with 17 formats the length is 18, and index 17 holds the "any"
     * entry.
     */
    private static final PropertyValue[] FORMAT_ENUM_PROPERTYVALUES = new PropertyValue[FORMAT_ENUM_VALUES.length + 1];

    static
        {
            StringBuilder buffer = new StringBuilder();
            for (int idx = 0; idx < FORMAT_ENUM_VALUES.length; idx++)
                {
                    buffer.append(FORMAT_ENUM_VALUES[idx]);
                    // The separator goes only between entries, so the last format adds nothing and
                    // the joined string has no trailing ";".
                    buffer.append(idx < FORMAT_ENUM_VALUES.length - 1 ? ";" : "");
                    FORMAT_ENUM_PROPERTYVALUES[idx] = new PropertyValue(FORMAT_ENUM_VALUES[idx]);
                }
            ANY_FORMAT_VALUES = buffer.toString();
            // The last slot stores the whole joined list as its value and shows a localized label
            // instead of the raw string.
            FORMAT_ENUM_PROPERTYVALUES[FORMAT_ENUM_VALUES.length] = new PropertyValue(ANY_FORMAT_VALUES,
                    AdminLocalization.getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.propValue.any"));
        }

    public static final String SPHERE_PROXY_BIT_RATE_KEY = "com.dratetro.workgroup.settings.Sphere.ProxyBitRate";
    /**
     * Semicolon-separated pairs, stored as is. They are used both as the value of the 800Kbps
     * proxy choice and as the value written into the project property on older servers.
     */
    public static final String SPHERE_PROXY_BIT_RATE_LOWRES_VCIDS = "3491=3470;3492=3471;3476=3472;3477=3473;3478=3474;3479=3475";

    public static final PropertyValueEnumeration FORMAT_ENUM = new PropertyValueEnumeration(
            FORMAT_ENUM_PROPERTYVALUES);

    public static final PropertyValueEnumeration SOURCE_TRACK_ENUM = new PropertyValueEnumeration("A1",
            "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "A10", "A11", "A12", "A13", "A14", "A15",
            "A16", "A17", "A18", "A19", "A20", "A21", "A22", "A23", "A24");

    public static final PropertyValueEnumeration SEQUENCE_TRACK_ENUM = new PropertyValueEnumeration("A1",
            "A2", "A3", "A4", "A5");

    public static final PropertyValueEnumeration AUDIO_RATE_ENUM = new PropertyValueEnumeration("48kHz");

    public static final PropertyValueEnumeration SAMPLE_BIT_DEPTH = new PropertyValueEnumeration("16",
            "24");

    public static final PropertyValueEnumeration AUDIO_FILE_FORMAT_ENUM = new PropertyValueEnumeration("PCM");

    public static final PropertyValueEnumeration AUDIO_WORKING_RESOLUTION_ENUM = new PropertyValueEnumeration(
            "PCM", "MP2");

    public static final PropertyValueEnumeration AUDIO_TARGET_RESOLUTION_ENUM = new PropertyValueEnumeration(
            "PCM");

    /**
     * Stored values are the English words "Mono" and "Stereo"; only the shown labels are
     * localized.
     */
    public static final PropertyValueEnumeration AUDIO_PATCHING_ENUM = new PropertyValueEnumeration(
            new PropertyValue("Mono", AdminLocalization.getInstance()
                    .getString(
                            "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.AUDIO_PATCHING_ENUM.mono")),
            new PropertyValue("Stereo",
                    AdminLocalization.getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.AUDIO_PATCHING_ENUM.stereo")));

    public static final PropertyValueEnumeration AUDIO_MIXDOWN_MODE_ENUM = new PropertyValueEnumeration(
            new PropertyValue("Mono",
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.AUDIO_MIXDOWN_MODE_ENUM.mono")),
            new PropertyValue(
                    "Stereo",
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.AUDIO_MIXDOWN_MODE_ENUM.stereo")),
            new PropertyValue("Direct Out", AdminLocalization.getInstance()
                    .getString(
                            "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.AUDIO_MIXDOWN_MODE_ENUM.directOut")));

    /**
     * Values are stored in hertz and shown in kilohertz, e.g. the stored "44100" is displayed as
     * "44.1kHz".
     */
    public static final PropertyValueEnumeration AUDIO_TARGET_RESOLUTION_SAMPLE_RATE = new PropertyValueEnumeration(
            new PropertyValue("32000", "32kHz"), new PropertyValue("44100", "44.1kHz"),
            new PropertyValue("48000", "48kHz"), new PropertyValue("96000", "96kHz"));

    /**
     * Shared instance; it has no items until SphereProxyValueEnumeration.loadItems runs.
     */
    public static final PropertyValueEnumeration SPHERE_PROXY_BIT_RATE = new SphereProxyValueEnumeration();

    public static final ResolutionValueEnumeration RESOLUTION_ENUM = new ResolutionValueEnumeration();

    public static final PropertyValueEnumeration BOOLEAN_ENUM = new PropertyValueEnumeration(
            new BooleanPropertyValue("true",
                    AdminLocalization.getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.propValue.true")),
            new BooleanPropertyValue("false",
                    AdminLocalization.getInstance()
                            .getString("com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.propValue.false")));

    /**
     * Stores the codes "0", "1" and "2", each shown with its own localized label.
     */
    public static final PropertyValueEnumeration CHECK_IN_WHEN_CLOSING_ENUM = new PropertyValueEnumeration(
            new PropertyValue("0",
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.CHECK_IN_WHEN_CLOSING_ENUM.always")),
            new PropertyValue("1",
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.CHECK_IN_WHEN_CLOSING_ENUM.never")),
            new PropertyValue("2",
                    AdminLocalization
                            .getInstance()
                            .getString(
                                    "com.dratetro.workgroup.gui.admin.settings.SettingsUtilities.CHECK_IN_WHEN_CLOSING_ENUM.ask")));

    /**
     * Returns a new, empty instance each call, so loading it for one project leaves the shared
     * RESOLUTION_ENUM untouched.
     */
    public static PropertyValueEnumeration createResolutionEnum()
    {
        return new ResolutionValueEnumeration();
    }

    /**
     * Builds the display names of the project's enabled video resolutions, sorted by display name.
     * The list is copied first because Collections.sort needs a list it can change.
     */
    private static String[] getResolutionArray(ProjectNode projectNode) throws CommandFailedException
    {
        List<Resolution> resolutionList = new ArrayList<Resolution>(Resolutions.enabledVideo(projectNode));
        Collections.sort(resolutionList, new Comparator<Resolution>()
        {
            @Override
            public int compare(Resolution o1, Resolution o2)
            {
                // Two non-null resolutions are ordered by display name; if either one is null, the
                // result is -1.
                if (o1 != null && o2 != null)
                {
                    return o1.getDisplayName().compareTo(o2.getDisplayName());
                }
                return -1;
            }
        });

        // The array keeps the sorted order; each value is the resolution's display name, so the
        // stored setting is the display name.
        String[] result = new String[resolutionList.size()];
        int i = 0;
        for (Resolution element : resolutionList)
        {
            result[i++] = element.getDisplayName();
        }
        return result;
    }

    public static class ResolutionValueEnumeration extends PropertyValueEnumeration
    {

        /**
         * Starts with no items; loadItems supplies them.
         */
        public ResolutionValueEnumeration()
        {
            super(new String[0]);
        }

        /**
         * Replaces the items with the project's current sorted resolution names. A
         * CommandFailedException from the lookup leaves the items unchanged, because setItems is
         * never reached.
         */
        public void loadItems(ProjectNode projectNode) throws CommandFailedException
        {
            String[] values = getResolutionArray(projectNode);
            setItems(values);
        }
    }

    public static class SphereProxyValueEnumeration extends PropertyValueEnumeration
    {
        public SphereProxyValueEnumeration()
        {
            super(new PropertyValue[0]);
        }

        /**
         * Rebuilds the proxy bit-rate choices from the server version. A server at 2.7.0 or newer
         * gets a "*" item labelled 2Mbps followed by 800Kbps. On an older server, the 800Kbps
         * value is also written into the project property at index 0, and 800Kbps is the only
         * choice.
         */
        public void loadItems(ServerNode serverNode, ProjectNode projectNode) throws CommandFailedException
        {
            Version version27 = new Version("2.7.0");

            List<PropertyValue> items = new ArrayList<PropertyValue>();
            // Version compares against the server version; a result of 0 or less means the server
            // is 2.7.0 or newer, e.g. a 2.7.0 server gives 0 and takes this branch.
            if (version27.compareTo(serverNode.getVersion()) <= 0)
            {
                items.add(new PropertyValue("*", "2Mbps"));
            }
            else
            {
                projectNode.properties().set(PropertyKey.get(SettingsUtilities.SPHERE_PROXY_BIT_RATE_KEY, 0),
                        SettingsUtilities.SPHERE_PROXY_BIT_RATE_LOWRES_VCIDS);
            }

            items.add(new PropertyValue(SettingsUtilities.SPHERE_PROXY_BIT_RATE_LOWRES_VCIDS, "800Kbps"));

            setItems(items);
        }

    }

    /**
     * Sets or clears the synced-project disabled flag on both special folders and returns true
     * only when both folders were found or created. ProjectNode is passed where FolderNode is
     * expected, so a project is itself a folder node here.
     */
    public static boolean doDisableSyncedProjectFeature(ProjectNode project, ResponseHandler handler, boolean disable)
            throws CommandFailedException, OperationVetoException
    {
        boolean contentFrozen = ContentFrozenAttribute.getInstance().get(project);

        // The frozen state is read once before any change, so the later refreeze restores exactly
        // what was there.
        if (contentFrozen) // Unfreeze the content temporarily so the special folders can be changed.
        {
            freezeContent(project, false, handler);
        }

        // The first character of each special folder name is dropped before lookup and creation.
        // The root folder is handled before the trash folder.
        FolderNode root = getOrCreateSpecialSyncedFolderWithProperty(project, handler,
                SyncedProjectUtilities.getNameOfSyncedProjectRoot(project).substring(1), disable);
        FolderNode trash = getOrCreateSpecialSyncedFolderWithProperty(project, handler,
                SyncedProjectUtilities.getNameOfSyncedProjectTrash(project).substring(1), disable);

        // Refreezes only after both folders are handled. The flag values are already stored at
        // this point.
        if (contentFrozen)
        {
            freezeContent(project, true, handler);
        }

        return root != null && trash != null;
    }

    /**
     * Looks up the named folder under the project and creates it if absent. A newly created folder
     * has no local copy and is location-frozen; an existing folder's freeze state is left alone.
     * The flag is then applied either way.
     */
    private static FolderNode getOrCreateSpecialSyncedFolderWithProperty(ProjectNode project,
            ResponseHandler handler, String folderName, boolean disable)
            throws CommandFailedException, OperationVetoException
    {
        // The cast assumes any node found under this name is a folder; any other node type would
        // throw ClassCastException.
        FolderNode folder = (FolderNode) JXDKUtilities.findNode(project, folderName, true);
        if (folder == null)
        {
            // If the folder doesn't exist, create it.
            CreateFolderCommand createRootFolderCmd = CreateFolderCommand.create(folderName);
            createRootFolderCmd.setCreateLocalCopy(false);
            folder = createRootFolderCmd.execute(handler, project);
            freezeLocation(folder, handler);
        }

        setPropertyIfNeeded(folder, disable);

        return folder;
    }

    /**
     * Writes 1 when disabling. When enabling, it writes 0 only if the folder already has the key,
     * so enabling a folder that never had the flag adds no property.
     */
    protected static void setPropertyIfNeeded(FolderNode folder, boolean disable) throws CommandFailedException
    {
        PropertyKey propertyKey = PropertyKey.SYNCED_PROJECT_DISABLED;
        // Returns early only when disable is false and the key is absent, e.g. enabling a freshly
        // created folder.
        if (!(disable || folder.properties().containsKey(propertyKey)))
        {
            return;
        }
        // The value is written under a key derived from SYNCED_PROJECT_DISABLED, not under the
        // base key checked above.
        net.lorrerel.JXDK.commands.SettingsUtilities.setSetting(folder, propertyKey.deriveKey(1, 0),
                disable ? 1 : 0);
    }

    /**
     * Sets content frozen to doFreeze through a single FreezeCommand, so one helper serves both
     * unfreeze and refreeze.
     */
    private static void freezeContent(FolderNode folder, boolean doFreeze, ResponseHandler handler)
            throws CommandFailedException, OperationVetoException
    {
        FreezeCommand unFreezeCmd = FreezeCommand.create();
        unFreezeCmd.setContentFrozen(doFreeze);
        unFreezeCmd.execute(handler, folder);
    }

    /**
     * Freezes only the folder's location and sets nothing about its content.
     */
    private static void freezeLocation(FolderNode folder, ResponseHandler handler) throws CommandFailedException,
            OperationVetoException
    {
        FreezeCommand freezeCmd = FreezeCommand.create();
        freezeCmd.setLocationFrozen(true);
        freezeCmd.execute(handler, folder);
    }

}
