package resourcescheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;
import java.util.ResourceBundle;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

import org.junit.Test;

/**
 * The bundles that the localization holders (CommonsLocalization, JXDKLocalization, AbLocalization,
 * GuiLocalization, AdminLocalization, ConsoleLocalization) load by name: each must be found, and each
 * text must be a pattern that formatMessage can use.
 */
public class LocalizationResourcesTest {

    private static final String[] BUNDLES = {
        "net/lorrerel/core", "net/lorrerel/JXDK/jxdk", "net/lorrerel/JXDK/ab", "net/lorrerel/GUI/gui",
        "net/lorrerel/GUI/admin/admin", "net/lorrerel/console/console",
        "com/dratetro/workgroup/abplugins/interplaylegacy", "net/lorrerel/platform/macosX/messages" };

    @Test
    public void everyTextFormats() {
        Object[] arguments = { "a", "b", "c", "d", "e", "f", "g" };
        for (String name : BUNDLES) {
            ResourceBundle bundle = ResourceBundle.getBundle(name.replace('/', '.'), Locale.ROOT);
            Localization localization = Localizations.fromResource(name);
            assertFalse(name, bundle.keySet().isEmpty());
            for (String key : bundle.keySet()) {
                String text = localization.formatMessage(key, arguments);
                assertFalse(name + ": " + key, text.trim().isEmpty());
            }
        }
    }

    @Test
    public void listsHaveOneTextPerColumn() {
        Localization admin = Localizations.fromResource("net/lorrerel/GUI/admin/admin");
        Localization gui = Localizations.fromResource("net/lorrerel/GUI/gui");
        assertEquals(7, Localizations.getStrings(admin, "net.lorrerel.GUI.admin.project.ScheduleBackupScreen.daysCheckboxText").length);
        assertEquals(3, Localizations.getStrings(admin, "net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.tableHeaders").length);
        assertEquals(3, Localizations.getStrings(admin, "com.dratetro.workgroup.gui.admin.ccs.PartOfGroupsPanel.TableHeaders").length);
        // SettingsDialogPreviewPanel pairs these names with its eight aspect ratios
        assertEquals(8, Localizations.getStrings(gui, "net.lorrerel.GUI.SettingsDialog.PreviewPanel.AspectRatio.Names").length);
        assertEquals(2, Localizations.getStrings(gui, "net.lorrerel.GUI.activation.CommandMapEditPanel.MimeTypeTableModel.columnNames").length);
        assertEquals(3, Localizations.getStrings(gui, "net.lorrerel.GUI.activation.CommandMapEditPanel.CommandTableModel.columnNames").length);
        assertEquals(4, Localizations.getStrings(gui, "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.Columns").length);
    }
}
