/*
 * Defines the DRM table's column set and how the choice of visible columns is stored, read and
 * edited. Each instance builds the same ten Column objects in a fixed order. Each Column pairs a
 * localized header with a stable identifier and turns a DRM into its cell value.
 * getColumnsFromSetting yields a list of identifiers from either local settings or the project
 * node's setting, falling back to a default list, and getEnabledColumns keeps only the columns
 * named in it. DRMColumnConfigPanel shows one checkbox per column, named by identifier, so its
 * selection reads and writes that same identifier list.
 */
package com.dratetro.application.view;

import java.awt.Component;
import java.awt.FlowLayout;
import java.text.DateFormat;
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
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.common.Settings;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.wghelpers.timecode.TimeCode;

public class DRMTableColumnUtilities {

    /**
     * When this boolean local setting is true, the identifier list under the next key is used
     * instead of the project node's setting.
     */
    public static final String IS_LOCAL_DRM_TABLE_CONFIGURATION_ENABLED_SETTINGS_KEY = "com.dratetro.application.view.DRMTableColumns.isLocalTableConfigurationEnabled";
    public static final String LOCAL_DRM_TABLE_CONFIGURATION_SETTINGS_KEY = "com.dratetro.application.view.DRMTableColumns.LocalTableConfiguration";
    public static final PropertyKey DRM_TABLE_COLUMNS_SETTINGS_KEY = PropertyKey.get("com.dratetro.workgroup.settings.DRMTableColumns");

    final static String COLUMN_ID = "ID";
    final static String COLUMN_FRAME_NUMBER = "FRAME_NUMBER";
    final static String COLUMN_DURATION = "FRAME_DURATION";
    final static String COLUMN_DELETED = "FRAME_DELETED";
    final static String COLUMN_MODIFIED_DATE = "MODIFIED_DATE";
    final static String COLUMN_START_TIME = "START_TIME";
    final static String COLUMN_END_TIME = "END_TIME";
    final static String COLUMN_COMMENT = "COMMENTS";
    final static String COLUMN_COLOR = "COLOR";
    final static String COLUMN_USERNAME = "USERNAME";

    /**
     * This order is the table's column order, because getEnabledColumns filters this list and
     * ignores the order of the setting.
     */
    private List<Column> columns = new ArrayList<Column>();

    public DRMTableColumnUtilities() {
        // With a null VideoInfo the time-based columns hold no VideoInfo. This form serves callers
        // that only read names and identifiers, such as DRMColumnConfigPanel.
        this(null);
    }

    public DRMTableColumnUtilities(VideoInfo videoInfo) {

        columns.add(new StartTimeColumn(videoInfo));
        columns.add(new EndTimeColumn(videoInfo));
        columns.add(new CommentColumn());
        columns.add(new UsernameColumn());
        columns.add(new ColorColumn());
        columns.add(new FrameNumberColumn());
        columns.add(new DurationColumn(videoInfo));
        columns.add(new DeletedColumn());
        columns.add(new ModifiedDateColumn());
        columns.add(new IDColumn());
    }

    /**
     * @param checkLocalSettings
     *            If true: The user can choose to load the configuration as saved in the properties
     *            file. If false: The user can only use the config in the database
     */
    public static List<String> getColumnsFromSetting(Node node, boolean checkLocalSettings) throws CommandFailedException {
        String setting;
        // Local configuration applies only when the caller allows it and the flag is set. The flag
        // defaults to false when absent.
        boolean localConfigurationEnabled = Settings.getInstance().getBoolean(
                IS_LOCAL_DRM_TABLE_CONFIGURATION_ENABLED_SETTINGS_KEY, false);
        if (checkLocalSettings && localConfigurationEnabled) {
            setting = Settings.getInstance().getString(LOCAL_DRM_TABLE_CONFIGURATION_SETTINGS_KEY, null);
        } else {
            // Here the setting is read from the project node of the given node, not from the node
            // itself.
            setting = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(node), DRM_TABLE_COLUMNS_SETTINGS_KEY,
                    String.class);
        }
        String[] strings;
        if (setting == null) {
            // Default used when no setting is stored. It lists eight identifiers and leaves out
            // FRAME_NUMBER and FRAME_DURATION.
            strings = new String[] {COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_COMMENT, COLUMN_USERNAME, COLUMN_COLOR,
                    COLUMN_DELETED, COLUMN_MODIFIED_DATE, COLUMN_ID};
        } else {
            strings = StringUtilities.fromPipDelimitedString(setting);
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(strings);
    }

    public List<Column> getColumns() {
        // Read-only view of the shared list, so callers cannot reorder or change the column set.
        return Collections.unmodifiableList(columns);
    }

    /**
     * Keeps each column whose identifier the setting contains. Matching uses equals, so it is
     * case-sensitive, unknown identifiers are ignored and duplicates add nothing. For example,
     * ["ID", "START_TIME"] yields [StartTimeColumn, IDColumn] in the fixed order.
     */
    public List<Column> getEnabledColumns(List<String> setting) {
        List<Column> columns = getColumns();
        List<Column> enabledColumns = new ArrayList<Column>();

        for (Column column : columns) {
            if (setting.contains(column.getIdentifier())) {
                enabledColumns.add(column);
            }
        }

        return enabledColumns;
    }

    /**
     * A table column. getName is the localized header, and getIdentifier is the key stored in
     * settings and used as checkbox name. When isSelectable is false, the config panel shows its
     * checkbox checked and disabled.
     */
    public abstract static class Column {
        private final String name;
        private final String identifier;

        Column(String name, String identifier) {
            this.name = name;
            this.identifier = identifier;
        }

        public String getName() {
            return name;
        }

        public String getIdentifier() {
            return identifier;
        }

        public abstract boolean isSelectable();

        abstract Object getValue(DRM drm);
    }

    private static class IDColumn extends Column {

        IDColumn() {
            super(
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.id"),
                    COLUMN_ID);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            return null != drm.getUid() ? drm.getUid().toString() : "";
        }

    }

    private static class FrameNumberColumn extends Column {
        public FrameNumberColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.frameNumber"),
                    COLUMN_FRAME_NUMBER);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            // Returned as a String, so sorting with the table's comparator orders frame numbers as
            // text.
            return String.valueOf(drm.getFrameNumber());
        }

    }

    private static class DurationColumn extends Column {
        private VideoInfo videoInfo;

        public DurationColumn(VideoInfo videoInfo) {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.duration"),
                    COLUMN_DURATION);
            this.videoInfo = videoInfo;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            // The long duration is narrowed with intValue before conversion, so a duration beyond
            // int range wraps.
            int inFrames = Long.valueOf(drm.getDuration()).intValue();
            return this.videoInfo.toTimeCode(inFrames);
        }
    }

    private static class StartTimeColumn extends Column {
        private VideoInfo videoInfo;

        public StartTimeColumn(VideoInfo videoInfo) {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.startTime"),
                    COLUMN_START_TIME);
            this.videoInfo = videoInfo;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        Object getValue(DRM drm) {
            int frameNumber = Long.valueOf(drm.getFrameNumber()).intValue();
            return this.videoInfo.toDisplayTimeCode(frameNumber);
        }
    }

    private static class EndTimeColumn extends Column {
        private VideoInfo videoInfo;

        public EndTimeColumn(VideoInfo videoInfo) {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.endTime"),
                    COLUMN_END_TIME);
            this.videoInfo = videoInfo;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        Object getValue(DRM drm) {
            int startFrame = Long.valueOf(drm.getFrameNumber()).intValue();
            TimeCode startFrameTC = this.videoInfo.toDisplayTimeCode(startFrame);
            // The end is inclusive, so one frame less than the duration is added. A DRM at frame
            // 100 with duration 25 ends at the display timecode of frame 100 plus 24 frames.
            int durationDRMInFrames = Long.valueOf(drm.getDuration()).intValue() - 1;
            return startFrameTC.addFrames(durationDRMInFrames);
        }
    }

    private static class DeletedColumn extends Column {
        public DeletedColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.deleted"),
                    COLUMN_DELETED);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            // Autoboxed to Boolean, which the copy action writes as true or false.
            return drm.isDeleted();
        }
    }

    private static class ModifiedDateColumn extends Column {
        public ModifiedDateColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.modifiedDate"),
                    COLUMN_MODIFIED_DATE);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            // Formatted with the default locale's date-time style on each call.
            return DateFormat.getDateTimeInstance().format(drm.getModificationTime().toTimestamp());
        }
    }

    private static class CommentColumn extends Column {
        public CommentColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.comment"),
                    COLUMN_COMMENT);
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        Object getValue(DRM drm) {
            // A missing comment shows as an empty cell. The color and username columns do the
            // same.
            return null != drm.getComment() ? drm.getComment() : "";
        }
    }

    private static class ColorColumn extends Column {
        public ColorColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.color"),
                    COLUMN_COLOR);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            return null != drm.getColor() ? drm.getColor() : "";
        }
    }

    private static class UsernameColumn extends Column {
        public UsernameColumn() {
            super(
                    GuiLocalization.getInstance().getString(
                            "com.dratetro.workgroup.gui.components.DRMPane.DRMTableModel.columns.username"),
                    COLUMN_USERNAME);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        Object getValue(DRM drm) {
            return null != drm.getUserName() ? drm.getUserName() : "";
        }
    }

    public static DRMColumnConfigPanel createColumnConfigPanel() {
        return new DRMColumnConfigPanel();
    }

    public static class DRMColumnConfigPanel extends JPanel {
        private DRMColumnConfigPanel() {
            super(new FlowLayout());
            initComponents();
        }

        private void initComponents() {
            List<Column> columns = new DRMTableColumnUtilities().getColumns();
            for (Column column : columns) {
                // The checkbox name carries the column identifier, so getEnabledColumns and
                // setEnabledColumns can map boxes back to columns.
                JCheckBox checkBox = new JCheckBox(column.getName());
                checkBox.setName(column.getIdentifier());
                // Columns that are not selectable (start time, end time, comment) start checked
                // and disabled, so they appear in every selection read back from a fresh panel.
                if (!column.isSelectable()) {
                    checkBox.setEnabled(false);
                    checkBox.setSelected(true);
                }
                add(checkBox);
            }
        }

        /**
         * Returns the identifiers of checked boxes in panel order, the same form
         * getColumnsFromSetting returns.
         */
        public List<String> getEnabledColumns() {
            List<String> cols = new ArrayList<String>();
            for (Component comp : getComponents()) {
                if (comp instanceof JCheckBox) {
                    JCheckBox checkBox = (JCheckBox) comp;
                    if (checkBox.isSelected()) {
                        cols.add(checkBox.getName());
                    }
                }
            }
            return cols;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            for (Component comp : getComponents()) {
                // The start time, end time and comment boxes are skipped, so enabling the panel
                // leaves them disabled.
                if (!COLUMN_START_TIME.equals(comp.getName()) && !COLUMN_END_TIME.equals(comp.getName())
                        && !COLUMN_COMMENT.equals(comp.getName())) {
                    comp.setEnabled(enabled);
                }
            }
        }

        public void setEnabledColumns(List<String> strings) {
            for (Component comp : getComponents()) {
                if (comp instanceof JCheckBox) {
                    JCheckBox checkBox = (JCheckBox) comp;
                    // Every checkbox, disabled ones included, is set to whether the list contains
                    // its identifier.
                    checkBox.setSelected(strings.contains(comp.getName()));
                }
            }
        }
    }
}
