/*
 * Checks that the settings dialog stores a tab's value when OK is pressed. startAsTheEditor runs
 * before each test with a new temporary user.home, sets up the configuration, and runs UI init on
 * the event thread. Each test then builds the dialog, reaches a tab's control through private
 * fields by reflection, changes it, calls onOk, and reads the stored value back from
 * SandboxManager or from DefaultMenuFactory.
 */
package net.lorrerel.GUI.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.platf.MultiUIInit;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.SandboxManager;
import net.lorrerel.common.Configuration;

/**
 * The editor's settings dialog (Preferences > Settings) stores what its tabs show when OK is
 * pressed.
 */
public class SettingsDialogTest {

    @Before
    public void startAsTheEditor() throws Exception {
        // settings of a home of its own, so that the user's sandbox directory stays as it is
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // as the editor starts (net.lorrerel.GUI.Main): the JXDK and the GUI configuration
        JXDKUtilities.initConfiguration();
        // The product configuration is added after initConfiguration and is read from a resource
        // on the test classpath.
        Configuration.addProductConfiguration(SettingsDialogTest.class.getResource("/net/lorrerel/GUI/gui-configuration.xml"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // run() cannot throw the checked IOException, so it is wrapped in an
                    // AssertionError. invokeAndWait then rethrows it inside an
                    // InvocationTargetException, which fails the setup.
                    new MultiUIInit().initUI();
                } catch (java.io.IOException ex) {
                    throw new AssertionError(ex);
                }
            }
        });
    }

    @Test
    public void okStoresTheSandboxDirectoryOfTheGeneralTab() throws Exception {
        final File sandbox = Files.createTempDirectory("sandbox").toFile();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                GeneralSettingsDialog dialog = new GeneralSettingsDialog(null);
                // The code expects the general panel as the first entry of the tabs list; the cast
                // fails if another tab is first.
                SettingsDialogGeneralPanel general = (SettingsDialogGeneralPanel) ((java.util.List<?>) field(SettingsDialog.class, dialog, "tabs")).get(0);
                ((JTextField) field(SettingsDialogGeneralPanel.class, general, "sandboxDirField")).setText(sandbox.getPath());
                dialog.onOk();
            }
        });
        // Polls up to 100 times at 100 ms, about 10 s in all, because the stored directory may
        // change only after onOk has returned. The assertEquals then reports the last value seen.
        for (int i = 0; i < 100 && !sandbox.equals(SandboxManager.getInstance().getDefaultSandboxDirectory()); i++) {
            Thread.sleep(100);
        }
        assertEquals(sandbox, SandboxManager.getInstance().getDefaultSandboxDirectory());
    }

    @Test
    public void theViewTabsDebugMenusSettingTurnsTheDebugMenuOn() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                GeneralSettingsDialog dialog = new GeneralSettingsDialog(null);
                JCheckBox debugMenus = null;
                // All tabs are scanned, and when more than one is a ViewSettingsTab, the box from
                // the last one is kept.
                for (Object tab : (java.util.List<?>) field(SettingsDialog.class, dialog, "tabs")) {
                    // The title is fetched from the localization, so the lookup matches the
                    // panel's border text in whatever language is active.
                    if (tab instanceof ViewSettingsTab)
                        debugMenus = checkBoxUnder((ViewSettingsTab) tab, GuiLocalization.getInstance().getString(
                                "com.dratetro.workgroup.gui.dialog.settings.ViewSettingsTab.debugMenus.title"));
                }
                assertNotNull("the view settings tab with its debug menus box", debugMenus);
                // doClick toggles the box, and the check after OK expects it to be on, so the test
                // holds only while the box starts unchecked.
                debugMenus.doClick();
                dialog.onOk();
            }
        });
        // the setting the editor's menus are built from (the Debug menu, and Av import in the popup)
        assertTrue(DefaultMenuFactory.isDebugMenuEnabled());
    }

    /** The check box in the panel of the given title. */
    private static JCheckBox checkBoxUnder(Container container, String title) {
        // Returns the first direct JCheckBox child of the first component whose TitledBorder
        // carries the title. A titled panel without a direct check box is still searched deeper by
        // the recursion below it.
        for (Component c : container.getComponents()) {
            if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder
                    && title.equals(((TitledBorder) ((JComponent) c).getBorder()).getTitle())) {
                for (Component box : ((Container) c).getComponents())
                    if (box instanceof JCheckBox)
                        return (JCheckBox) box;
            }
            if (c instanceof Container) {
                JCheckBox box = checkBoxUnder((Container) c, title);
                if (box != null)
                    return box;
            }
        }
        return null;
    }

    /**
     * getDeclaredField looks only at the given class and not at its superclasses, so tabs must be
     * read with SettingsDialog.class even though the dialog is a GeneralSettingsDialog. Reflection
     * failures become an AssertionError, so the test fails with the cause attached.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
