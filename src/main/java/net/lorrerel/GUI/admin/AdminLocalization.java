package net.lorrerel.GUI.admin;

import java.util.Arrays;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

/**
 * Administrative client localization class. Provides <code>Localization</code>
 * from package specific resource files combined with the general GUI localization.
 */
public class AdminLocalization {

    /** Empty ctor. */
    private AdminLocalization() {
        // empty
    }

    /**
     * Localization holder which produces localization.
     */
    private static class LocalizationHolder {

        private static final Localization instance = Localizations.combine(Arrays.asList(
            Localizations.fromResource("net/lorrerel/GUI/admin/admin"), // package specific
            GuiLocalization.getInstance()
        ));
    }

    /**
     * Returns admin client localization.
     *
     * @return admin client localization.
     */
    public static Localization getInstance() {
        return LocalizationHolder.instance;
    }
}
