/*
 * Gives lazy, thread-safe access to the console's localization resource through the holder-class
 * idiom.
 */
package net.lorrerel.console;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

public class ConsoleLocalization
{
    private ConsoleLocalization()
    {
    }


    /**
     * Loaded by JVM class initialization on the first getInstance call.
     */
    private static class LocalizationHolder
    {
        private static final Localization instance = Localizations.fromResource("net/lorrerel/console/console");
    }


    public static Localization getInstance()
    {
        return LocalizationHolder.instance;
    }
}
