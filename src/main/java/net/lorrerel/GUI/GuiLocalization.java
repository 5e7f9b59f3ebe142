package net.lorrerel.GUI;

import java.util.Arrays;

import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

/**
 * Localization with messages for everything with-in and
 * around net.lorrerel.GUI.
 */
public class GuiLocalization {

    private GuiLocalization() {
    }

    /**
     * The holder class defers building the combined localization until getInstance is first
     * called; class initialization makes this thread-safe.
     */
    private static class LocalizationHolder {

        /**
         * Lazy-initialized instances, initialized by class loader.
         */
        private static final Localization instance = Localizations.combine(Arrays.asList(
                Localizations.fromResource("net/lorrerel/GUI/gui"),
                JXDKLocalization.getInstance()));
    }

    /**
     * Returns the instance of the localization messages for net.lorrerel.GUI.
     *
     * @return localization
     */
    public static Localization getInstance() {
        return LocalizationHolder.instance;
    }
}
