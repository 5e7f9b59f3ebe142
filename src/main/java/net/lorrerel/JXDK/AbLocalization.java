package net.lorrerel.JXDK;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

/**
 * Holder for the shared localization instance loaded from the "ab" resource bundle.  Do not instantiate,
 * this class does not support any meaningful instance methods
 */
public class AbLocalization {
    private AbLocalization() {
    }

    /**
     * Initialization-on-demand holder: the bundle is loaded on the first getInstance call, and
     * class initialization makes that load happen once even under concurrent access.
     */
    private static class LocalizationHolder {
        private static final Localization instance
                = Localizations.fromResource("net/lorrerel/JXDK/ab");
    }

    /**
     * Get the shared localization instance
     * @return the shared localization instance
     */
    public static Localization getInstance() {
        return LocalizationHolder.instance;
    }
}
