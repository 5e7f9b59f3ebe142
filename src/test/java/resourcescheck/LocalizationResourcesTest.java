package resourcescheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.util.AvSystemProperty;

/**
 * The bundles that the localization holders (CommonsLocalization, JXDKLocalization, AbLocalization,
 * GuiLocalization, AdminLocalization, ConsoleLocalization) load by name: each must be found, and each
 * text must be a pattern that formatMessage can use.
 */
public class LocalizationResourcesTest {

    /**
     * Resource names use '/' as Localizations.fromResource takes them; ResourceBundle gets the '.'
     * form.
     */
    private static final String[] BUNDLES = {
        "net/lorrerel/core", "net/lorrerel/JXDK/jxdk", "net/lorrerel/JXDK/ab", "net/lorrerel/GUI/gui",
        "net/lorrerel/GUI/admin/admin", "net/lorrerel/console/console",
        "com/dratetro/workgroup/abplugins/interplaylegacy", "net/lorrerel/platform/macosX/messages" };

    @Test
    public void everyTextFormats() {
        // numbers fit plain, number, date and choice parameters alike
        Object[] arguments = { 1, 1, 1, 1, 1, 1, 1 };
        for (String name : BUNDLES) {
            // Locale.ROOT selects the base bundle, so every key is checked in the untranslated
            // texts.
            ResourceBundle bundle = ResourceBundle.getBundle(name.replace('/', '.'), Locale.ROOT);
            Localization localization = Localizations.fromResource(name);
            // A bundle that is found but empty would otherwise pass the loop unchecked.
            assertFalse(name, bundle.keySet().isEmpty());
            for (String key : bundle.keySet()) {
                String text = localization.formatMessage(key, arguments);
                // trim rejects texts made only of spaces as well as empty ones.
                assertFalse(name + ": " + key, text.trim().isEmpty());
            }
        }
    }

    @Test
    public void listsHaveOneTextPerColumn() {
        Localization admin = Localizations.fromResource("net/lorrerel/GUI/admin/admin");
        Localization gui = Localizations.fromResource("net/lorrerel/GUI/gui");
        // One text per weekday.
        assertEquals(7, Localizations.getStrings(admin, "net.lorrerel.GUI.admin.project.ScheduleBackupScreen.daysCheckboxText").length);
        assertEquals(3, Localizations.getStrings(admin, "net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.tableHeaders").length);
        assertEquals(3, Localizations.getStrings(admin, "com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.TableHeaders").length);
        // SettingsDialogPreviewPanel pairs these names with its eight aspect ratios
        assertEquals(8, Localizations.getStrings(gui, "net.lorrerel.GUI.SettingsDialog.PreviewPanel.AspectRatio.Names").length);
        assertEquals(2, Localizations.getStrings(gui, "net.lorrerel.GUI.activation.CommandMapEditPanel.MimeTypeTableModel.columnNames").length);
        assertEquals(3, Localizations.getStrings(gui, "net.lorrerel.GUI.activation.CommandMapEditPanel.CommandTableModel.columnNames").length);
        assertEquals(4, Localizations.getStrings(gui, "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.Columns").length);
    }

    /** The editor's main window shows the status line and the system property columns on start. */
    @Test
    public void editorMainWindowTexts() {
        // 1023 is below 1024, so it stays in bytes.
        assertEquals("1023 Bytes", StringUtilities.convertToOptimalFileSize(1023));
        long size = 1L;
        for (String unit : new String[] { "KB", "MB", "GB", "TB" }) {
            // size runs 1024, 1024², 1024³, 1024⁴. 3 × 1024⁴ = 3298534883328 needs a long and must
            // end in " TB".
            size *= 1024;
            assertTrue(unit, StringUtilities.convertToOptimalFileSize(3 * size).endsWith(" " + unit));
        }
        String status = GuiLocalization.getInstance().formatMessage(
                "com.dratetro.workgroup.gui.switchpane.StatusPaneInfo.DefaultInstance.InfoText", "12", "3", "4 KB");
        assertTrue(status, status.contains("12") && status.contains("3") && status.contains("4 KB"));
        // ProjectNode.getDisplayName: name, server, gateway, state (1 connected), user flag, user
        assertEquals("Workgroup on 127.0.0.1 (Administrator)", JXDKLocalization.getInstance().formatMessage(
                "net.lorrerel.JXDK.ProjectNode.DisplayNamePattern", "Workgroup", "127.0.0.1", null, 1, 1, "Administrator"));
        // State 2 with the user flag 0 shows "(reconnecting)" in place of a user.
        assertEquals("Workgroup on 127.0.0.1 (reconnecting)", JXDKLocalization.getInstance().formatMessage(
                "net.lorrerel.JXDK.ProjectNode.DisplayNamePattern", "Workgroup", "127.0.0.1", null, 2, 0, null));
        for (AvSystemProperty property : AvSystemProperty.getSystemPropertyList()) {
            try {
                assertFalse(GuiLocalization.getInstance().getString(property.getIdentifier()).isEmpty());
            } catch (MissingResourceException e) {
                // A missing name is reported as a test failure that names the property.
                throw new AssertionError("no display name for " + property.getIdentifier());
            }
        }
    }

    /** Error texts show what their throwers pass, and no text asks for an argument that a caller leaves out. */
    @Test
    public void errorTextsCarryTheirArguments() {
        // 0x1f is 31; the message must show the code in hex as "1f".
        String server = new ServerCommandFailedException("disk full", 0x1f, new ParamList()).getMessage();
        assertTrue(server, server.contains("disk full") && server.contains("1f"));
        // MoveMediaAction passes three arguments, ArchiveRestoreBaseAction four
        String moved = GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.MoveMedia.DetailsItem", 3, "clip", 2.5);
        // MessageFormat leaves a placeholder with no argument as "{n}" in the text, so any "{"
        // means the callers pass too few values.
        assertFalse(moved, moved.contains("{"));
        // DMSAdminPlugin passes the project only, DMSStatusAction the project and the server
        String host = GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.DMS.HostPropertyError", "Workgroup");
        assertTrue(host, host.contains("Workgroup") && !host.contains("{"));
    }

    /**
     * The library's error texts show what their throwers pass: FileTransferUtilities the volume or server, the
     * file, the size it needs and the free space; VersionsIdenticalException the version and the current version;
     * DbNode.getPath nothing, so no placeholder is left.
     */
    @Test
    public void libraryErrorTextsShowTheirThrowersArguments() {
        Localization jxdk = JXDKLocalization.getInstance();
        Object[] space = { "127.0.0.10", "clip.mov", "3 MB", "1 MB" };
        // The current-version text is passed as the second argument and must appear in the message
        // unchanged.
        String current = jxdk.getString("net.lorrerel.JXDK.VersionsIdenticalException.CurrentVersion.DisplayString");
        String[] texts = {
            CommandFailedException.format(jxdk, "net.lorrerel.JXDK.ErrorMessage.General.InsuffientSpace", space).getMessage(),
            CommandFailedException.format(jxdk, "net.lorrerel.JXDK.ErrorMessage.General.InsuffientSpaceServer", space).getMessage(),
            jxdk.formatMessage("net.lorrerel.JXDK.VersionsIdenticalException.Message", "007", current),
            CommandFailedException.format(jxdk, "net.lorrerel.JXDK.DbNode.getPath.errorMessage.projectNotFound").getMessage() };
        String all = String.join(" | ", texts);
        // Both space texts must show all four values, and no text may keep a "{".
        assertTrue(all, !all.contains("{") && texts[2].contains("007") && texts[2].contains(current)
                && Stream.of(texts[0], texts[1]).allMatch(text -> Stream.of(space).allMatch(value -> text.contains((String) value))));
    }

    /** The admin client's server label shows the server name and the user that AdminServerPane passes as {0} and {1}. */
    @Test
    public void adminServerLabelNamesServerAndUser() {
        for (String key : new String[] { "net.lorrerel.GUI.admin.InfoPanel.ServerLabel.text",
            "net.lorrerel.GUI.admin.InfoPanel.ServerLabel.exclusiveAccessText" }) {
            // Both labels get the server as {0} and the user as {1}.
            String label = MessageFormat.format(AdminLocalization.getInstance().getString(key), "127.0.0.10", "alice");
            assertTrue(label, label.contains("127.0.0.10") && label.contains("alice") && !label.contains("{"));
        }
    }

    /**
     * The admin texts that the code fills with values show them: the licence lock timeout (hours, minutes and
     * seconds that ConfigureServerLicensingMenuItem passes), the command statistics period ({0}, a date) and
     * durations (DurationFormatUtils patterns) of ProjectInfoScreen.
     */
    @Test
    public void adminFormatTextsShowTheirValues() {
        Localization admin = AdminLocalization.getInstance();
        String table = "net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.";
        // Hours 1, minutes 2, seconds 5. The regex needs 1, 2 and 5 in that order, separated by
        // non-digits, so zero-padded output such as "01:02:05" does not match.
        String timeout = MessageFormat.format(admin.getString(
                "net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.licenseLockTimeoutFormatString"), 1L, 2L, 5L);
        // Date(0) is the epoch; the check only asks that some digit appears, whatever the time
        // zone.
        String period = new MessageFormat(admin.getString(table + "PeriodFormat")).format(new Object[] { new Date(0) });
        // 61001 ms is 1 minute, 1 second and 1 millisecond, with padding on. Across both results,
        // the regex asks for two "01" and no letters, so pattern letters left unquoted fail.
        String durations = DurationFormatUtils.formatDuration(61001, admin.getString(table + "DurationFormat"), true) + " "
                + DurationFormatUtils.formatDuration(61001, admin.getString(table + "LessThanMillisecondDurationFormat"), true);
        assertTrue(timeout + " | " + period + " | " + durations, timeout.matches("\\D*1\\D+2\\D+5\\D*")
                && period.matches(".*\\d.*") && durations.matches("[^A-Za-z]*01[^A-Za-z]*01[^A-Za-z]*"));
    }

    /**
     * Editor texts show the values their callers pass, with no {n} left: the simple search's last hours entries
     * (SimpleTimeArgumentListModel passes the hours), the thumbnail timeout question (GenerateHeadFrameCommand passes
     * its three option texts) and the command map's delete question (CommandMapEditPanel passes the MIME type).
     */
    @Test
    public void editorTextsShowTheValuesTheirCallersPass() {
        Localization gui = GuiLocalization.getInstance();
        String command = "com.dratetro.editor.model.GenerateHeadFrameCommand.";
        String[] options = { gui.getString(command + "Option.Retry"), gui.getString(command + "Option.Skip"),
            gui.getString(command + "Option.Cancel") };
        String hours = gui.formatMessage("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastXHours", "48");
        // The three option texts are passed as the arguments {0}, {1} and {2}.
        String timeout = gui.formatMessage(command + "TimeOutErrorMessage", (Object[]) options);
        String delete = MessageFormat.format(gui.getString(
                "net.lorrerel.GUI.activation.CommandMapEditPanel.DeleteMimeTypeAction.dialog.message"), "video/quicktime");
        String texts = hours + " | " + timeout + " | " + delete;
        assertTrue(texts, hours.contains("48") && timeout.contains(options[0]) && timeout.contains(options[1])
                && timeout.contains(options[2]) && delete.contains("video/quicktime") && !texts.contains("{"));
    }

    /**
     * Every key that the code reads as a literal through a localization holder (getString, formatMessage,
     * CommandFailedException.format, the exceptions' constructors) is in the bundles that holder reads.
     */
    @Test
    public void everyLiteralKeyOfTheCodeIsInItsHoldersBundles() throws Exception {
        String[] holders = { "net.lorrerel.GUI.GuiLocalization", "net.lorrerel.GUI.admin.AdminLocalization",
            "net.lorrerel.JXDK.JXDKLocalization", "net.lorrerel.JXDK.AbLocalization", "net.lorrerel.common.CommonsLocalization",
            "com.dratetro.workgroup.abplugins.InterplayLegacyLocalization", "net.lorrerel.console.ConsoleLocalization" };
        // Only literal keys match: the closing quote must be followed by ',' or ')'. Group 1 with
        // 2 holds the getString or formatMessage form, and group 3 with 4 holds the form passing
        // the holder first to format or an exception constructor.
        Pattern read = Pattern.compile("(\\w+Localization)\\s*\\.\\s*getInstance\\(\\)\\s*\\.\\s*(?:getString|formatMessage)\\s*\\(\\s*\"([\\w.$-]+)\"\\s*[,)]"
            + "|(?:format|Exception)\\s*\\(\\s*(\\w+Localization)\\s*\\.\\s*getInstance\\(\\)\\s*,\\s*\"([\\w.$-]+)\"\\s*[,)]");
        List<Path> sources;
        // A relative path, so the test must run with the module root as its working directory.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(file -> file.toString().endsWith(".java")).collect(Collectors.toList());
        }
        List<String> missing = new ArrayList<String>();
        int keys = 0;
        for (Path file : sources) {
            Matcher matcher = read.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            while (matcher.find()) {
                String holder = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
                String key = matcher.group(1) != null ? matcher.group(2) : matcher.group(4);
                for (String name : holders) {
                    // The holder is matched by simple class name; names not in holders are neither
                    // counted nor checked.
                    if (name.endsWith("." + holder)) {
                        keys++;
                        try {
                            ((Localization) Class.forName(name).getMethod("getInstance").invoke(null)).getString(key);
                        } catch (MissingResourceException e) {
                            // Missing keys are collected, so one run reports all of them.
                            missing.add(holder + ": " + key + " (" + file.getFileName() + ")");
                        }
                    }
                }
            }
        }
        // Guards against the pattern silently matching nothing in the sources.
        assertTrue(keys + " keys", keys > 1000);
        assertTrue(missing.toString(), missing.isEmpty());
    }
}
