/*
 * A ViewPreset is written through a SettingsStrategy as XML and read back with a second strategy
 * that shares the same prefix, so the data can only travel through the settings. Settings are kept
 * in memory by naming MemorySettingsProvider in a system property before any test runs. Absent
 * keys read as null, and truncated XML must raise IncompatibleFormatException. Separately,
 * hidden-dialog flags are checked per action command.
 */
package net.lorrerel.GUI.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableProfile;
import net.lorrerel.GUI.groupabletable.GroupableTableProfile;
import net.lorrerel.GUI.switchpane.SwitchPaneState;
import net.lorrerel.GUI.switchpane.ThumbnailDimension;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.common.Settings;
import net.lorrerel.common.spi.SettingsProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A view preset of a switch pane is stored in the settings as XML (as SwitchPanePersistHandler
 * does) and read back; unreadable settings are reported, not guessed.
 */
public class ViewPresetPersistenceTest {

    /** Keeps the settings of the test in memory instead of the user's settings file. */
    public static final class MemorySettingsProvider extends SettingsProvider {
        /**
         * The values live only as long as the JVM. Each test writes under its own key prefix, so
         * the tests do not see each other's entries.
         */
        private final Map<Object, Object> values = new HashMap<Object, Object>();

        public Object get(Object key) {
            return values.get(key);
        }

        public void put(Object key, Object value) {
            values.put(key, value);
        }

        public void remove(Object key) {
            values.remove(key);
        }
    }

    @BeforeClass
    public static void useMemorySettings() {
        // The property is set in @BeforeClass so that it is in place before any test of this class
        // reaches the settings.
        System.setProperty("net.lorrerel.common.spi.SettingsProvider", MemorySettingsProvider.class.getName());
    }

    /**
     * The preset has three columns, is grouped by type and sorted by size, has a width of 120 for
     * name, and is shown as a large thumbnail view at 256.
     */
    private static ViewPreset createPreset() {
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put(DefaultGroupableTableProfile.KEY_IDENTIFIERS, Arrays.<Object>asList("name", "size", "type"));
        profile.put(DefaultGroupableTableProfile.KEY_GROUPED_COLUMNS, Arrays.<Object>asList("type"));
        profile.put(DefaultGroupableTableProfile.KEY_SORTED_COLUMNS, Arrays.<Object>asList("size"));
        Map<Object, Boolean> orders = new HashMap<Object, Boolean>();
        orders.put("size", Boolean.TRUE);
        profile.put(DefaultGroupableTableProfile.KEY_SORT_ORDERS, orders);
        Map<Object, Integer> widths = new HashMap<Object, Integer>();
        widths.put("name", 120);
        profile.put(DefaultGroupableTableProfile.KEY_COLUMN_WIDTH, widths);
        SwitchPaneState state = new SwitchPaneState();
        state.setViewType(ViewType.THUMBNAIL_VIEW);
        state.setThumbnailDimension(new ThumbnailDimension(ThumbnailDimension.Size.large, 256, 1.0));
        return new ViewPreset("My preset", DefaultGroupableTableProfile.createFrom(profile), state);
    }

    @Test
    public void viewPresetSurvivesTheSettings() throws Exception {
        // The strategy stores under the prefix followed by "viewPreset". A new strategy with the
        // same prefix reads it back, so nothing is carried by the strategy object itself.
        PersistStrategy strategy = new SettingsStrategy("net.lorrerel.test.switchPane.");
        ViewPreset preset = createPreset();
        strategy.toXml("viewPreset", ViewPreset.asMap(preset));

        ViewPreset restored = ViewPreset.createFrom((Map<?, ?>) new SettingsStrategy("net.lorrerel.test.switchPane.")
                .fromXml("viewPreset"));

        assertEquals("My preset", restored.getName());
        // Whole-preset equality is checked first, and the field checks below then name which part
        // differs when it fails.
        assertEquals(preset, restored);
        GroupableTableProfile profile = restored.getGroupableTableProfile();
        assertEquals(Arrays.<Object>asList("name", "size", "type"), profile.getColumnIdentifiers());
        assertEquals(Arrays.<Object>asList("type"), profile.getGroupedColumns());
        assertEquals(Arrays.<Object>asList("size"), profile.getSortedColumns());
        assertTrue(profile.getSortOrder("size"));
        assertEquals(120, profile.getColumnWidth("name"));
        assertEquals(ViewType.THUMBNAIL_VIEW, restored.getSwitchPaneState().getViewType());
        ThumbnailDimension dimension = restored.getSwitchPaneState().getThumbnailDimension();
        assertEquals(256, dimension.getWidth());
        assertEquals(ThumbnailDimension.Size.large, dimension.getSize());

        // Changing only the restored state's view type must break equality, which shows that
        // equals also compares the switch pane state.
        restored.getSwitchPaneState().setViewType(ViewType.CARD_VIEW);
        assertFalse("a changed view type is another arrangement", preset.equals(restored));
    }

    @Test
    public void missingAndUnreadableSettings() {
        PersistStrategy strategy = new SettingsStrategy("net.lorrerel.test.broken.");
        try {
            // A key that was never stored reads as null, and createFrom(null) gives null, without
            // either one raising a format error.
            assertNull(strategy.fromXml("nothing"));
            assertNull(ViewPreset.createFrom(null));
        }
        catch (IncompatibleFormatException ex) {
            fail("absent settings are no format error");
        }
        // The key is the prefix followed by "viewPreset", so the strategy reads this cut-off XML
        // string and must reject it.
        Settings.getInstance().set("net.lorrerel.test.broken.viewPreset", "<map><entry><string>");
        try {
            strategy.fromXml("viewPreset");
            fail("broken XML must be reported");
        }
        catch (IncompatibleFormatException expected) {
        }
    }

    @Test
    public void hiddenDialogsAreRememberedPerCommandUntilReset() {
        // Both events share the same source and differ only in their action command, which is what
        // the hidden flag is stored by.
        ActionEvent checkIn = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CheckIn");
        ActionEvent print = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Print");
        assertFalse(HiddenDialogUtilities.isDialogHidden(checkIn));
        HiddenDialogUtilities.setDialogHidden(checkIn, true);
        HiddenDialogUtilities.setDialogHidden(print, true);
        // Clearing Print does not touch CheckIn's flag, and resetAllHiddenDialogs then clears
        // CheckIn as well.
        HiddenDialogUtilities.setDialogHidden(print, false);
        assertTrue(HiddenDialogUtilities.isDialogHidden(checkIn));
        assertFalse(HiddenDialogUtilities.isDialogHidden(print));
        HiddenDialogUtilities.resetAllHiddenDialogs();
        assertFalse(HiddenDialogUtilities.isDialogHidden(checkIn));
    }
}
