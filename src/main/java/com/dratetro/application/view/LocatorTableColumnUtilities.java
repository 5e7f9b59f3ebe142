/*
 * Supplies the columns of the annotation (locator) table and a check-box panel for choosing them.
 * Column preferences are stored as a list of identifier strings. getColumnsFromSetting reads that
 * list from the local settings or from the project setting, and getEnabledColumns maps it onto the
 * fixed Column instances an object holds, keeping their order. Each Column pairs a localized
 * header with an identifier and extracts a cell value from an AnnotationInfo.
 * LocatorColumnConfigPanel shows one check box per column, named by its identifier, so the list it
 * reads back can be stored and fed to the same lookup.
 */
package com.dratetro.application.view;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.SettingsUtilities;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.common.Settings;
import net.lorrerel.common.StringUtilities;

/**
 * Utility class to provide the functionality to return the columns of the AnnotationTable. Also provides a simple GUI to allow
 * users to set their column preferences
 */
public class LocatorTableColumnUtilities {

    /**
     * The local settings key to check whether local settings are enabled or not
     */
    public static final String IS_LOCAL_TABLE_CONFIGURATION_ENABLED_SETTINGS_KEY
            = "com.dratetro.application.view.LocatorTableColumns.isLocalTableConfigurationEnabled";
    /**
     * The local settings key for the frame table columns.
     */
    public static final String  LOCAL_TABLE_CONFIGURATION_SETTINGS_KEY
            ="com.dratetro.application.view.LocatorTableColumns.LocalTableConfiguration";

    /**
     * Key to retrieve the string to decide which columns the AnnotationTable should display
     */
    public static final PropertyKey LOCATOR_TABLE_COLUMS_SETTINGS_KEY = PropertyKey.get("com.dratetro.workgroup.settings.LocatorTableColumns");

    /**
     * Keys of available columns
     */
    final static String COLUMN_TIMECODE = "TIMECODE";
    /**
     * These identifiers are the strings stored in settings, the check box names in the config
     * panel and the values matched against Column.getIdentifier(); a stored setting that holds an
     * old value would no longer enable that column after a rename.
     */
    final static String COLUMN_COMMENT = "COMMENT";
    final static String COLUMN_TRACK = "TRACK";

    final static String COLUMN_USER = "USER";
    final static String COLUMN_UID = "UID";
    final static String COLUMN_COLOR = "COLOR";

    /**
     * The order of additions in the constructor fixes the order of getColumns(), of
     * getEnabledColumns() and of the check boxes in the config panel.
     */
    private List<Column> columns = new ArrayList<Column>();

    /**
     * Convenience constructor. Constructs instance without video info.
     */
    public LocatorTableColumnUtilities() {
        // The timecode column keeps this null video info; the config panel builds such an instance
        // and reads only the names, identifiers and selectability of its columns.
        this(null);
    }

    /**
     * Creates a new LocatorTableColumnUtilities with the supplied time properties.
     */
    public LocatorTableColumnUtilities(VideoInfo videoInfo) {
        // Only the timecode column receives the video info; the other columns read everything from
        // the AnnotationInfo passed to getValue.
        columns.add(new TimeCodeColumn(videoInfo));
        columns.add(new CommentColumn());
        columns.add(new TrackColumn());
        columns.add(new UserColumn());
        columns.add(new ColorColumn());
        columns.add(new UidColumn());
    }

    /**
     * Returns the colum strings which are saved in the projects setting
     *
     * @param node The project
     * @param checkLocalSettings check for local settings enabled and use those
     *
     * @return a list containing the column names
     *
     * @throws CommandFailedException if any property cannot be queried
     */
    @SuppressWarnings("unchecked")
    public static List<String> getColumnsFromSetting(Node node, boolean checkLocalSettings) throws CommandFailedException {
        String setting;
        // Local settings win only when the caller asks for them and the local flag is true
        // (default false); otherwise the setting is read from the project node found from the
        // given node.
        if (checkLocalSettings && Settings.getInstance().getBoolean(IS_LOCAL_TABLE_CONFIGURATION_ENABLED_SETTINGS_KEY, false)) {
            // If the local flag is set but no local string is stored, this yields null and the
            // defaults below apply; the project setting is not consulted as a fallback.
            setting = Settings.getInstance().getString(LOCAL_TABLE_CONFIGURATION_SETTINGS_KEY, null);
        } else {
            setting = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(node), LOCATOR_TABLE_COLUMS_SETTINGS_KEY,
                    String.class);
        }
        String[] strings;
        // null means the chosen source has no value, so all six identifiers are used in the same
        // order as the constructor adds the columns.
        if (setting == null) {
            // no setting set, use defaults
            strings = new String[]{

                    COLUMN_TIMECODE, COLUMN_COMMENT, COLUMN_TRACK, COLUMN_USER, COLUMN_COLOR, COLUMN_UID
            };
        } else {
            // Entries that match no column identifier are kept here and simply ignored later by
            // getEnabledColumns.
            strings = StringUtilities.fromPipDelimitedString(setting);
        }

        // Arrays.asList returns a fixed-size list backed by the array: elements can be replaced,
        // but add or remove throws UnsupportedOperationException.
        return Arrays.asList(strings);
    }

    public List<Column> getColumns() {
        // A read-only view of the live list, not a copy; any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(columns);
    }

    /**
     * Returns the subset of {@link #getColumns()} with the names taken from the settings
     *
     *
     * @param setting The list of settings
     * @return a subset of {@link #getColumns()}
     */
    public List<Column> getEnabledColumns(final List<String> setting) {

        // This local variable shadows the field and holds the unmodifiable view.
        List<Column> columns = getColumns();
        List<Column> enabledColumns = new ArrayList<Column>();
        // Looping over the columns rather than over the setting keeps constructor order and drops
        // unknown or repeated entries, e.g. setting [USER, BOGUS, TIMECODE, USER] yields the
        // timecode column, then the user column.
        for (Column column : columns) {
            if (setting.contains(column.getIdentifier())) {
                enabledColumns.add(column);
            }
        }
        return enabledColumns;
    }

    /**
     * A table column with a fixed display name and identifier; subclasses decide whether the user
     * may toggle it and how a cell value is taken from an annotation.
     */
    public static abstract class Column {
        private final String name;
        private final String identifier;

        Column(final String name, final String identifier) {
            this.name = name;
            this.identifier = identifier;
        }

        /**
         * the name of the column that will be displayed for this column
         *
         * @return a non-null String
         */
        public String getName() {
            return name;
        }

        /**
         *
         * @return the identifier used to seperate the columns
         */
        public String getIdentifier() {
            return identifier;
        }

        /**
         * false marks a column that is always shown: the config panel creates its check box
         * disabled and already ticked.
         */
        public abstract boolean isSelectable();

        /**
         * Returns the value of this column
         *
         * @param info
         * @return the value of the column as a string
         */
        abstract Object getValue(AnnotationInfo info);
    }

    private static class TimeCodeColumn extends Column {

        private VideoInfo video;

        TimeCodeColumn(final VideoInfo video) {
            // The header text comes from GuiLocalization, while the identifier stays fixed so
            // stored settings work in any language.
            super(GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.components.FrameLocatorPane.FrameLocatorTableModel.columns.timecode"),
                    LocatorTableColumnUtilities.COLUMN_TIMECODE

            );

            this.video = video;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        Object getValue(AnnotationInfo info) {
            // The frame number is narrowed to int before the video info converts it to a display
            // timecode, and the cell value is that timecode's string form.
            return video.toDisplayTimeCode((int) info.getAnnotation().getFrameNumber()).toString();
        }

    }

    private static class CommentColumn extends Column {
        public CommentColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.FrameLocatorPane.FrameLocatorTableModel.columns.comment"),
                    LocatorTableColumnUtilities.COLUMN_COMMENT
            );
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        Object getValue(AnnotationInfo info) {
            // replaceAll treats its first argument as a regular expression matching a line feed;
            // each one becomes a space so a multi-line comment fits in one table row.
            return info.getAnnotation().getComment().replaceAll("\n", " ");
        }

    }

    private static class TrackColumn extends Column {
        public TrackColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.FrameLocatorPane.FrameLocatorTableModel.columns.track"),
                    LocatorTableColumnUtilities.COLUMN_TRACK
            );
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(AnnotationInfo info) {
            return info.getAnnotation().getTrack().toString();
        }

    }

    private static class ColorColumn extends Column {

        public ColorColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.FrameLocatorPane.FrameLocatorTableModel.columns.colour"),
                    LocatorTableColumnUtilities.COLUMN_COLOR
            );
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(AnnotationInfo info) {
            return info.getAnnotation().getColor().getNativeName();
        }

    }

    private static class UserColumn extends Column {

        public UserColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.FrameLocatorPane.FrameLocatorTableModel.columns.user"),
                    LocatorTableColumnUtilities.COLUMN_USER
            );
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(AnnotationInfo info) {
            return info.getAnnotation().getUserName();
        }

    }

    private static class UidColumn extends Column {

        public UidColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.FrameLocatorPane.FrameLocatorTableModel.columns.uid"),
                    LocatorTableColumnUtilities.COLUMN_UID
            );
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(AnnotationInfo info) {
            // A null uid gives an empty string, so the cell shows blank text rather than null.
            return null != info.getAnnotation().getUid() ? info.getAnnotation().getUid().toString() : "";
        }

    }

    /**
     * The panel's constructor is private, so this is the way to obtain one.
     */
    public static LocatorColumnConfigPanel createColumnConfigPanel() {
        return new LocatorColumnConfigPanel();
    }

    public static class LocatorColumnConfigPanel extends JPanel {

        private LocatorColumnConfigPanel() {
            super(new FlowLayout());
            initComponents();
        }

        private void initComponents() {
            // A temporary instance without video info supplies the column list; getValue is never
            // called on it here.
            final List<Column> columns = new LocatorTableColumnUtilities().getColumns();
            for (Column column : columns) {
                final JCheckBox checkBox = new JCheckBox(column.getName());

                // The check box name is the column identifier: getEnabledColumns, setEnabled and
                // setEnabledColumns all recognise columns by this name.
                checkBox.setName(column.getIdentifier());
                // Non-selectable columns (timecode and comment) start disabled and ticked, so
                // their identifiers appear in getEnabledColumns.
                if (!column.isSelectable()) {
                    checkBox.setEnabled(false);
                    checkBox.setSelected(true);
                }

                add(checkBox);
            }
        }

        public List<String> getEnabledColumns() {
            List<String> cols = new ArrayList<String>();
            // Returns identifiers of ticked boxes in panel order, e.g. ticking user and color
            // gives [TIMECODE, COMMENT, USER, COLOR], a list getEnabledColumns of the outer class
            // accepts.
            for (Component comp : getComponents()) {
                if (comp instanceof JCheckBox) {
                    final JCheckBox checkBox = (JCheckBox) comp;
                    if (checkBox.isSelected()) {
                        cols.add(checkBox.getName());
                    }
                }
            }
            return cols;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            super.setEnabled(enabled);
            for (Component comp : getComponents()) {
                // These literals equal COLUMN_TIMECODE and COLUMN_COMMENT; skipping them keeps
                // those two boxes disabled when the panel is enabled.
                if ("TIMECODE".equals(comp.getName()) || "COMMENT".equals(comp.getName())) {
                    continue;
                }
                comp.setEnabled(enabled);
            }
        }

        public void setEnabledColumns(List<String> strings) {
            for (Component comp : getComponents()) {
                if (comp instanceof JCheckBox) {
                    final JCheckBox checkBox = (JCheckBox) comp;
                    // Every box, including the locked ones, is ticked exactly when its identifier
                    // is in the list; an identifier absent from the list unticks its box.
                    checkBox.setSelected(strings.contains(comp.getName()));
                }
            }
        }

    }

}
