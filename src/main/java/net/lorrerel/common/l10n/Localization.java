package net.lorrerel.common.l10n;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Localized texts by key. A key that is not there throws MissingResourceException.
 */
public interface Localization {
    /** The text of the key for the default locale. */
    String getString(String key) throws MissingResourceException;

    /** The text of the key for the given locale. */
    String getString(Locale locale, String key) throws MissingResourceException;

    /** The text of the key for the default locale, formatted by MessageFormat with the arguments. */
    String formatMessage(String key, Object... arguments) throws MissingResourceException;
}
