package net.lorrerel.GUI.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvSysProp;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;
import com.dratetro.workgroup.gui.model.attributes.MediaSizeAttribute;
import com.dratetro.workgroup.gui.model.attributes.PhoneticSearchResultAttribute;
import com.dratetro.workgroup.gui.model.attributes.TrackingStateAttribute;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResult;
import com.dratetro.workgroup.gui.model.tracking.TrackingState;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.groupabletable.PhoneticSearchResultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.StringColorPairGroupableTableCellRenderer;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;
import net.lorrerel.GUI.util.ColorFactoryAttribute;
import net.lorrerel.GUI.util.NodeColorFactory;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.icons.ComparableIcon;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.attributes.AmaStatusAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.attributes.FileSizeAttribute;
import net.lorrerel.JXDK.attributes.MessageAttachmentCountAttribute;
import net.lorrerel.JXDK.attributes.MessageRecipientsAttribute;
import net.lorrerel.JXDK.attributes.MessageSenderAttribute;
import net.lorrerel.JXDK.attributes.MessageStateAttribute;
import net.lorrerel.JXDK.attributes.MessageSubjectAttribute;
import net.lorrerel.JXDK.attributes.MessageTimeAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.attributes.ModificationTimeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.VersionActionAttribute;
import net.lorrerel.JXDK.attributes.VersionCommentAttribute;
import net.lorrerel.JXDK.attributes.VersionDisplayNameAttribute;
import net.lorrerel.JXDK.attributes.VersionOnlineAttribute;
import net.lorrerel.JXDK.attributes.VersionSizeAttribute;
import net.lorrerel.JXDK.attributes.VersionTimeAttribute;
import net.lorrerel.JXDK.attributes.VersionUserAttribute;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Pair;

/**
 * This class provides factory methods for various {@link AttributeInfo}
 * objects.
 */
public class AttributeInfoFactory {

    /**
     * The default width of the icon column.
     */
    public static final int ICON_COLUMN_DEFAULT_WIDTH = 26;

    /**
     * This constant {@link String} is used to identify the icon column in an
     * {@link AttributeInfo} collection.
     *
     * @see #createDefaultNodeIconColumn()
     */
    public static final String COLUMN_IDENTIFIER_ICON = "- Icon -";
    /**
     * This constant {@link String} is used to identify the name column in an
     * {@link AttributeInfo} collection.
     *
     * @see #createDisplayNameInfo()
     */
    public static final String COLUMN_IDENTIFIER_NAME = PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName();
    /**
     * This field defines the unique identifier for forwarded name column
     */
    public static final String COLUMN_IDENTIFIER_FORWARDED_NAME = "NXN_Forwarded_Name";

    // Status Color Column Identifier
    public static final String COLUMN_IDENTIFIER_STATUS_COLOR = "STATUS_COLOR_COLUMN";

    // NodeType Color Column Identifier
    public static final String COLUMN_IDENTIFIER_NODE_TYPE_COLOR = "NODE_TYPE_COLOR_COLUMN";

    // Color Column Identifier for node name
    public static final String COLUMN_IDENTIFIER_NODE_NAME_COLOR = "NODE_NAME_COLOR_COLUMN";

    /**
     * These strings serve as infoLookup keys and as column identifiers. Changing one changes which
     * stored column settings or lookups match.
     */
    public static final String COLUMN_IDENTIFIER_LAST_USER = "LastUser";
    public static final String COLUMN_IDENTIFIER_VERSION_DATE = "Date";
    public static final String COLUMN_IDENTIFIER_VERSION_ACTION = "Action";
    public static final String COLUMN_IDENTIFIER_VERSION = "Version";
    public static final String COLUMN_IDENTIFIER_VERSION_COMMENT = "Version Comment";
    public static final String COLUMN_IDENTIFIER_PHONETIC_SEARCH_RESULT = "Phonetic_Match";

    /**
     * The singleton instance of this class.
     */
    private static AttributeInfoFactory instance;
    /**
     * This map stores all {@link AttributeInfo} instances and identifies them
     * by their identifier object.
     */
    private Map<Object, AttributeInfo<?>> infoLookup = new HashMap<Object, AttributeInfo<?>>();

    /**
     * Constructs a new AttributeInfoFactory instance.
     */
    protected AttributeInfoFactory() {
        // Initialize the mappings here
        init();
    }

    /**
     * Initializes the AttributeInfoFactory instance.
     */
    private void init() {

        // Just add AttributeInfos as you create them!
        add(createVersionUserInfo());
        // The icon and name columns are looked up by COLUMN_IDENTIFIER_ICON and
        // COLUMN_IDENTIFIER_NAME.
        add(createDefaultNodeIconColumn());
        add(createDisplayNameInfo());
        add(createFileSizeInfo());
        add(createCurrentLastUserInfo());
        add(createMessageAttachmentCount());
        add(createMessageSender());
        add(createMessageRecipients());
        add(createMessageState());
        add(createMessageSubject());
        add(createMessageReceivedTime());
        add(createMessageSentTime());
        add(createMimeTypeInfo());
        add(createModificationTimeInfo());
        add(createStatusColorInfo());
        add(createVersionActionInfo());
        add(createVersionCommentInfo());
        add(createVersionDisplayNameInfo());
        add(createVersionOnlineInfo());
        add(createVersionSizeInfo());
        add(createVersionTimeInfo());
        add(createTrackingInfo());

        // Add info for all system properties
        initSystemInfo();

        // This is registered after the system properties. If a system property used the identifier
        // "NxNServer_WG_AMAStatus", this entry would replace it.
        add(createAmaStatusInfo());
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return The singleton instance of this class.
     */
    public static AttributeInfoFactory getInstance() {
        // The singleton is created on the first call. Construction registers every built-in info
        // and reads the full system property list.
        if (instance == null)
            instance = new AttributeInfoFactory();

        return instance;
    }

    /**
     * Allows applications to set their own subclasses' instance.
     *
     * @param instance The instance to use as the singleton.
     */
    protected final void setInstance(AttributeInfoFactory instance) {
        // This replaces the instance that later getInstance calls return. Entries registered in
        // the previous instance are not carried over.
        AttributeInfoFactory.instance = instance;
    }

    /**
     * Adds the specified info to the collection of all {@link AttributeInfo}
     * objects.
     *
     * @param info The info to add.
     */
    protected void add(AttributeInfo<?> info) {
        if (info == null)
            throw new NullPointerException("info");

        // A later add with the same identifier replaces the earlier entry, so the last
        // registration for an identifier wins. Identifiers must therefore be unique across all
        // built-in, system, resolution and user property infos.
        infoLookup.put(info.getIdentifier(), info);
    }

    /**
     * Returns the {@link AttributeInfo} object described by the specified
     * identifier object.
     *
     * @param identifier The identifier object used to identify the attribute info.
     * @return The info object instance described by the specified identifier
     *         object or <code>null</code>.
     */
    protected AttributeInfo<?> get(Object identifier) {

        // Lookups always read the singleton's map, not this object's map. If an instance other
        // than the singleton calls this, it checks the singleton's entries while add still writes
        // to its own map.
        return getInstance().infoLookup.get(identifier);
    }

    /**
     * Returns the {@link AttributeInfo} object described by the specified
     * identifier object or <code>null</code> if no info is found.
     * The node's project is used to look up resolutions and custom
     * properties on demand.
     *
     * @param node       The node for which to retrieve the attribute info. May be
     *                   <code>null</code>, in which case only the direct lookup is done.
     * @param identifier The object used to identify the attribute info. Must not
     *                   be <code>null</code>.
     * @return The info object with the specified identifier or <code>null</code>
     *         if no matching info instance was found.
     * @throws CommandFailedException If restore of user properties fail.
     * @see AttributeInfo#getIdentifier()
     */
    public AttributeInfo<?> get(Node node, Object identifier) throws CommandFailedException {

        // first try direct lookup
        AttributeInfo<?> info = get(identifier);

        // check on demand for Avid Resolutions
        if (info == null && node != null) {
            // Resolutions are checked before user properties. If a resolution matches the
            // identifier, the project's user properties are not loaded. Each miss with a non-null
            // node reloads the project's resolution list, and then its user property list, so
            // repeated lookups of an unknown identifier repeat both loads.
            initResolutionInfos(JXDKUtilities.getProjectNode(node));
            info = get(identifier);
        }


        // check on demand for user properties
        // initCustomPropertyInfos(...) updates this factory with user property infos
        if (info == null && node != null) {
            // This step runs only if the resolution step found nothing. If it also finds nothing,
            // the method returns null.
            initCustomPropertyInfos(JXDKUtilities.getProjectNode(node));
            info = get(identifier);
        }

        return info;
    }

    /**
     * Returns defaults for the mandatory {@link AttributeInfo}s.
     *
     * @return Mandatory attributeInfos in default version
     */
    public List<AttributeInfo<?>> getMandatoryAttributeInfos() {
        // This delegates entirely. Each call returns whatever PropertyLayoutFactory supplies.
        return PropertyLayoutFactory.getMandatoryAttributeInfos();
    }

    /**
     * Convenience method that translates the specified key to a locale
     * dependent string.
     *
     * @param key The key of the string that should be localized.
     * @return The requested localized string.
     */
    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    /**
     * Returns an attribute for file size that adds used units to the attribute value.
     *
     * @param attr the number file size attribute
     * @return an attribute for file size that adds used units to the attribute value.
     */
    private static NodeAttribute<FileSize> createFileSizeWrapperAttribute(NodeAttribute<Long> attr) {
        return new FileSizeWrapperAttribute(attr);
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the node
     * icon.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<ComparableIcon> createDefaultNodeIconColumn() {

        // The header is a single space so the narrow icon column shows no title. Its width is
        // ICON_COLUMN_DEFAULT_WIDTH, which is 26.
        AttributeInfo<ComparableIcon> iconInfo = AttributeInfo.create(IconFactory.getInstance(),
                " ",
                Comparators.comparableComparator(),
                ICON_COLUMN_DEFAULT_WIDTH,
                COLUMN_IDENTIFIER_ICON);

        // never render icon in panel
        iconInfo.getCardInfo().setCardRendererVisible(false);

        return iconInfo;
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the name
     * of the the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Pair<String, Color>> createDisplayNameInfo() {
        // The value is a name paired with a color from the node name color strategy. It is sorted
        // by its string form and needs the pair renderer below.
        AttributeInfo<Pair<String, Color>> attrInfo = AttributeInfo.create(new DisplayNameColorAttribute(
                        RendererUtilities.getDefaultNodeNameColorStrategy()),
                localize("net.lorrerel.GUI.MainFrame.ColumnName.Name"),
                Comparators.toStringComparator(),
                COLUMN_IDENTIFIER_NAME);

        attrInfo.setCellRenderer(new StringColorPairGroupableTableCellRenderer());
        return attrInfo;
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the user
     * property values of the version represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createVersionUserInfo() {

        // The raw cast adapts the attribute's type to the String result type without a checked
        // conversion.
        return AttributeInfo.create(
                (NodeAttribute) VersionUserAttribute.getInstance(),
                localize("net.lorrerel.GUI.MainFrame.ColumnName.User"));


    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the
     * modification time of the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Instant> createModificationTimeInfo() {
        return AttributeInfo.create(
                (NodeAttribute) ModificationTimeAttribute.getInstance(),
                localize("net.lorrerel.GUI.MainFrame.ColumnName.Modified"),
                Comparators.comparableComparator());
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the
     * MIME type of the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createMimeTypeInfo() {
        return AttributeInfo.create(
                (NodeAttribute) MimeTypeAttribute.getInstance(),
                localize("net.lorrerel.GUI.MainFrame.ColumnName.MimeType")
        );
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the size
     * of the the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<FileSize> createFileSizeInfo() {
        // The raw Long size is wrapped so the value carries its units. It sorts by FileSize's
        // natural order.
        NodeAttribute<FileSize> attr = createFileSizeWrapperAttribute(FileSizeAttribute.getInstance());
        return AttributeInfo.create(
                attr,
                localize("net.lorrerel.GUI.MainFrame.ColumnName.Size"),
                Comparators.comparableComparator());
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the size
     * of media format in node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<FileSize> createMediaSizeInfo() {
        // This is not registered in init, so it is available only through createDefaultModel or
        // direct calls. It shares the "Size" header with the file size column but uses the
        // identifier "MediaSize".
        NodeAttribute<FileSize> attr = new MediaSizeAttribute();

        return AttributeInfo.create(attr,
                localize("net.lorrerel.GUI.MainFrame.ColumnName.Size"),
                Comparators.comparableComparator(),
                "MediaSize");
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the version
     * name of the the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createVersionDisplayNameInfo() {
        return AttributeInfo.create(
                VersionDisplayNameAttribute.getInstance(),
                localize("net.lorrerel.GUI.HistoryDialog.ColumnName.Version"),
                Comparators.stringComparator(),
                COLUMN_IDENTIFIER_VERSION);
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the
     * version comment of the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createVersionCommentInfo() {
        return AttributeInfo.create(
                (NodeAttribute) VersionCommentAttribute.getInstance(),
                localize("net.lorrerel.GUI.HistoryDialog.ColumnName.Comment"),
                Comparators.stringComparator(),
                COLUMN_IDENTIFIER_VERSION_COMMENT);
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the last
     * user name of the the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createCurrentLastUserInfo() {
        return AttributeInfo.create(
                (NodeAttribute) CurrentLastUserAttribute.getInstance(),
                localize("net.lorrerel.GUI.MainFrame.ColumnName.User"),
                Comparators.stringComparator(),
                COLUMN_IDENTIFIER_LAST_USER);
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the
     * time (date) of the the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Instant> createVersionTimeInfo() {
        return AttributeInfo.create(
                VersionTimeAttribute.getInstance(),
                localize("net.lorrerel.GUI.HistoryDialog.ColumnName.Date"),
                Comparators.comparableComparator(),
                COLUMN_IDENTIFIER_VERSION_DATE);
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the
     * last performed action.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<VersionNode.ActionType> createVersionActionInfo() {
        return AttributeInfo.create((NodeAttribute) VersionActionAttribute.getInstance(),
                localize("net.lorrerel.GUI.HistoryDialog.ColumnName.Action"),
                Comparators.comparableComparator(),
                COLUMN_IDENTIFIER_VERSION_ACTION);
    }

    /**
     * Creates an {@link AttributeInfo} instance that can retrieve the size
     * of the the node represented by the model row from an {@link
     * IterableTableModel}.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<FileSize> createVersionSizeInfo() {
        // The version size is wrapped the same way as the file size.
        NodeAttribute<FileSize> attr = createFileSizeWrapperAttribute(VersionSizeAttribute.getInstance());
        return AttributeInfo.create(
                attr,
                localize("net.lorrerel.GUI.HistoryDialog.ColumnName.Size"),
                Comparators.comparableComparator());
    }

    /**
     * Creates an {@link AttributeInfo} instance that retrieve online state
     * information of the specified versions.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Boolean> createVersionOnlineInfo() {
        return AttributeInfo.create(
                VersionOnlineAttribute.getInstance(),
                localize("net.lorrerel.GUI.HistoryDialog.ColumnName.Online"),
                Comparators.comparableComparator());
    }

    /**
     * Creates an {@link AttributeInfo} to get the sender of a mail message.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createMessageSender() {
        return AttributeInfo.create(
                (NodeAttribute) MessageSenderAttribute.getInstance(),
                localize("net.lorrerel.GUI.dialogs.MailBrowserDialog.columnName.from")
        );
    }

    /**
     * Creates an {@link AttributeInfo} to get a list of recipients of a
     * mail message.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<List<String>> createMessageRecipients() {
        return AttributeInfo.create(
                (NodeAttribute) MessageRecipientsAttribute.getInstance(),
                localize("net.lorrerel.GUI.dialogs.MailBrowserDialog.columnName.to"),
                Comparators.toStringComparator()
        );
    }

    /**
     * Creates an {@link AttributeInfo} object to get the subject of a mail
     * message.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<String> createMessageSubject() {
        return AttributeInfo.create(
                (NodeAttribute) MessageSubjectAttribute.getInstance(),
                localize("net.lorrerel.GUI.dialogs.MailBrowserDialog.columnName.subject")
        );
    }

    /**
     * Creates an {@link AttributeInfo} to get the time at which a message
     * was delivered.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Instant> createMessageReceivedTime() {
        // Received and sent time use the same MessageTimeAttribute and differ only in their header
        // text.
        return createMessageTime("net.lorrerel.GUI.dialogs.MailBrowserDialog.columnName.received");
    }

    /**
     * Creates an {@link AttributeInfo} to get the time at which a message
     * was sent.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Instant> createMessageSentTime() {
        return createMessageTime("net.lorrerel.GUI.dialogs.MailBrowserDialog.columnName.sent");
    }

    /**
     * Creates an {@link AttributeInfo} to get the time of a mail message
     * represented by the given key.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    private static AttributeInfo<Instant> createMessageTime(String localizationKey) {
        return AttributeInfo.create(
                (NodeAttribute) MessageTimeAttribute.getInstance(),
                localize(localizationKey),
                Comparators.comparableComparator()
        );
    }

    /**
     * Creates an {@link AttributeInfo} to get the number of attachments
     * of a mail message.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Integer> createMessageAttachmentCount() {
        Comparator<Integer> booleanIntComparator = new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                // Counts are reduced to "has attachments" (1) or "none" (0). Null, zero and
                // negative counts therefore sort as equal, and 3 against 1 compares as 0. The
                // subtraction cannot overflow because both operands are 0 or 1.
                int x1 = o1 != null && o1 > 0 ? 1 : 0;
                int x2 = o2 != null && o2 > 0 ? 1 : 0;
                return x1 - x2;
            }
        };
        // The header is blank and the width is 10, giving a narrow indicator column.
        return AttributeInfo.create(
                (NodeAttribute) MessageAttachmentCountAttribute.getInstance(), " ",
                booleanIntComparator,
                10, "MESSAGE_ATTACHMENT_COUNT_COLUMN"
        );
    }

    /**
     * Creates an {@link AttributeInfo} to get the state of a mail message.
     * This method produces a fixed width column with id "MESSAGE_STATE_COLUMN".
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<Set<MessageStateAttribute.MessageState>> createMessageState() {
        // The header is blank and the width is 10, with ordering defined by
        // MessageStateComparator.
        return AttributeInfo.create(
                (NodeAttribute) MessageStateAttribute.getInstance(), " ",
                new MessageStateAttribute.MessageStateComparator(),
                10, "MESSAGE_STATE_COLUMN"
        );
    }

    /**
     * Creates an {@link AttributeInfo} to get the AMA status.
     *
     * @return The requested {@link AttributeInfo} instance.
     */
    public static AttributeInfo<JXDKConstants.AMAStatus> createAmaStatusInfo() {
        final AttributeInfo<JXDKConstants.AMAStatus> info =
                AttributeInfo.create((NodeAttribute) AmaStatusAttribute.getInstance(),
                        localize("NxNServer_WG_AMAStatus"),
                        Comparators.toStringComparator(),
                        "NxNServer_WG_AMAStatus");
        // The renderer reads the mutator from the final info variable when it paints. That is why
        // the mutator, which is set afterwards, is the one in use.
        info.setCellRenderer(new LedgerLookTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int column) {
                super.getTableCellRendererComponent(table,
                        value,
                        isSelected,
                        hasFocus,
                        row,
                        column);
                // The renderer calls the one-argument mutate, so a table cell shows the label for
                // any node, not only master clips. The cast needs the cell value to be an
                // AMAStatus and the mutator to return a String or null. An unknown or null status
                // gives null text.
                setText((String) info.getValueMutator().mutate((JXDKConstants.AMAStatus) value));

                return this;
            }
        });
        info.setValueMutator(new AttributeValueMutator<JXDKConstants.AMAStatus>() {
            public Object mutate(JXDKConstants.AMAStatus value) {
                if (JXDKConstants.AMAStatus.hasAMA == value)
                    return localize("net.lorrerel.JXDK.AmaStatusAttribute.hasAma.Label");
                else if (JXDKConstants.AMAStatus.onlyAMA == value)
                    return localize("net.lorrerel.JXDK.AmaStatusAttribute.onlyAma.Label");
                else if (JXDKConstants.AMAStatus.noAMA == value)
                    return localize("net.lorrerel.JXDK.AmaStatusAttribute.noAma.Label");

                // Returned for a null status or any status other than the three handled above.
                return null;
            }

            // Only master clips get an AMA status label.
            public Object mutate(JXDKConstants.AMAStatus value, Node node) throws CommandFailedException {
                // Only nodes whose MIME type property equals the master clip type get a label.
                // Null nodes and all other types get null.
                if (node == null || !InterplayMimeType.MASTERCLIP.toString().equals(node.properties().get(PropertyKey.MIMETYPE_FORWARD, null)))
                    return null;

                Object result = mutate(value);

                // For a master clip, a null or unrecognised status is shown as the "no AMA" label
                // rather than as blank.
                return (result != null) ? result : localize("net.lorrerel.JXDK.AmaStatusAttribute.noAma.Label");
            }
        });

        return info;
    }

    /**
     * Creates the default configuration for action panel.
     * The model will contain mandatory information and also a few predefined proposals
     *
     * @return A model containing the default information using the default implementation in AttributeInfoFactory
     * @see #createModificationTimeInfo()
     * @see #createMimeTypeInfo()
     */
    public static AttributeInfoModel createDefaultModel() {
        // A new list is built on each call, so callers may change it freely. The mandatory infos
        // come first and keep their order ahead of the proposals.
        List<AttributeInfo<?>> infoList = new ArrayList<AttributeInfo<?>>();

        infoList.addAll(PropertyLayoutFactory.getMandatoryAttributeInfos());

        // Add some item to show some information
        infoList.add(AttributeInfoFactory.createVersionUserInfo());
        infoList.add(AttributeInfoFactory.createVersionCommentInfo());
        infoList.add(AttributeInfoFactory.createModificationTimeInfo());
        infoList.add(AttributeInfoFactory.createMimeTypeInfo());

        infoList.add(AttributeInfoFactory.createMediaSizeInfo());
        // These infos are newly created, so they are not the same objects as the ones registered
        // in the singleton's lookup map.
        infoList.add(AttributeInfoFactory.createAmaStatusInfo());

        return new AttributeInfoModel(infoList);
    }

    public static AttributeInfo<Color> createStatusColorInfo() {

        // The identifier is also used as the header text. The column is hidden and the card shows
        // the color only in the header.
        AttributeInfo<Color> statusInfo = AttributeInfo.create(
                new ColorFactoryAttribute(RendererUtilities.getDefaultNodeStateColorStrategy()),
                COLUMN_IDENTIFIER_STATUS_COLOR,
                Comparators.colorComparator(),
                COLUMN_IDENTIFIER_STATUS_COLOR);

        // The column properties
        statusInfo.getColumnInfo().setVisible(false);

        // The card properties
        statusInfo.getCardInfo().setCardRendererVisible(false);
        statusInfo.getCardInfo().setInHeaderVisible(true);

        statusInfo.setComparator(Comparators.colorComparator());

        return statusInfo;
    }

    /**
     * This is not registered in init. The caller supplies the color factory and registers the
     * result if needed.
     */
    public static AttributeInfo<Color> createNodeTypeColorInfo(NodeColorFactory cf) {

        AttributeInfo<Color> statusInfo = AttributeInfo.create(new ColorFactoryAttribute(cf),
                COLUMN_IDENTIFIER_NODE_TYPE_COLOR,
                Comparators.colorComparator(),
                COLUMN_IDENTIFIER_NODE_TYPE_COLOR);

        // The column properties
        statusInfo.getColumnInfo().setVisible(false);

        // The card properties
        statusInfo.getCardInfo().setCardRendererVisible(false);
        statusInfo.getCardInfo().setInHeaderVisible(true);
        return statusInfo;
    }

    /**
     * This is not registered in init. The color comes from the given factory, and the identifier
     * doubles as the header.
     */
    public static AttributeInfo<Color> createNodeNameColorInfo(NodeColorFactory cf) {

        AttributeInfo<Color> statusInfo = AttributeInfo.create(new ColorFactoryAttribute(cf), COLUMN_IDENTIFIER_NODE_NAME_COLOR, Comparators.colorComparator(), COLUMN_IDENTIFIER_NODE_NAME_COLOR);

        // The column properties
        statusInfo.getColumnInfo().setVisible(false);

        // The card properties
        statusInfo.getCardInfo().setCardRendererVisible(false);
        statusInfo.getCardInfo().setInHeaderVisible(true);

        statusInfo.setComparator(Comparators.colorComparator());

        return statusInfo;
    }

    public static AttributeInfo<TrackingState> createTrackingInfo() {
        final AttributeInfo<TrackingState> info = AttributeInfo.create(
                TrackingStateAttribute.getInstance(),
                localize("com.dratetro.workgroup.Property.System.Tracking"),
                Comparators.toStringComparator(),
                "TrackingState");

        // Should not be shown in the action panel
        info.getCardInfo().setCardRendererVisible(false);

        // Default column properties for columns
        info.getColumnInfo().setColumnDefaultWidth(120);
        // The default width is 120 while the initial width is 100.
        info.getColumnInfo().setColumnWidth(100);

        return info;
    }

    private void initSystemInfo() {

        // Every system property in the list is registered, with no filtering.
        List<AvSysProp<?>> systemProperties = AvPropertyModel.getSystemPropertyList();

        for (AvSysProp<?> sysProp : systemProperties) {

            // currently all system properties are always added
            AttributeInfo<?> sysInfo = createFromSysProp(sysProp);

            // System property infos go through add, so any of them that shares an identifier with
            // an info created earlier replaces it.
            add(sysInfo);
        }
    }

    /**
     * This is not registered in init, so it is only available by calling this method directly. The
     * header text is fixed.
     */
    public static AttributeInfo<PhoneticSearchResult> createPhoneticSearchResult() {

        AttributeInfo<PhoneticSearchResult> info = AttributeInfo.create(PhoneticSearchResultAttribute.getInstance(),
                "Phonetic: Score",
                new PhoneticSearchResultAttribute.PhoneticSearchResultComparator(),
                COLUMN_IDENTIFIER_PHONETIC_SEARCH_RESULT);

        // Should not be shown in the action panel
        info.getCardInfo().setCardRendererVisible(false);
        // It is hidden by default but set up to be sorted and grouped when shown.
        info.getColumnInfo().setVisible(false);

        info.getColumnInfo().setColumnDefaultWidth(128);
        info.getColumnInfo().setColumnWidth(128);
        info.getColumnInfo().setSortState(true);
        info.getColumnInfo().setGroupingState(true);

        info.setCellRenderer(new PhoneticSearchResultGroupableTableCellRenderer());

        return info;
    }

    /**
     * Creates an {@link AttributeInfo} instance from the specified av sys prop.
     *
     * @param <T>     The type of the attribute supplied by the specified av sys prop.
     * @param sysProp The source AvSysProp instance. Must not be <code>null</code> and must be
     *                capable to return a valid AvProjectPropertyAttribute via {@link AvSysProp#getNodeAttribute()}.
     * @return The newly created {@link AttributeInfo} instance for the specified av sys prop.
     */
    private static <T> AttributeInfo<T> createFromSysProp(AvSysProp<T> sysProp) {
        // The system property's identifier becomes the lookup key, so it must not clash with the
        // built-in identifiers unless replacing them is intended.
        return AttributeInfo.create(sysProp.getNodeAttribute(), sysProp.getDisplayName(), sysProp.getComparator(), sysProp.getIdentifier());
    }

    /**
     * restores the custom attribute infos for a specified project. Infos get added to the list of known attributes.
     *
     * @param project the project to get the user properties from.
     */
    private void initCustomPropertyInfos(ProjectNode project) throws CommandFailedException {

        // The properties are read from the given project, so user properties from every project
        // seen so far build up in the same lookup map.
        List<UserPropertyItem> properties = AvPropertyModel.getUserProperties(project);
        for (Iterator<UserPropertyItem> iter = properties.iterator(); iter.hasNext(); ) {
            UserPropertyItem item = iter.next();

            String id = item.getAttributeInfo().getIdentifier();
            // A user property whose identifier is already registered keeps the existing info. Only
            // new identifiers are added.
            if (get(id) == null) {
                add(item.getAttributeInfo());
            }
        }
    }

    /**
     * restores the resolution attribute infos for a specified project. Infos get added to the list of known attributes.
     *
     * @param project the project to get the enabled resolutions from.
     */
    private void initResolutionInfos(ProjectNode project) throws CommandFailedException {
        List<Resolution> resolutions = Resolutions.enabled(project);
        for (Resolution item : resolutions) {
            // A new model item is built per enabled resolution only to obtain its attribute info.
            ResolutionModelItem resolution = new ResolutionModelItem(item, true);
            AttributeInfo<?> info = resolution.getAttributeInfo();
            // Resolution infos whose identifier is already known are skipped, so an existing entry
            // is never replaced here. This is the opposite of what a direct add does.
            if (get(info.getIdentifier()) == null) {
                add(info);
            }
        }
    }

}
