/*
 * Builds the catalogue of system properties shown for project nodes, tagging each with bit masks
 * that say under which property layouts it is a default (broadcast 1, film 2, post 4), plus flags
 * 256 and 512 that limit it to archive or non-archive projects. getTypedSystemPropertyList narrows
 * and rewrites that catalogue for a node's configured layout, using identifier lists stored as
 * semicolon-separated project properties under layout-specific keys. getSystPropertyList then
 * turns the result into sorted DefaultPropertyItem rows. Ready-made system and user property lists
 * are kept per project in a ProjectDataCache, which a node listener registered during class
 * initialisation flushes whenever a project node is removed, flushed or updated. Static helpers
 * build the persistence keys, read and write the stored lists, and keep a modification counter for
 * the custom inspector view.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.gui.model.attributes.AccessControlIconAttribute;
import com.dratetro.workgroup.gui.model.attributes.DRMStatusNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.MediaSizeAttribute;
import com.dratetro.workgroup.gui.model.attributes.MediaStatusNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.PlayableDirectlyStatusNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.PlayableStatusNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.ReservationStatusNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.TrackingStateAttribute;
import com.dratetro.workgroup.gui.properties.PropertyLayout;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.ProjectNodeAttribute;
import net.lorrerel.GUI.model.attributes.StringListNodeAttribute;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.AmaStatusAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.attributes.DisplayDbPathAttribute;
import net.lorrerel.JXDK.attributes.InstantAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.attributes.VersionCommentAttribute;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.job.Dispatchers;

/**
 * Every member is static, so all state is held at class level: the constants, the layout mapping,
 * the shared cache and the queue.
 */
public class AvPropertyModel {

    /**
     * Created once by Dispatchers.createQueue() when the class is initialised, and shared by every
     * caller through this public field.
     */
    public static ExecutorService PROPERTYMODEL_QUEUE_ID = Dispatchers.createQueue();

    /**
     * Base key of the project property that holds the stored list of available system property
     * identifiers. getPersistKeyDefaultProperties appends "_" and the layout's display name unless
     * the layout is null.
     */
    private static final String PERSIST_KEY_DEFAULT_PROPERTIES = "NXN_PERSIST_KEY_DEFAULT_PROPERTIES";

    /**
     * Base key for the stored content (table) view defaults of system properties.
     * getPersistKeyDefaultContentView makes it layout-specific in the same way as the key above.
     */
    private static final String PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_CONTENT_VIEW = "NXN_PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_CONTENT_VIEW";

    /**
     * Base key for the stored inspector view defaults of system properties.
     * getPersistKeyDefaultInspectorView gives it the same layout suffix.
     */
    private static final String PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_INSPECTOR_VIEW = "NXN_PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_INSPECTOR_VIEW";

    /**
     * Custom-property keys are returned unchanged by their getters, so a single stored value is
     * shared by every layout.
     */
    private static final String PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_CONTENT_VIEW = "NXN_PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_CONTENT_VIEW";

    /**
     * Also the stem of the modification counter key, which is this value plus
     * MODIFICATION_COUNT_POSTFIX.
     */
    private static final String PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_INSPECTOR_VIEW = "NXN_PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_INSPECTOR_VIEW";

    /**
     * Appended to the custom inspector key to form the key under which
     * getInspectorViewModificationCount and increaseInspectorViewModificationCount keep their
     * counter.
     */
    private static final String MODIFICATION_COUNT_POSTFIX = "_ModificationCount";

    /**
     * Used to join identifiers in storeDefaultProperties and to split them in stringAsList, so an
     * identifier containing ";" cannot survive a store and read round trip.
     */
    private static final String SEPARATOR_CHAR = ";";

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be of type none, and not shown as default
     */
    public static final int SYSTEM_ATTRTYPE_NONE_DEFAULT = 0;

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be of type broadcast, and shown as default for broadcast
     */
    public static final int SYSTEM_ATTRTYPE_BROADCAST_DEFAULT = 1;

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be of type film, and shown as default for film
     */
    public static final int SYSTEM_ATTRTYPE_FILM_DEFAULT = 2;

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be of type post, and shown as default for post
     */
    public static final int SYSTEM_ATTRTYPE_POST_DEFAULT = 4;

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be of all types, and shown as default for all of them
     */
    public static final int SYSTEM_ATTRTYPE_ALL_DEFAULT = 0xff;

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be an standard system attribute, but only valid for archive
     * project the archive manager project.
     */
    public static final int SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY = 256;

    /**
     * Flag used for system attribute types. Attributes that are marked with this flag will be an standard system attribute, but not valid for the archive
     * project the archive manager project. If this flag is set, SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY is ignored.
     */
    public static final int SYSTEM_ATTRTYPE_ONLINE_DATABASE_ONLY = 512;

    /**
     * Defines which modes are configured for a project - broadcast market, film market, post market, ...
     * <p>
     * this is the current string key definition. It can have multiple values in the form value1,value2,.... It can contain one or more of the following:
     * Single values: postmarket, filmmarket, broadcastmarket
     * <p>
     * usage <br>
     * dbNode.properties().getString( com.dratetro.workgroup.abplugins.util.AvPropertyModel.AB_CONFIGURATION_PROPERTY_LAYOUT , "postmarket" ).
     */
    public static final String AB_CONFIGURATION_PROPERTY_LAYOUT = "com.dratetro.workgroup.Property.PropertyLayout";

    /**
     * Property value for the market configuration.
     * <p>
     * usage <br>
     * dbNode.properties().getString( com.dratetro.workgroup.abplugins.util.AvPropertyModel.AB_CONFIGURATION_PROPERTY_LAYOUT , "postmarket" ).
     */
    public static final String AB_PROPERTY_LAYOUT_POST_MARKET = "com.dratetro.workgroup.Property.PropertyLayout.postmarket";

    /**
     * Property value for the market configuration.
     * <p>
     * usage <br>
     * dbNode.properties().getString( com.dratetro.workgroup.abplugins.util.AvPropertyModel.AB_CONFIGURATION_PROPERTY_LAYOUT , "postmarket" ).
     */
    public static final String AB_PROPERTY_LAYOUT_BROADCAST_MARKET = "com.dratetro.workgroup.Property.broadcastmarket";

    /**
     * Property value for the market configuration.
     * <p>
     * usage <br>
     * dbNode.properties().getString( com.dratetro.workgroup.abplugins.util.AvPropertyModel.AB_CONFIGURATION_PROPERTY_LAYOUT , "postmarket" ).
     */
    public static final String AB_PROPERTY_LAYOUT_FILM_MARKET = "com.dratetro.workgroup.Property.filmmarket";

    /**
     * The mapping between the layout property keys and the SystemAttribute Type Flags.
     */
    static final Map<String, Integer> SYSTEM_ATTRIBUTE_TYPE_LAYOUT_MAPPING = new HashMap<String, Integer>();
    static {
    	// getLayoutTypeFromKey matches layout.getKey() against these three keys. Any other key
    	// falls back to broadcast (1), and a null layout gives none (0).
    	SYSTEM_ATTRIBUTE_TYPE_LAYOUT_MAPPING.put( AB_PROPERTY_LAYOUT_POST_MARKET, SYSTEM_ATTRTYPE_POST_DEFAULT );
    	SYSTEM_ATTRIBUTE_TYPE_LAYOUT_MAPPING.put( AB_PROPERTY_LAYOUT_BROADCAST_MARKET, SYSTEM_ATTRTYPE_BROADCAST_DEFAULT );
    	SYSTEM_ATTRIBUTE_TYPE_LAYOUT_MAPPING.put( AB_PROPERTY_LAYOUT_FILM_MARKET, SYSTEM_ATTRTYPE_FILM_DEFAULT );
    }

    /**
     * The identifiers of editable system properties in Access databases
     */
    private static final Collection<String> IN_ACCESS_EDITABLE_SYSTEM_PROPERTIES = Arrays.asList( new String[]
    {
    		"com.dratetro.workgroup.Property.System.TapeID",
            AvConstants.AB_PROPERTY_COMMENT,
    } );

    /**
     * Get a list of all available system properties. Models all the system props used by AB. Please update this when new system props are added!
     *
     * @return a list of system props associated with their data types, as well as the types in WG Service selection dialog
     */
    public static List<AvSysProp<?>> getSystemPropertyList() {
        // A new list is built on every call, and each entry comes from a createUtil call made
        // during this call. getTypedSystemPropertyList relies on this when it changes entries in
        // place.
        final List<AvSysProp<?>> list = new ArrayList<AvSysProp<?>>();

        // Two-argument form: a property and one layout mask. A mask of 0 (none) makes the property
        // available only through a stored default list or an unfiltered request.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MOB_COMPLETE, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_EWC_EXPECTED_DUR, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR__EWC_KNOWN_MEDIA_DUR, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        // The long form names the node attribute that reads the value, the comparator used to sort
        // by it, the identifier, and a display name. That name is looked up through
        // GuiLocalization at the moment the list is built.
        list.add( AvSysProp.createUtil( new MediaSizeAttribute(), Comparators.comparableComparator(), AvSystemProperty.SYSTEM_ATTR_PROPERTY_SIZE,
                GuiLocalization.getInstance().getString( "MediaSize" ), SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AFD, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        // Masks combine with |. Here 2 | 4 = 6, so the property is a default for the film and post
        // layouts but not for broadcast, because 6 & 1 = 0.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUDIO_SR, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUDIO_BIT_DEPTH, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUDIO_FORMAT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXINK_DUR, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXINK_EDGE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXINK_END, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXINK_FILM, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXILIARY_INK, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC1, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC2, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC3, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC4, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUXILIARY_TC5, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUX_TC_24, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_CFPS, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_CADENCE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_CAMERA, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        // The overload with three masks passes separate values. Later code reads a property's
        // masks through getType, getDefaultContentView and getDefaultInspectorView.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_CAMROLL, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_COLOR, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        // For the all mask 0xff, 0xff & 1, 0xff & 2 and 0xff & 4 are all non-zero, so this is a
        // default under every mapped layout.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_DISK_LABEL, SYSTEM_ATTRTYPE_ALL_DEFAULT,SYSTEM_ATTRTYPE_ALL_DEFAULT,SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_DPX, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_DURATION, SYSTEM_ATTRTYPE_ALL_DEFAULT,SYSTEM_ATTRTYPE_ALL_DEFAULT,SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_END, SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_FPS, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_FILM_TC, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_FORMAT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_IN_OUT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_INK_DUR, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_INK_EDGE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_INK_END, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_INK_FILM, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_INK_NUMBER, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_DUR, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_END, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_FILM, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_IN_OUT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_MARK_IN, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_MARK_OUT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_KN_START, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_LUT, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_LABROLL, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MARK_IN, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MARK_OUT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MASTER_DUR, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MASTER_EDGE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MASTER_END, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MASTER_FILM, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MASTER_START, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_MEDIA_FILE_FORMAT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_PERF, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_PULLIN, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_PULLOUT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_REEL, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SCENE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SHOOT_DATE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SLIP, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SOUND_TC, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SOUNDROLL, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_START, SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TC24, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TC25, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TC25P, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TC30, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TC30NP, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TC60, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TAKE, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        // This entry mixes masks: the middle one is film|post (6) while the other two are all
        // (0xff).
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TAPENAME, SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        // Broadcast-only masks: under a film layout, 1 & 2 = 0, so tape ID is available there only
        // when a stored list names it.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TAPEID, SYSTEM_ATTRTYPE_BROADCAST_DEFAULT,SYSTEM_ATTRTYPE_BROADCAST_DEFAULT, SYSTEM_ATTRTYPE_BROADCAST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TRACKS, SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TRANSFER, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_UNC_PATH, SYSTEM_ATTRTYPE_FILM_DEFAULT	) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_VFX, SYSTEM_ATTRTYPE_FILM_DEFAULT	) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_VFX_REEL, SYSTEM_ATTRTYPE_FILM_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_VITC, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_ORIGINAL_PROJECT, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_ORIGINAL_BIN, SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_ORIGINAL_MACHINE_NAME, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        // 0xff | 256 = 511. The property is a default under every layout, but
        // getTypedSystemPropertyList drops it completely outside archive projects, whatever the
        // stored lists contain.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SRC_HOST_NAME, SYSTEM_ATTRTYPE_ALL_DEFAULT | SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_TRACK_FORMAT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_SOURCE_FILE, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.WG4ARCHIVEDDATEFORWARD ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_WG4ARCHIVEDDATE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.WG4Archiveddate" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT | SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.LASTRESTOREDDATEFORWARD ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_LASTRESTOREDDATE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.LastRestoredDate" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT | SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY ) );

        // Archive-only in the same way as the source host name entry, through the 256 bit.
        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_WG4ARCHIVETAPEGROUP, SYSTEM_ATTRTYPE_ALL_DEFAULT | SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_CURRENT_VIDEO_RESOLUTION, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUTO_TRANSFER_STATUS, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( AvSystemProperty.SYSTEM_ATTR_AUTO_TRANSCODE_STATUS, SYSTEM_ATTRTYPE_NONE_DEFAULT) );

        list.add( AvSysProp.createUtil( new StringAttribute( PropertyKey.NAME_DIRECT ), Comparators.stringComparator(), AvSystemProperty.SYSTEM_ATTRNAME_MOB_ID,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.Name" ), SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        // Only the 512 bit is set, and 512 & 1, 512 & 2 and 512 & 4 are all 0. Workspace is
        // therefore never available by mask; it shows only in non-archive projects, and only when
        // a stored list names it or the list is unfiltered.
        list.add( AvSysProp.createUtil( new StringListNodeAttribute( AvPropertyKeys.WORKSPACE ), Comparators.toStringComparator(), AvSystemProperty.SYSTEM_ATTR_WORKSPACE,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.workspace" ), SYSTEM_ATTRTYPE_ONLINE_DATABASE_ONLY ) );

        // All three masks are 0. DRM status starts as a default under no layout and its content
        // and inspector flags come out false, unless the stored lists add the layout's bit.
        list.add( AvSysProp.createUtil( new DRMStatusNodeAttribute( true ), Comparators.toStringComparator(), AvSystemProperty.SYSTEM_ATTR_DRM,
                GuiLocalization.getInstance().getString( "NxNServer_WG_DRMStatus" ), SYSTEM_ATTRTYPE_NONE_DEFAULT, SYSTEM_ATTRTYPE_NONE_DEFAULT,
                SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        // Media status is a default in every respect under every layout.
        list.add( AvSysProp.createUtil( new MediaStatusNodeAttribute( true ), Comparators.toStringComparator(), AvSystemProperty.SYSTEM_ATTR_MEDIA_STATUS,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.gui.groupedtable.GroupedTableColumnFactory.StatusColumn.Name" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( new StringAttribute( AvPropertyKeys.FOLDER_OWNER ), Comparators.stringComparator(), AvSystemProperty.SYSTEM_ATTR_FOLDER_OWNER,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.FolderOwner" ), SYSTEM_ATTRTYPE_ALL_DEFAULT,
                SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.CREATION_DATE ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_CREATION_DATE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.CreationDate" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        // The modified date is kept out of every default list, while the creation date above is a
        // default everywhere.
        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.MODIFIED_DATE ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_MODIFIED_DATE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.ModifiedDate" ),
                SYSTEM_ATTRTYPE_NONE_DEFAULT, SYSTEM_ATTRTYPE_NONE_DEFAULT, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new StringAttribute( AvPropertyKeys.COMMENT_FORWARD_TO_TARGET ), Comparators.stringComparator(),
                AvSystemProperty.SYSTEM_ATTR_COMMENT_FORWARD_TO_TARGET,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.User.Comments" ), SYSTEM_ATTRTYPE_ALL_DEFAULT,
                SYSTEM_ATTRTYPE_ALL_DEFAULT, SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( PropertyKey.SMOT_DIRECT ), Comparators.minuteInstantComparator(), AvSystemProperty.SYSTEM_ATTR_MODIFICATION_TIME,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.SMOT" ), SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.LAST_CHECKIN_DATE ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_LAST_CHECKIN_TIME, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.SCIT" ),
                SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.INITIAL_CHECKIN_DATE ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_INITIAL_CHECKIN_TIME, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.SIMT" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( MimeTypeAttribute.getInstance(), Comparators.stringComparator(), AvSystemProperty.SYSTEM_ATTR_MIME_TYPE,
                GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.Type" ), SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( new StringAttribute( AvPropertyKeys.META_DATA_TYPE ), Comparators.stringComparator(),
                AvSystemProperty.SYSTEM_ATTR_METADATA_TYPE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.MetadataType" ),
                SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( VersionCommentAttribute.getInstance(), Comparators.stringComparator(), AvSystemProperty.SYSTEM_ATTR_VERSION_COMMENT,
                GuiLocalization.getInstance().getString( "net.lorrerel.GUI.MainFrame.ColumnName.Comment" ), SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( CurrentLastUserAttribute.getInstance(), Comparators.stringComparator(),
                AvSystemProperty.SYSTEM_ATTR_CHANGEDBY_DIRECT, GuiLocalization.getInstance().getString( "net.lorrerel.GUI.MainFrame.ColumnName.User" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( DisplayDbPathAttribute.getDbPathInstance(), Comparators.stringComparator(), AvSystemProperty.SYSTEM_ATTR_DBPATH,
                GuiLocalization.getInstance().getString( "net.lorrerel.GUI.MainFrame.ColumnName.Path" ), SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new ReservationStatusNodeAttribute(), Comparators.toStringComparator(),
                AvSystemProperty.SYSTEM_ATTR_CONTAINER_RESERVATION_EXPIRATIONS_AGGREGATE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.Reserved" ),
                SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        // The database column is never a default by mask.
        list.add( AvSysProp.createUtil( new ProjectNodeAttribute(), Comparators.stringComparator(),
                AvSystemProperty.SYSTEM_ATTR_DATABASE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.util.Database.Property")
                , SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new AccessControlIconAttribute(), Comparators.toStringComparator(),
                AvSystemProperty.SYSTEM_ATTR_IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.util.AvPropertyModel.AccessControlIconColumn"),
                SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( TrackingStateAttribute.getInstance(), Comparators.toStringComparator(),
                AvSystemProperty.SYSTEM_ATTR_TRACKING_STATE, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.System.Tracking"),
                SYSTEM_ATTRTYPE_ALL_DEFAULT ) );

        list.add( AvSysProp.createUtil( new PlayableStatusNodeAttribute( true ), Comparators.toStringComparator(), AvSystemProperty.SYSTEM_ATTR_PLAYABLE,
                GuiLocalization.getInstance().getString( "NxNServer_WG_IsPlayable" ), SYSTEM_ATTRTYPE_NONE_DEFAULT, SYSTEM_ATTRTYPE_NONE_DEFAULT,
                SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new PlayableDirectlyStatusNodeAttribute( true ), Comparators.toStringComparator(),
                AvSystemProperty.SYSTEM_ATTR_PLAYABLE_DIRECT, GuiLocalization.getInstance().getString( "NxNServer_WG_IsPlayable_Direct" ),
                SYSTEM_ATTRTYPE_NONE_DEFAULT, SYSTEM_ATTRTYPE_NONE_DEFAULT, SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new InstantAttribute( AvPropertyKeys.DELETION_TIME ), Comparators.minuteInstantComparator(),
                AvSystemProperty.SYSTEM_ATTR_DELETION_TIME, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.DeletionTime"),
                SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new StringAttribute( AvPropertyKeys.DELETION_USER ), Comparators.stringComparator(),
                AvSystemProperty.SYSTEM_ATTR_DELETION_USER, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.DeletionUser"),
                SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        list.add( AvSysProp.createUtil( new StringAttribute( AvPropertyKeys.DELETION_ORIGINAL_PATH ), Comparators.stringComparator(),
                AvSystemProperty.SYSTEM_ATTR_DELETION_ORIGINAL_PATH, GuiLocalization.getInstance().getString( "com.dratetro.workgroup.Property.DeletionOriginalPath"),
                SYSTEM_ATTRTYPE_NONE_DEFAULT ) );

        // This is the last explicit entry. The helper calls below append their properties after
        // it.
        list.add( AvSysProp.createUtil( AmaStatusAttribute.getInstance(), Comparators.toStringComparator(), AvSystemProperty.SYSTEM_ATTR_AMA_STATUS,
                GuiLocalization.getInstance().getString( "NxNServer_WG_AMAStatus" ), SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT ) );

        // Stereoscopic and synced-project entries go at the end. Their order here is the order
        // returned by getSystemProperties() and getTypedSystemPropertyList, while
        // getSystPropertyList re-sorts.
        addStereoscopicProperties( list );

        addSyncedProjectProperties( list );

        // The returned list is mutable and owned by the caller.
        return list;
    }

    /**
     * Appends one two-argument entry for each property from
     * AvSystemProperty.getStereoscopicRelatedProperties(), all with the film|post mask 2 | 4 = 6.
     */
    private static void addStereoscopicProperties( List<AvSysProp<?>> list ) {
        int type = SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT;
        for ( AvSystemProperty prop : AvSystemProperty.getStereoscopicRelatedProperties() ) {
            list.add( AvSysProp.createUtil( prop, type ) );
        }
    }

    /**
     * Appends one two-argument entry for each property from
     * AvSystemProperty.getSyncedProjectRelatedProperties(), all with the same film|post mask 6 as
     * the stereoscopic ones.
     */
    private static void addSyncedProjectProperties( List<AvSysProp<?>> list ) {
        int type = SYSTEM_ATTRTYPE_FILM_DEFAULT | SYSTEM_ATTRTYPE_POST_DEFAULT;
        for ( AvSystemProperty prop : AvSystemProperty.getSyncedProjectRelatedProperties() ) {
            list.add( AvSysProp.createUtil( prop, type ) );
        }
    }

    /**
     * Filtered form that honours the stored lists. Only properties available under type come back,
     * with their masks rewritten.
     */
    public static List<AvSysProp<?>> getTypedSystemPropertyList( int type, Node node ) throws CommandFailedException {
        return getTypedSystemPropertyList( type, node, false, false );
    }

    /**
     * Returns the catalogue entries visible for node, with their masks rewritten from the stored
     * per-layout lists. unfiltered keeps entries that are unavailable under type and resets their
     * type to 0. originalDefaultState ignores every stored list so that only the built-in masks
     * decide.
     */
    private static List<AvSysProp<?>> getTypedSystemPropertyList( int type, Node node, boolean unfiltered, boolean originalDefaultState ) throws CommandFailedException {
        List<AvSysProp<?>> typedList = new ArrayList<AvSysProp<?>>();
        // A fresh catalogue is built here, and the setType and setDefault... calls below change
        // these entries in place before they are returned.
        List<AvSysProp<?>> allList = getSystemPropertyList();
        // Drives the archive-only and online-only visibility checks below.
        boolean isArchiveProject = AvUtil.isArchiveNode( node );
        // The layout read here from the node supplies both the persistence keys and the bits that
        // are OR-ed in or cleared below. If a caller passes a type for a different layout,
        // availability follows type while the stored lists and rewritten bits follow this layout.
        PropertyLayout layout = PropertyLayoutFactory.getConfiguredPropertyLayout( node );

        // With originalDefaultState all three lists are empty, so every block below that tests
        // isEmpty() falls back to the built-in masks. A node without a project node also gives
        // empty lists, because getDefaultProperties returns empty for a null project.
        List<String> defaultContentProperties = originalDefaultState ? Collections.<String>emptyList() : getDefaultProperties( JXDKUtilities.getProjectNode( node ), getPersistKeyDefaultContentView( layout ) );
        List<String> defaultInspectorProperties = originalDefaultState ? Collections.<String>emptyList() : getDefaultProperties( JXDKUtilities.getProjectNode( node ), getPersistKeyDefaultInspectorView( layout ) );

        // An empty stored list means "decide by mask". Because an empty stored string also reads
        // back as an empty list, storing no identifiers restores the mask-based selection rather
        // than hiding everything.
        List<String> storedDefaultProperties = originalDefaultState ? Collections.<String>emptyList() : getDefaultProperties( JXDKUtilities.getProjectNode( node ), getPersistKeyDefaultProperties( layout ) );

        for ( AvSysProp<?> property : allList ) {
            // With no stored list and type 2 (film), a property whose getType() is 6 gives 6 & 2 =
            // 2 and is available, while one of 1 gives 0 and is not. Once a list is stored, only
            // membership by identifier counts and the masks are ignored.
            boolean propertyAvailable = storedDefaultProperties.isEmpty() ? ( property.getType() & type ) != 0 :
                storedDefaultProperties.contains( property.getIdentifier() );

            boolean visibleAtAll = true;
            // The 256 flag shows the property only in archive projects.
            if ( ( property.getType() & SYSTEM_ATTRTYPE_ARCHIVE_MANAGER_ONLY ) != 0 ) {
                visibleAtAll = isArchiveProject;
            }
            // This check runs second, so it wins when both flags are set: 256 | 512 shows the
            // property only outside archive projects.
            if ( ( property.getType() & SYSTEM_ATTRTYPE_ONLINE_DATABASE_ONLY ) != 0 ) {
                visibleAtAll = !isArchiveProject;
            }

            // Invisible entries are always dropped. Visible ones are kept when they are available
            // or when the caller asked for the unfiltered list.
            if ( visibleAtAll && ( unfiltered || propertyAvailable ) ) {
            	int defaultTypes;

            	// A property named in the stored list gains the current layout's bit; for example,
            	// type 2 under a broadcast layout becomes 2 | 1 = 3. A property kept only because
            	// the list is unfiltered is reset to 0, which also drops its 256 and 512 flags.
            	// With no stored list, an available property keeps its mask.
            	if( !storedDefaultProperties.isEmpty() && propertyAvailable ){
            	    property.setType( property.getType() | getLayoutTypeFromKey( layout ) );
            	}else if( !propertyAvailable ){
            	    property.setType( SYSTEM_ATTRTYPE_NONE_DEFAULT );
            	}

            	// A stored content view list overrides the built-in content mask only for the
            	// current layout's bit. Bits for other layouts are carried over from defaultTypes.
            	if( !defaultContentProperties.isEmpty() ){
            		defaultTypes = property.getDefaultContentView();

            		if( defaultContentProperties.contains( property.getIdentifier() ) ){
            			property.setDefaultContentView( property.getDefaultContentView() |  getLayoutTypeFromKey( layout ) );
            		}else{
            			// Clears only this layout's bit. Under film (2), 0xFF ^ 2 = 0xFD, and 0xFD
            			// & 6 = 4, so post stays a default and film does not. The 0xFF also clears
            			// any bit above the low byte.
            			property.setDefaultContentView( ( 0xFF ^ getLayoutTypeFromKey( layout ) ) & defaultTypes );
            		}
            	}

            	// The stored inspector list follows the same set-or-clear rule for the inspector
            	// mask.
            	if( !defaultInspectorProperties.isEmpty() ){
            		defaultTypes = property.getDefaultInspectorView();

            		if( defaultInspectorProperties.contains( property.getIdentifier() ) ){
            			property.setDefaultInspectorView( property.getDefaultInspectorView() |  getLayoutTypeFromKey( layout ) );
            		}else{
            			property.setDefaultInspectorView( ( 0xFF ^ getLayoutTypeFromKey( layout ) ) & defaultTypes );
            		}
            	}

                typedList.add( property );
            }
        }
        // Callers cannot add or remove entries, but the entries themselves are the same mutable
        // objects changed above.
        return Collections.unmodifiableList( typedList );
    }

    /**
     * The type is derived from the layout. A null layout gives 0, and x & 0 is 0 for every mask,
     * so only stored-list entries, or every visible entry when unfiltered, come back.
     */
    public static List<AvSysProp<?>> getTypedSystemPropertyList( PropertyLayout layout, Node node, boolean unfiltered, boolean originalDefaultState ) throws CommandFailedException {
        return AvPropertyModel.getTypedSystemPropertyList( getLayoutTypeFromKey( layout ), node, unfiltered, originalDefaultState );
    }

    /**
     *
     * @return a list of names (no types) of the system props
     */
    public static List<String> getSystemProperties() {
        final List<String> nameOnlyList = new ArrayList<String>();
        // Display names come back in catalogue order, already localised when the list was built,
        // and duplicates are kept.
        final List<AvSysProp<?>> allList = getSystemPropertyList();
        for ( AvSysProp<?> p : allList ) {
            final String display = p.getDisplayName();
            nameOnlyList.add( display );
        }

        return nameOnlyList;
    }

    /**
     * <p>
     * Translate a correct system attribute layout key into the layout type defined by the constants in the AvPropertyModel
     */
    public static int getLayoutTypeFromKey( final PropertyLayout layout ) {
        // Without a layout no bit is chosen, so mask tests against the result always fail, and
        // clearing with 0xFF ^ 0 removes only bits above the low byte.
        if ( layout == null ) {
            return SYSTEM_ATTRTYPE_NONE_DEFAULT;
        }

        // The lookup uses the layout's key, not its display name, unlike the persistence-key
        // builders, which use getDisplayName().
        Object _value = AvPropertyModel.SYSTEM_ATTRIBUTE_TYPE_LAYOUT_MAPPING.get( layout.getKey() );
        // Any key outside the three mapped ones resolves to broadcast (1).
        int type = SYSTEM_ATTRTYPE_BROADCAST_DEFAULT;

        if ( _value instanceof Integer ) {
            type = ( (Integer) _value ).intValue();
        }

        return type;
    }

    /**
     * Listens for node events and drops the cached data of the affected project. Events whose
     * source is not a ProjectNode are ignored, so changes to other nodes never invalidate the
     * cache.
     */
    private static class AvPropertyModelFlushHandler extends NodeAdapter {

        @Override
        public void nodesRemoved( NodeEvent event ) {
            this.removeProject( event );
        }

        @Override
        public void nodeFlushed( NodeEvent event ) {
            this.removeProject( event );
        }

        @Override
        public void nodeUpdated( NodeEvent event ) {
            // An update to a project's own node may change the stored default lists that the
            // cached data was built from, so that project's entry is flushed as well.
            if ( event.getSource() instanceof ProjectNode ) {
                CACHE.flush( (ProjectNode) event.getSource() );
            }
        }

        /**
         * Shared by the removed and flushed events; after it runs, the next CACHE.get for that
         * project reloads the data.
         */
        void removeProject( NodeEvent event ) {
            if ( event.getSource() instanceof ProjectNode ) {
                CACHE.flush( (ProjectNode) event.getSource() );
            }
        }

    }

    /**
     * Use ProjectDataCache to cache data.
     */
    private static final ProjectDataCache CACHE = new ProjectDataCache( new AvPropertyModelContentLoader() );

    static {
        // CACHE is initialised earlier in textual order, so it already exists when this listener
        // is registered and can first receive events.
        NodeEventModel.getInstance().addNodeListener( new AvPropertyModelFlushHandler() );
    }

    /**
     * The result comes from the per-project cache, so repeated calls for nodes of the same project
     * reuse one loaded result until that project is flushed.
     */
    public static List<DefaultPropertyItem<?>> getSystemProperties( final DbNode node ) throws CommandFailedException {
        return CACHE.get(JXDKUtilities.getProjectNode( node ) ).getSystemProperties();
    }

    public static List<DefaultPropertyItem<?>> getSystemProperties( final DbNode node, boolean forceUpdate ) throws CommandFailedException {
        final ProjectNode project = JXDKUtilities.getProjectNode( node );
        
        // Dropping the project's entry first makes the get below load fresh data.
        if( forceUpdate ){
        	CACHE.flush( project );
        }
        
        return CACHE.get( project ).getSystemProperties();
    }
    
    /**
     * Checks if a system property is editable in Access.
     *
     * @param prop The system property to check
     *
     * @return <code>true</code> if the property is editable in Access, <code>false</code> otherwise
     */
    private static boolean isPropertyEditableInAccess( final AvSysProp<?> prop ) {
        // A property is editable only if it is writable and its identifier is one of the two
        // listed in IN_ACCESS_EDITABLE_SYSTEM_PROPERTIES; a writable property outside that list
        // stays read-only.
        return prop.getWritable() && AvPropertyModel.IN_ACCESS_EDITABLE_SYSTEM_PROPERTIES.contains( prop.getIdentifier() );
    }

    /**
     * Converts catalogue entries into display items for node. type is a layout bit used to test
     * each entry's default-view masks, so passing getLayoutTypeFromKey of the same layout keeps
     * the flags consistent with getTypedSystemPropertyList.
     */
    public static List<DefaultPropertyItem<?>> getSystPropertyList( int type, final DbNode node, final List<AvSysProp<?>> sysProps ) throws CommandFailedException {
        final List<DefaultPropertyItem<?>> systemProperties = new ArrayList<DefaultPropertyItem<?>>();

        for ( final AvSysProp<?> prop : sysProps ) {
            final DefaultPropertyItem<?> item;

            // An AttributeInfo already registered for this node and identifier takes precedence.
            // Only when none exists is one built from the catalogue entry's own attribute, name
            // and comparator.
            final AttributeInfo<?> info = AttributeInfoFactory.getInstance().get( node, prop.getIdentifier() );
            if ( info != null ) {
                item = DefaultPropertyItem.create( info );
            } else {
                item = AvPropertyModel.createPropertyItem( prop );
            }

        	// Editability is set from the catalogue entry even when the item came from a
        	// registered AttributeInfo.
        	item.setEditable( isPropertyEditableInAccess( prop ) );
        	// A content mask of 6 with type 2 gives 2 > 0, so the flag is true; with type 1 it
        	// gives 0, so false. The inspector flag below follows the same rule.
        	item.setDefaultContentView( ( prop.getDefaultContentView() & type ) > 0 );
        	item.setDefaultInspectorView( ( prop.getDefaultInspectorView() & type ) > 0 );

            systemProperties.add( item );
        }

        // Rows are re-sorted with PropertyItemComparator, so catalogue order does not matter here.
        // The returned list is mutable.
        Collections.sort( systemProperties, new DefaultPropertyItem.PropertyItemComparator() );
        return systemProperties;
    }

    /**
     * Generic helper that binds T, so the entry's node attribute and comparator are passed to
     * AttributeInfo.create with matching types.
     */
    private static <T> DefaultPropertyItem<T> createPropertyItem( final AvSysProp<T> prop ) {
        return DefaultPropertyItem.create( AttributeInfo.create( prop.getNodeAttribute(),
                                                                 prop.getDisplayName(),
                                                                 prop.getComparator(),
                                                                 prop.getIdentifier() ) );
    }

    private static List<String> stringAsList( final String value ) {
        // A missing stored value gives an immutable empty list, which callers treat as "nothing
        // stored".
        if ( value == null ) {
            return Collections.emptyList();
        }

        final List<String> list = new ArrayList<String>();
        // StringTokenizer skips empty tokens and does not trim. "a;;b" gives [a, b], "" and ";"
        // both give an empty list, and " a" keeps its leading space.
        final StringTokenizer tokenizer = new StringTokenizer( value, AvPropertyModel.SEPARATOR_CHAR );

        while ( tokenizer.hasMoreElements() ) {
            list.add( tokenizer.nextToken() );
        }

        return list;
    }

    /**
     * Creates and returns the key for persisting default properties for the table and inspector view.
     *
     * @param layout the current property layout
     *
     * @return the key for persisting default properties for the table view and inspector view
     */
    public static String getPersistKeyDefaultProperties( final PropertyLayout layout ) {
        // For a layout whose display name is "Film", the key becomes
        // NXN_PERSIST_KEY_DEFAULT_PROPERTIES_Film. Two layouts with the same display name
        // therefore share one stored list.
        if ( layout == null ) {
            return PERSIST_KEY_DEFAULT_PROPERTIES;
        }
        return PERSIST_KEY_DEFAULT_PROPERTIES + "_" + layout.getDisplayName();
    }

    /**
     * Creates and returns the key for persisting default properties for the table view.
     *
     * @param layout the current property layout
     *
     * @return the key for persisting default properties for the table view
     */
    public static String getPersistKeyDefaultContentView( final PropertyLayout layout ) {
        // Same suffix rule as getPersistKeyDefaultProperties, using the display name rather than
        // the layout key.
        if ( layout == null ) {
            return PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_CONTENT_VIEW;
        }
        return PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_CONTENT_VIEW + "_" + layout.getDisplayName();
    }

    /**
     * Creates and returns the key for persisting default properties for the inspector view.
     *
     * @param layout the current property layout
     *
     * @return the key for persisting default properties for the inspector view
     */
    public static String getPersistKeyDefaultInspectorView( final PropertyLayout layout ) {
        // Same suffix rule again, so the content and inspector lists of one layout are stored
        // separately.
        if ( layout == null ) {
            return PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_INSPECTOR_VIEW;
        }
        return PERSIST_KEY_DEFAULT_PROPERTIES_SYSTEM_INSPECTOR_VIEW + "_" + layout.getDisplayName();
    }

    /**
     * Creates and returns the key for persisting the list of default custom properties for the table view.
     *
     * @return the key for persisting the list of default custom properties for the table view
     */
    public static String getPersistKeyDefaultCustomContentView() {
        // Not layout-specific: one stored value serves every layout.
        return PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_CONTENT_VIEW;
    }

    /**
     * Creates and returns the key for persisting the list of default custom properties for the inspector view.
     *
     * @return the key for persisting the list of default custom properties for the inspector view
     */
    public static String getPersistKeyDefaultCustomInspectorView() {
        // Also not layout-specific; the modification counter is kept beside it under the postfixed
        // key.
        return PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_INSPECTOR_VIEW;
    }

    /**
     * Returns the modification count of the custom default inspector view.
     *
     * @param node any node of the project to get the modification count for
     *
     * @throws CommandFailedException
     */
    public static long getInspectorViewModificationCount( final Node node ) throws CommandFailedException {
        // Returns -1 when the counter has never been written.
        return node.properties().getLong( PropertyKey.get( PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_INSPECTOR_VIEW + MODIFICATION_COUNT_POSTFIX ), -1L );
    }

    /**
     * Increases the modification count of the custom default inspector view.
     *
     * @param node any node of the project to get the modification count for
     */
    public static void increaseInspectorViewModificationCount( final Node node ) throws CommandFailedException {
        final long oldValue = getInspectorViewModificationCount( node );
        // On the first call the stored value goes from absent (-1) to 0, and each later call adds
        // 1.
        node.properties().set( PropertyKey.get( PERSIST_KEY_DEFAULT_PROPERTIES_CUSTOM_INSPECTOR_VIEW + MODIFICATION_COUNT_POSTFIX ), oldValue + 1 );
    }

    /**
     * Stores a list of default property item to the given project.
     *
     * @param project
     * @param properties
     *
     * @throws CommandFailedException
     */
    public static void storeDefaultProperties( final ProjectNode project, final List<String> properties, final String key ) throws CommandFailedException {
        // Identifiers are joined with ";", and getDefaultProperties splits on every ";", so
        // identifiers must not contain one. The key decides which list is written, for example one
        // of the getPersistKey... results.
        project.properties().set( PropertyKey.get( key ), StringUtilities.join( properties, AvPropertyModel.SEPARATOR_CHAR ) );
    }

    /**
     * Returns a list of default propertyItems valid for the provided project.
     *
     * @param project
     *            providing the properties setting
     *
     * @return the list of default properties for the provided key
     *
     * @throws CommandFailedException
     */
    public static List<String> getDefaultProperties( final ProjectNode project, final String key ) throws CommandFailedException {
        // With no project there is nothing to read, and getTypedSystemPropertyList then falls back
        // to the built-in masks.
        if ( project == null ) {
            return Collections.emptyList();
        }
        // An absent property reads as null, which stringAsList turns into an empty list.
        final String values = project.properties().getString( PropertyKey.get( key ), null );
        return stringAsList( values );
    }

    public static List<UserPropertyItem> getUserProperties( DbNode node ) throws CommandFailedException {
        // Uses the cached data without flushing and passes all as false.
        return AvPropertyModel.getUserProperties( node, false );
    }

    public static List<UserPropertyItem> getUserProperties( DbNode node, boolean all ) throws CommandFailedException {
        // Passes flush as false, so the cached data is used if present.
        return AvPropertyModel.getUserProperties( node, false, all );
    }

    public static List<UserPropertyItem> getUserProperties( DbNode node, boolean flush, boolean all )
            throws CommandFailedException {
        final ProjectNode projectNode = JXDKUtilities.getProjectNode( node );

        // Flushing first makes the get below reload this project's data instead of reusing the
        // cached result.
        if ( flush ) {
            CACHE.flush( projectNode );
        }

        // The all flag is passed through to the cached data's getUserProperties.
        return CACHE.get( projectNode ).getUserProperties( all );
    }

    public static void flushCache() {
        // Drops the data cached for every project, so each next request reloads its project.
        CACHE.flushAll();
    }
}
