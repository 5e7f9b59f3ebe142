/*
 * Builds the column, card and inspector descriptions (AttributeInfo and PropertyItem lists) that
 * node tables, card views and property inspectors display. Private create helpers each configure
 * one AttributeInfo with its comparator and its table, card-body and card-header visibility.
 * getMandatoryAttributeInfos assembles a fixed set, and getLayoutColumnAttributes appends project
 * properties in the order given by the node's configured PropertyLayout. Layouts live in a
 * synchronized list inside Holder, seeded with three built-in layouts, extended by
 * addPropertyLayout and read through copies. NameComparator orders name columns with the trash
 * folder last, folders optionally first, then by display and forwarded name.
 */
package com.dratetro.workgroup.gui.properties;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.model.attributes.AccessControlIconAttribute;
import com.dratetro.workgroup.gui.model.attributes.AvidPathAttribute;
import com.dratetro.workgroup.gui.model.attributes.FileMobOnlineAttribute;
import com.dratetro.workgroup.gui.model.attributes.FileMobSizeAttribute;
import com.dratetro.workgroup.gui.model.attributes.MediaSizeAttribute;
import com.dratetro.workgroup.gui.model.attributes.MediaStatusNodeAttribute;
import com.dratetro.workgroup.gui.model.attributes.ViewActionEnabledAttribute;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;
import com.dratetro.workgroup.gui.userproperties.UserPropertyModel;
import com.dratetro.workgroup.gui.util.associations.NodeTypeColorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.model.attributes.ForwardedNameAttribute;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.model.cumulator.FileSizeCumulator;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.BooleanAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.attributes.InstantAttribute;
import net.lorrerel.JXDK.attributes.LocalFilePathAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.attributes.VersionCommentAttribute;
import net.lorrerel.common.Lists;

/**
 * Static-only utility; the private constructor prevents instances, and every public method builds
 * fresh AttributeInfo or PropertyItem objects on each call.
 */
public class PropertyLayoutFactory {
    /**
     * Used only to warn when a node has no configured layout key.
     */
    private static final Logger LOG = Logger.getLogger(PropertyLayoutFactory.class.getName());
    
    /**
     * Some columns, cards, ... need a special comparator, a comparator based 
     * on display name and forwarded name
     * for sorting attribute columns.
     *
     */
    public static final class NameComparator implements GroupableTableModel.AlternateColumnComparator {

        /**
         * Column indexes read by compare; both stay 0 until setColumns assigns them.
         */
        private int displayNameColumn;
        private int forwardedNameColumn;
        
        /**
         * Returns a new array on each call, in the same order setColumns expects: display name
         * first, forwarded name second.
         */
        public int[] getColumns() {            
            return new int [] {displayNameColumn, forwardedNameColumn};
        }

        /**
         * Needs exactly two entries; the assert only fires with assertions enabled, otherwise a
         * one-entry array fails at columns[1] and extra entries are ignored.
         */
        public void setColumns(int [] columns) {
            assert columns.length == 2;
            displayNameColumn = columns[0];
            forwardedNameColumn = columns[1];
        }

        /**
         * Each row exposes its Node at index -1. Rows are ordered in three tiers: the trash folder
         * after everything else, then folders before other nodes when the UI setting asks for it,
         * then names. Example: comparing the trash folder against a folder named "a" returns 1
         * before any name is read.
         */
        public int compare(Object o1, Object o2) {
            Node n1 = (Node) ((GroupableTableModelRow) o1).getValueAt(-1);
            Node n2 = (Node) ((GroupableTableModelRow) o2).getValueAt(-1);
            boolean isTrash1 = n1 instanceof DeletedItemsFolderNode;
            boolean isTrash2 = n2  instanceof DeletedItemsFolderNode;
            if (isTrash1 && !isTrash2) {
                return 1;
            } else if (!isTrash1 && isTrash2) {
                return -1;
            } else {
                
                // Read from UIManager on every comparison, so a change to the setting takes effect
                // on the next sort; the value is cast to Boolean and must be one.
                Object languageSpecificProperty = UIManager.get("NodeComparator.SortFoldersFirst");
                
                if((Boolean) languageSpecificProperty) {
                    
                    // Two folders or two non-folders fall through to the name comparison below.
                    boolean isFolder1 = n1 instanceof FolderNode;
                    boolean isFolder2 = n2 instanceof FolderNode;
                    
                    if(isFolder1 && !isFolder2) {
                        return -1;
                    } else if (!isFolder1 && isFolder2) {
                        return 1;
                    }
                } 
                
                // Forwarded name only breaks ties: "Clip" and "clip" compare equal ignoring case,
                // so their forwarded names decide the order.
                int res = compareColumnsAsStrings(displayNameColumn, (GroupableTableModelRow) o1, (GroupableTableModelRow) o2);
                if (res == 0) {
                    res = compareColumnsAsStrings(forwardedNameColumn, (GroupableTableModelRow) o1, (GroupableTableModelRow) o2);
                }
                return res;
            }
        }

        /**
         * Compare the values of column.
         *
         * @param column the column index
         * @param row1   the first row in the groupable table ({@link GroupableTableModelRow})
         * @param row2   the second row ({@link GroupableTableModelRow})
         * @return the comparison result
         */
        private int compareColumnsAsStrings(int column, GroupableTableModelRow row1, GroupableTableModelRow row2) {
            // Values are read by column index, so the indexes from setColumns must match the
            // model's columns.
            Object name1 = row1.getValueAt(column);
            Object name2 = row2.getValueAt(column);

            // A null value sorts before any non-null value; two nulls are equal.
            if ((name1 == null) && (name2 != null)) {
                return -1;
            } else if ((name1 == null) && (name2 == null)) {
                return 0;
            } else if ((name1 != null) && (name2 == null)) {
                return 1;
            } else {
                if ((name1 instanceof String) && (name2 instanceof String)) {
                    return ((String) name1).compareToIgnoreCase((String) name2);
                } else {
                    // Values that are not both strings are compared by toString,
                    // case-insensitively and lexically: Integer 10 against "9" compares "10" with
                    // "9" and returns a negative number.
                    return name1.toString().compareToIgnoreCase(name2.toString());
                }
            }
        }
    }
   /**
    * Identifier separating the card-view status entry from the table status column
    * "NXN_Workgroup_Status".
    */
   public static final String COLUMN_IDENTIFIER_MEDIA_STATUS_CARDVIEW = "NXN_Workgroup_StatusCardView";
   /**
    * Used both as display name and identifier of the access control card entry.
    */
   public static final String IDENTIFIER_ACCESS_CONTROL_ICON_THUMBNAIL_VIEW = "AccessControlIconIdentifier";
   public static final String IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN = "AccessControlIconIdentifierColumn";
   public  static final String COLUMN_IDENTIFIER_VIEW_ACTION_ENABLED = "View Action Enabled";
   public static final String COLUMN_IDENTIFIER_TRACKS_CARDVIEW = "Tracks_Cardview";
   
   public static final int ICON_COLUMN_DEFAULT_WIDTH = 90;
   /**
    * Width applied to the table status column in createMediaStatusColumn.
    */
   public static final int MEDIA_STATUS_COLUMN_DEFAULT_WIDTH = 26;

    /**
     * Display-name column sorted by a fresh NameComparator; hidden from the card body but shown in
     * the card header.
     */
    private static AttributeInfo<?> createNameColumn() {
        AttributeInfo<?> nameInfo =  AttributeInfoFactory.createDisplayNameInfo();
        nameInfo.setComparator(new NameComparator());

        nameInfo.getCardInfo().setCardRendererVisible(false);
        nameInfo.getCardInfo().setInHeaderVisible(true);
        return nameInfo;
    }
    
    /**
     * Hidden from the table columns and the card body; only the card header can show it.
     */
    private static AttributeInfo<?> createNameForwardedHelperColumn() {
    	AttributeInfo<?> info = AttributeInfo.create(new ForwardedNameAttribute(), "NXN_Forwarded_Name");
    	 // note this column is only for sorting purposes
        info.getCardInfo().setCardRendererVisible(false);
        info.getCardInfo().setInHeaderVisible(true);
        info.getColumnInfo().setVisible(false);
        return info;
    }
    
    /**
     * Wraps the shared "NXN_Workgroup_Status" info from AttributeInfoFactory with its own
     * comparator, width and visibility.
     */
    private static AttributeInfo<?> createMediaStatusColumn() {
        AttributeInfo<?> statusInfo;
        try {
            // The null node asks for the info by identifier alone; a CommandFailedException is
            // rethrown as AssertionError so this method declares no checked exception.
            statusInfo = AttributeInfoFactory.getInstance().get(null, "NXN_Workgroup_Status");
        } catch (CommandFailedException e) {
            // should not happen with null param
            throw new AssertionError(e);
        }
        // Two nulls are equal; two TooltipIcons are ordered by comparing their icons through the
        // identity comparator. A TooltipIcon on the left against anything else returns 1, and
        // every remaining case returns -1.
        statusInfo.setComparator(new Comparator<Object>() {

            private Comparator<Object> delegate = Comparators.identityComparator();
            
            public int compare(Object o1, Object o2) {               
                if (o1 == null && o2 == null) {
                    return 0;
                }
                
                if (o1 instanceof TooltipIcon && o2 instanceof TooltipIcon) {
                    return delegate.compare(((TooltipIcon) o1).getIcon(), ((TooltipIcon) o2).getIcon());
                }
                if (o1 instanceof TooltipIcon) {
                    return 1;
                }
                
                return -1;
              
            }
            
        });
        
        // Narrow fixed width for an icon-only column; the column is shown in the table and
        // rendered on the card body, but kept out of the card header.
        statusInfo.getColumnInfo().setColumnDefaultWidth(MEDIA_STATUS_COLUMN_DEFAULT_WIDTH);
        statusInfo.getColumnInfo().setVisible(true);
        statusInfo.getCardInfo().setCardRendererVisible(true);
       statusInfo.getCardInfo().setInHeaderVisible(false);
        return statusInfo;
    }

    /**
     * Card-header-only twin of the status column: hidden as a table column, not rendered on the
     * card body, sorted by the icons' string form.
     */
    private static AttributeInfo<TooltipIcon> createMediaStatusCardColumn() {        
        AttributeInfo<TooltipIcon> statusInfo = AttributeInfo.<TooltipIcon>create(
                new MediaStatusNodeAttribute(false), 
                GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.groupedtable.GroupedTableColumnFactory.StatusColumn.Name"), 
                Comparators.<TooltipIcon>toStringComparator(), 
                COLUMN_IDENTIFIER_MEDIA_STATUS_CARDVIEW);
        
        statusInfo.getColumnInfo().setVisible(false);
        statusInfo.getCardInfo().setCardRendererVisible(false);
        statusInfo.getCardInfo().setInHeaderVisible(true);
        
        return statusInfo;
    }
    
    /**
     * The identifier doubles as the display name, so this entry carries no localized title; like
     * the other card entries it is visible only in the card header.
     */
    private static AttributeInfo<TooltipIcon> createAccessControlCardEntry() {
        AttributeInfo<TooltipIcon> statusInfo 
            = AttributeInfo.create(new AccessControlIconAttribute(), 
                                   IDENTIFIER_ACCESS_CONTROL_ICON_THUMBNAIL_VIEW, 
                                   Comparators.<TooltipIcon>toStringComparator(), 
                                   IDENTIFIER_ACCESS_CONTROL_ICON_THUMBNAIL_VIEW);
        
        statusInfo.getColumnInfo().setVisible(false);
        statusInfo.getCardInfo().setCardRendererVisible(false);
        statusInfo.getCardInfo().setInHeaderVisible(true);
        
        return statusInfo;
    }

    /**
     * Per-node boolean kept out of the table and card body; comparableComparator uses Boolean
     * ordering, so false sorts before true.
     */
    private static AttributeInfo<Boolean> createViewActionEnabledEntry() {        
        AttributeInfo<Boolean> info = AttributeInfo.create(new ViewActionEnabledAttribute(), 
                                                           COLUMN_IDENTIFIER_VIEW_ACTION_ENABLED, 
                                                           Comparators.<Boolean>comparableComparator(), 
                                                           COLUMN_IDENTIFIER_VIEW_ACTION_ENABLED);
        
        info.getColumnInfo().setVisible(false);
        info.getCardInfo().setCardRendererVisible(false);
        info.getCardInfo().setInHeaderVisible(true);
        
        return info;
    }

    /**
     * Reads the tracks property as a string under the file-mob-type column title; hidden in the
     * table and card body, header-only on cards.
     */
    private static AttributeInfo<String> createTracksInfo() {
        AttributeInfo<String> info = AttributeInfo.<String>create((NodeAttribute<String>) new StringAttribute(AvPropertyKeys.TRACKS),
                GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.FileMobType"),
                                                                  Comparators.<String>stringComparator(),
                                                                  COLUMN_IDENTIFIER_TRACKS_CARDVIEW);

        info.getColumnInfo().setVisible(false);
        info.getCardInfo().setCardRendererVisible(false);
        info.getCardInfo().setInHeaderVisible(true);
        
        return info;
    }
    
    /**
     * Retrieves the property items shown in the inspector for the provided node's 
     * project. The elements are guaranteed to be no duplicates. The name item comes
     * first, followed by all properties marked for the default inspector view.
     * 
     * @param node The node.
     * @return The list. Is never null. The list itself is immutable.
     * @throws CommandFailedException There was an error getting the property layout of the node.
     */   
    public static List<PropertyItem<?>> getLayoutProperties(Node node) throws CommandFailedException {
        // The configured layout key is read only to warn when it is missing; the item list does
        // not depend on it.
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        String layoutKey = AvUtil.getConfiguredPropertyLayout(node);
        if (layoutKey == null) {
            LOG.log(Level.WARNING, "layout not defined, take default broadcast layout");
        } 
      
       
       
       List<PropertyItem<?>> propertyInfos = new ArrayList<PropertyItem<?>>();
       
       // Both lists come from the node's project, so nodes of the same project get the same
       // inspector items.
       List<DefaultPropertyItem<?>> systemProperties = AvPropertyModel.getSystemProperties(project);
       List<UserPropertyItem> customProperties =  AvPropertyModel.getUserProperties(project);       
       
       // Add system property name
       DefaultPropertyItem<?> nameItem = DefaultPropertyItem.create(AttributeInfoFactory.createDisplayNameInfo());
       // The freshly created name item serves only as a lookup probe matched through
       // DefaultPropertyItem equality; the project's own instance replaces it so its flags are
       // used. If the project has no name property, the list does not start with a name item.
       int indexOf = systemProperties.indexOf(nameItem);
       if (indexOf >= 0) {
           nameItem = systemProperties.get(indexOf);
           propertyInfos.add(nameItem);
       }
       
       // System properties come before user properties, and each keeps the project's order.
       List<DefaultPropertyItem<?>> allProperties = new ArrayList<DefaultPropertyItem<?>>(systemProperties);
       allProperties.addAll(customProperties);
       
       // properties marked for the default inspector view are part of the layout.
       for (DefaultPropertyItem<?> item : allProperties) {
           // The contains check keeps the name item from being added twice when it is also marked
           // for the inspector view.
           if (item.isDefaultInspectorView() && !propertyInfos.contains(item)) {
               propertyInfos.add(item);
           }
       }
       
       
       // Callers get a read-only view; the items themselves remain the project's instances.
       return Collections.unmodifiableList(propertyInfos);   
    }
    
    /**
     * Builds a new set of infos on each call, so callers can change visibility flags without
     * affecting each other. Order is fixed: table status column, icon infos, forwarded-name
     * helper, name, then the card-only entries.
     */
    public static List<AttributeInfo<?>> getMandatoryAttributeInfos() {
        List<AttributeInfo<?>>  columnAttributeInfos = new ArrayList<AttributeInfo<?>> ();
        columnAttributeInfos.add(createMediaStatusColumn());
        
        // The factory appends its icon infos directly into the list passed in.
        IconWithHeadFrameFactory.createIconWithHeadFrameAttributeInfos(columnAttributeInfos);
        columnAttributeInfos.add(createNameForwardedHelperColumn());
        columnAttributeInfos.add(createNameColumn());
        columnAttributeInfos.add(createMediaStatusCardColumn());
        columnAttributeInfos.add(AttributeInfoFactory.createStatusColorInfo());
        columnAttributeInfos.add(AttributeInfoFactory.createNodeTypeColorInfo(new NodeTypeColorFactory()));
        columnAttributeInfos.add(createTracksInfo());
        columnAttributeInfos.add(createAccessControlCardEntry());
        columnAttributeInfos.add(createViewActionEnabledEntry());
        return Collections.unmodifiableList(columnAttributeInfos);
    }
 
    /**
     * Result order: mandatory infos first, then layout-listed columns flagged for the default
     * content view, then any other flagged project properties in project order.
     */
    public static List<AttributeInfo<?>> getLayoutColumnAttributes(Node node) throws CommandFailedException {                         
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        String layoutKey = AvUtil.getConfiguredPropertyLayout(node);
        // Reads the same configured key again to resolve it to a known layout; layoutKey itself is
        // used only for the warning.
        PropertyLayout propertyLayoutObject =  getConfiguredPropertyLayout(node);
        if (layoutKey == null) {
            LOG.log(Level.WARNING, "layout not defined, take default broadcast layout");
        } 
        
        // An unknown or unset key falls back to the broadcast layout.
        if (propertyLayoutObject == null) {
            propertyLayoutObject = Holder.DEFAULT_LAYOUT;
        }
        List<String> defaultOrderedColumns = propertyLayoutObject.getDefaultOrderedColumns();
        
        List<AttributeInfo<?>>  columnAttributeInfos = new ArrayList<AttributeInfo<?>> ();
        columnAttributeInfos.addAll(getMandatoryAttributeInfos()); 
               
        List<DefaultPropertyItem<?>> systemProperties = AvPropertyModel.getSystemProperties(project);
        List<UserPropertyItem> customProperties =  AvPropertyModel.getUserProperties(project); 
        
        List<DefaultPropertyItem<?>> allProperties = new ArrayList<DefaultPropertyItem<?>>(systemProperties);
        allProperties.addAll(customProperties);
        
        // Each layout entry is resolved through AttributeInfoFactory for this node; identifiers it
        // cannot resolve yield null and are skipped.
        for (Object identifier : defaultOrderedColumns) {
        
            AttributeInfo<?> info = AttributeInfoFactory.getInstance().get(node, identifier);

           if (info != null) {
                    // A probe item built from the info finds the project's matching property by
                    // equality.
                    int index = allProperties.indexOf(DefaultPropertyItem.create(info));
                    if (index >= 0) {
                        DefaultPropertyItem<?> item = allProperties.get(index);
                        // A property listed in the layout but not flagged for the content view is
                        // left out entirely, since the next loop checks the same flag.
                        if (item.isDefaultContentView()) {
                            columnAttributeInfos.add(item.getAttributeInfo());
                        }
                    }
            }  
       }
       
       // add all properties marked as default column view which are not part of the defaultOrderedColumns property.
       for (DefaultPropertyItem<?> item : allProperties) {
           // The contains test stops columns placed by the layout loop from being added again.
           // Example: layout [Duration, Tracks], project properties Tracks (flagged), Duration
           // (not flagged), Comment (flagged) gives mandatory infos, Tracks, Comment.
           if (item.isDefaultContentView() && !columnAttributeInfos.contains(item.getAttributeInfo())) {
               columnAttributeInfos.add(item.getAttributeInfo());
           }
       } 
        return Collections.unmodifiableList(columnAttributeInfos);
    }
    
    private PropertyLayoutFactory() { }
    
    /** Initialize on demand */
    static class Holder {

        /**
         * Synchronized list shared by all callers; iteration must hold its lock, as
         * addPropertyLayout and getPropertyLayouts do.
         */
        private static final List<PropertyLayout> PROPERTY_LAYOUTS;
        /**
         * The same instance as the first list entry, the broadcast layout.
         */
        private static final PropertyLayout DEFAULT_LAYOUT;

        static {
            // Runs once, on the first use of Holder, under the JVM's class-initialization
            // guarantee; localized layout names are resolved at that moment.
            PropertyLayout broadCastLayout = new  PropertyLayout( "com.dratetro.workgroup.Property.broadcastmarket",
                GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.propertylayout.broadcastmarket"));
            
            // Entries are identifiers resolved later through AttributeInfoFactory, mixing property
            // names with the literal "Created By".
            broadCastLayout.setDefaultOrderedColumns(Arrays.asList(new String [] {"com.dratetro.workgroup.Property.System.Duration", 
               "com.dratetro.workgroup.Property.System.TapeID", 
               "com.dratetro.workgroup.Property.System.Tracks", 
               "com.dratetro.workgroup.Property.System.CreationDate",
               "Created By",
               AvPropertyKeys.COMMENT_FORWARD_TO_TARGET.getPropertyName()}));
        
            PropertyLayout postLayout = new  PropertyLayout( "com.dratetro.workgroup.Property.PropertyLayout.postmarket",
                GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.propertylayout.postmarket"));
            // Post and film layouts list the same columns, each in its own list instance.
            postLayout.setDefaultOrderedColumns(Arrays.asList(new String[] {    "com.dratetro.workgroup.Property.System.Tracks", 
                                                                                "com.dratetro.workgroup.Property.System.Duration", 
                                                                                "com.dratetro.workgroup.Property.System.Tape", 
                                                                                "Created By", 
                                                                                "com.dratetro.workgroup.Property.System.CreationDate",
                                                                                AvPropertyKeys.COMMENT_FORWARD_TO_TARGET.getPropertyName()}));

            PropertyLayout filmLayout = new  PropertyLayout( "com.dratetro.workgroup.Property.filmmarket",
                  GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.propertylayout.filmmarket"));
            filmLayout.setDefaultOrderedColumns(Arrays.asList(new String[] {  "com.dratetro.workgroup.Property.System.Tracks", 
                                                                              "com.dratetro.workgroup.Property.System.Duration", 
                                                                              "com.dratetro.workgroup.Property.System.Tape", 
                                                                              "Created By", 
                                                                              "com.dratetro.workgroup.Property.System.CreationDate",
                                                                              AvPropertyKeys.COMMENT_FORWARD_TO_TARGET.getPropertyName()}));

       
            // List order sets lookup priority in getConfiguredPropertyLayout: broadcast, post,
            // film, then any added layouts.
            List<PropertyLayout> layoutList = Lists.newArrayList();
            layoutList.add(broadCastLayout);
            layoutList.add(postLayout);
            layoutList.add(filmLayout);
            DEFAULT_LAYOUT = broadCastLayout;
            PROPERTY_LAYOUTS = Collections.synchronizedList(layoutList);
            
        }
    }

    /**
     * Adds a new property layout to the
     * set of currently known layouts.
     * 
     * @param layout The new layout. Must not be null.
     * @return True if added, false, if there was an existing layout 
     * with the same key.
     */
    public static boolean addPropertyLayout(PropertyLayout layout) {
        // Null is rejected up front rather than failing later on getKey.
        if (layout == null) {
            throw new NullPointerException("layout");
        }

        // Holding the list lock makes check-then-add atomic, so two threads adding the same key
        // cannot both succeed.
        synchronized (Holder.PROPERTY_LAYOUTS) {

            for (PropertyLayout l : Holder.PROPERTY_LAYOUTS) {
                // Keys match by equals; every stored layout needs a non-null key.
                if (l.getKey().equals(layout.getKey())) {
                    return false;
                }
            }
        
            Holder.PROPERTY_LAYOUTS.add(layout);
            return true;
        }
    }

    /**
     * Retrieves a copy of the list of
     * known property layouts. 
     * 
     * @return The list.  Is never null.
     */
    public static List<PropertyLayout> getPropertyLayouts() {
        // The copy is taken under the lock so callers can iterate it without locking; the returned
        // copy is read-only and does not reflect later additions.
        List<PropertyLayout> copy;
        synchronized (Holder.PROPERTY_LAYOUTS) {
            copy = Lists.<PropertyLayout>unmodifiableCopyList(Holder.PROPERTY_LAYOUTS);
        }
        return copy;
    }

    /**
     * Checks for the configured layout of the node. There might be more than
     * one layout known with the same key, but this method only returns the
     * first found.
     * 
     * @param node The node. Must not be null.
     * @return The layout or null, if not known.
     * @throws CommandFailedException Could not read configured property layout
     * from database.
     */
    public static PropertyLayout getConfiguredPropertyLayout(Node node) throws CommandFailedException {
        // A null or unknown key matches no layout, so the method returns null and callers use the
        // default.
        String key = AvUtil.getConfiguredPropertyLayout(node);
        
        // Iterates over a copy, so no lock is held while comparing; the first match in list order
        // wins.
        for (Object o : getPropertyLayouts()) {
            PropertyLayout layout = (PropertyLayout) o;
            if (layout.getKey().equals(key)) {
                return layout;
            }
        }
            
        return null;
    }
    
    /**
     * Creates the attribute columns for the file locations node table.
     * @return List<AttributeInfo<?>>
     */
    public static List<AttributeInfo<?>> getFileLocationsNodeAttributes() {
        // Visible columns come first, then hidden mandatory infos, then icon infos appended last.
        List<AttributeInfo<?>> list = new ArrayList<AttributeInfo<?>>();
        list.add(createNameColumn());
        
        list.add(AttributeInfo.<String>create((NodeAttribute<String>) new StringAttribute(
                        AvPropertyKeys.FILE_MOB_TYPEDIRECT), GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.FileMobType")));
        
        // Online state is sorted by Boolean ordering under the identifier "EssenceIsOffline".
        list.add(AttributeInfo.<Boolean>create(FileMobOnlineAttribute.getInstance(),
                GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.FileMobStatus"),
                Comparators.<Boolean>comparableComparator(),
                "EssenceIsOffline"
        ));
        
        
        
        list.add(AttributeInfo.<String>create((NodeAttribute<String>) new StringAttribute(
                AvPropertyKeys.FILE_MOB_LOCATORDIRECT), GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.FileMobLocator")));
        
        list.add(AttributeInfo.<String>create((NodeAttribute<String>) MimeTypeAttribute.getInstance(),
                                              GuiLocalization.getInstance().getString("com.dratetro.workgroup.Property.System.Type")));

        list.add(AttributeInfo.<String>create((NodeAttribute<String>) new StringAttribute(
                        PropertyKey.CREATEDBY_DIRECT), GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.CreatedBy")));
        
        list.add(AttributeInfo.<String>create((NodeAttribute<String>) new StringAttribute(
                AvPropertyKeys.FILEMOBFORMATDIRECT), GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.FileMobFormat")));
        
        list.add(AttributeInfo.create(FileMobSizeAttribute.getInstance(), 
                                      GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DetailDialog.col4"),
                                      Comparators.<FileSize>comparableComparator(),
                                      "filemob size"));
        
        // Only infos whose table column is hidden are added: the status column set visible in
        // createMediaStatusColumn is skipped, while hidden card-header entries such as the
        // forwarded-name helper, tracks and access control are kept for card views.
        List<AttributeInfo<?>> mandatoryItems = getMandatoryAttributeInfos();
        for (AttributeInfo<?> info : mandatoryItems) {
            if (!info.getColumnInfo().isVisible()) {
                list.add(info);
            }
        }

        // The factory appends its icon infos to this list and returns one of them, which is hidden
        // as a table column here.
        AttributeInfo<?> iconInfo = IconWithHeadFrameFactory.createIconWithHeadFrameAttributeInfos(list);
        iconInfo.getColumnInfo().setVisible(false);
        
        // Unlike getMandatoryAttributeInfos, the returned list is modifiable.
        return list;
    }
    
    
    
    /**
     * Icon infos are added first, then the name column looked up by identifier.
     */
    public static List<AttributeInfo<?>> getSharedUnsharedAttributeColumns() {
        List<AttributeInfo<?>> list = new ArrayList<AttributeInfo<?>>();
        IconWithHeadFrameFactory.createIconWithHeadFrameAttributeInfos(list);
        
        try {
        // The null node is a lookup by identifier alone; any exception is rethrown as
        // AssertionError.
        AttributeInfo<?> info1 = AttributeInfoFactory.getInstance().get(null, AttributeInfoFactory.COLUMN_IDENTIFIER_NAME);
        list.add(info1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        
        list.add(AttributeInfo.<String>create((NodeAttribute<String>) new StringAttribute(
                PropertyKey.CHANGEDBY_DIRECT), GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.User")));
        
        String name = GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Modified");
        // Raw NodeAttribute cast, because the instant attribute is combined with a comparator for
        // minute-level instants.
        list.add(AttributeInfo.create((NodeAttribute) new InstantAttribute(
                        PropertyKey.get("SMOT", 16)), name, Comparators.minuteInstantComparator()));
        
        list.add(AttributeInfo.<String>create((NodeAttribute<String>) MimeTypeAttribute.getInstance(),
                                              GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.MimeType")));
        
        list.add(AttributeInfo.create(new AvidPathAttribute(),
                                      GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Path")));
        
        list.add(AttributeInfo.create(new SharedUnsharedAttribute(),
                                      GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.model.reader.SharedUnsharedPropertyReader.displayName")));

        // Card-header entries are appended last; the returned list is modifiable.
        list.add(createTracksInfo());
        list.add(createMediaStatusCardColumn());
        list.add(createAccessControlCardEntry());
        
        return list;
    }

    /**
     * Creates default properties in case of selected assets.
     * 
     * @param nodes The nodes. Must not be null. 
     * @param propertyModel The model providing the order and the enabled user properties.
     * @return The property items, ordered. Is never null.
     */    
    @SuppressWarnings("unchecked")
    public static List<PropertyItem<?>> getDefaultAssetProperties(List nodes, UserPropertyModel propertyModel) throws CommandFailedException {
        // Builds a fixed set of asset items plus an optional checked-out section, sorts them by
        // the model's comparator, appends the enabled user properties sorted the same way, and
        // finally puts the name item first.
        List<PropertyItem<?>> propertyItems = new ArrayList<PropertyItem<?>>();
        
        DefaultPropertyItem<FileSize> sizeItem = DefaultPropertyItem.create(                
                AttributeInfo.create(
                        new MediaSizeAttribute(), 
                        localize("PropertyLayouFactory.DefaultAssetProperties.fileSize.Name"), 
                        Comparators.<FileSize>comparableComparator()));
        // Only the size item gets a cumulator; the other items are built without one.
        sizeItem.setCumulator(new FileSizeCumulator());
        PropertyItem nameItem = DefaultPropertyItem.create(
                AttributeInfoFactory.createDisplayNameInfo());
        
        PropertyItem pathItem = DefaultPropertyItem.create(
                AttributeInfo.create(LocalFilePathAttribute.getInstance(), 
                        localize("PropertyLayouFactory.DefaultAssetProperties.localPath.Name"),
                        Comparators.stringComparator(),
                        "LocalPath"));
        PropertyItem importedAtItem = DefaultPropertyItem.create(
                AttributeInfo.create(new InstantAttribute(PropertyKey.get("SIMT")),
                        localize("PropertyLayouFactory.DefaultAssetProperties.importedAt.Name"),
                        Comparators.minuteInstantComparator()));
        PropertyItem createdByItem = DefaultPropertyItem.create(
                AttributeInfo.create(new StringAttribute(PropertyKey.CREATEDBY_DIRECT),
                        localize("PropertyLayouFactory.DefaultAssetProperties.importedBy.Name")));
        PropertyItem changedByItem = DefaultPropertyItem.create(
                AttributeInfo.create(new StringAttribute(PropertyKey.CHANGEDBY_DIRECT),
                        localize("PropertyLayouFactory.DefaultAssetProperties.changedBy.Name")));         

       
        PropertyItem commentByItem = DefaultPropertyItem.create(
                AttributeInfo.create(VersionCommentAttribute.getInstance(),
                        localize("PropertyLayouFactory.DefaultAssetProperties.versionComment.Name"),
                        Comparators.stringComparator(),
                        PropertyKey.CHECKINCOMMENT_DIRECT));
        
        PropertyItem dbPath =  DefaultPropertyItem.create(
                AttributeInfo.create(new AvidPathAttribute(),
                                     GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Path")));
        
        propertyItems.add(sizeItem);
        propertyItems.add(pathItem);
        propertyItems.add(dbPath);
        propertyItems.add(createdByItem);
        propertyItems.add(importedAtItem);
        propertyItems.add(changedByItem);
        propertyItems.add(commentByItem);
       
        // Stops at the first DbNode that is locked or checked out; other node types are skipped,
        // and an empty list leaves the section off.
        boolean showCheckedOutSection = false;
        Iterator iter = nodes.iterator();
        while (iter.hasNext() && !showCheckedOutSection) {
            Node node = (Node) (iter.next());
            if (node instanceof  DbNode) { 
                showCheckedOutSection = ((DbNode) node).isLocked() || 
                    ((DbNode) node).isCheckedOut();
            } 
        }
  
        // The four checked-out items are added only when at least one selected node needs them.
        if (showCheckedOutSection) {
            PropertyItem checkedOutByItem = DefaultPropertyItem.create(
                    AttributeInfo.create(CurrentLastUserAttribute.getInstance(),
                                         localize("PropertyLayouFactory.DefaultAssetProperties.checkedOutByItem.Name")));
            PropertyItem checkedOutAtItem = DefaultPropertyItem.create(
                    AttributeInfo.create(new InstantAttribute(PropertyKey.get("SCOT")),
                                         localize("PropertyLayouFactory.DefaultAssetProperties.checkedOutAtItem.Name"),
                                         Comparators.minuteInstantComparator()));
            PropertyItem checkedOutToItem = DefaultPropertyItem.create(
                    AttributeInfo.create(new StringAttribute(PropertyKey.LOCKEDON_DIRECT),
                                         localize("PropertyLayouFactory.DefaultAssetProperties.checkedOutToItem.Name")));
            PropertyItem checkedOutAtLocItem = DefaultPropertyItem.create(
                    AttributeInfo.create(new StringAttribute(PropertyKey.CHECKOUTPATH_DIRECT),
                                         localize("PropertyLayouFactory.DefaultAssetProperties.checkedOutAtLocItem.Name")));
            
            propertyItems.add(checkedOutByItem);
            propertyItems.add(checkedOutAtItem);
            propertyItems.add(checkedOutToItem);
            propertyItems.add(checkedOutAtLocItem);
        }
        
        // Collections.sort is stable, so items the comparator rates equal keep the insertion order
        // above.
        Collections.sort(propertyItems, propertyModel.getComparator());
        
        // Only UserPropertyItem entries are taken from the enabled items; any other enabled item
        // type is not added here.
        List<PropertyItem<?>> list = propertyModel.getEnabledPropertyItems();
        List<UserPropertyItem> userProperties = new ArrayList<UserPropertyItem>();
        for (PropertyItem<?> item : list) {
            if (item instanceof UserPropertyItem) {
                userProperties.add((UserPropertyItem)item);
            }
        }
        
        Collections.sort(userProperties, propertyModel.getComparator());
        
        // User properties always follow the fixed items, whatever the comparator says across the
        // two groups.
        propertyItems.addAll(userProperties);
        
        // Inserted after sorting so the name item stays first.
        propertyItems.add(0, nameItem);
        
        // The returned list is modifiable.
        return propertyItems;
    }
    
    /**
     * Shorthand for looking up a localized string by key.
     */
    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }
    
    /**
     * A boolean attribute which inverts the values of its key.
     */
    private static class InvertedBooleanAttribute extends BooleanAttribute {

        /**
         * Main Constructor.
         * 
         * @param key The key which provides {@link Boolean} values
         */
        InvertedBooleanAttribute(PropertyKey key) {
            super(key);
        }
        
        /* (non-Javadoc)
         * @see net.lorrerel.JXDK.attributes.BooleanAttribute#eval(net.lorrerel.JXDK.PropertyMap)
         */
        @Override
        protected Boolean eval(PropertyMap valueMap) throws CommandFailedException {
            Boolean value = super.eval(valueMap);
            if (value != null) {
                return !value;
            }
            return null;
        }

        /* (non-Javadoc)
         * @see net.lorrerel.JXDK.attributes.BooleanAttribute#eval(net.lorrerel.JXDK.PropertyMap,Boolean)
         */
        @Override
        protected Boolean eval(PropertyMap valueMap, Boolean defaultValue) {
            Boolean value = super.eval(valueMap, defaultValue);
            if (value != null) {
                return !value;
            }
            return null;
        }
        
    }
}
