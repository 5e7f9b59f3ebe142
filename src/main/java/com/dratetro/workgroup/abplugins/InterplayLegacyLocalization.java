package com.dratetro.workgroup.abplugins;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

/**
 * The texts of the asset commands that the connection layer reports (errors and options).
 */
public class InterplayLegacyLocalization {
    private InterplayLegacyLocalization() {
    }

    /**
     * The holder loads the resource on the first getInstance call; the JVM makes class
     * initialisation thread safe.
     */
    private static class LocalizationHolder {
        private static final Localization instance
                = Localizations.fromResource("com/dratetro/workgroup/abplugins/interplaylegacy");
    }

    public static Localization getInstance() {
        return LocalizationHolder.instance;
    }
}
