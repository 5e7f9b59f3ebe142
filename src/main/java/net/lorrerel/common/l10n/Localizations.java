package net.lorrerel.common.l10n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Creates localizations from resource bundles and combines them.
 */
public final class Localizations {
    private Localizations() {
    }

    /**
     * A localization backed by the resource bundle at the given class-path name, e.g.
     * "net/lorrerel/core" for net/lorrerel/core.properties, loaded by this class's loader.
     */
    public static Localization fromResource(String name) {
        return fromResource(name, Localizations.class.getClassLoader());
    }

    /** A localization backed by the resource bundle at the given class-path name, loaded by the loader. */
    public static Localization fromResource(String name, ClassLoader loader) {
        // ResourceBundle wants a dotted base name, so "net/lorrerel/core" becomes
        // "net.lorrerel.core"; the ".properties" suffix must not be given.
        return new BundleLocalization(name.replace('/', '.'), loader);
    }

    /** A localization that asks each of the given ones in turn and gives the first text found. */
    public static Localization combine(List<Localization> localizations) {
        // The list is copied, so later changes to the caller's list do not change which
        // localizations are asked or in what order.
        return new CombinedLocalization(new ArrayList<Localization>(localizations));
    }

    /** A localization without any key. */
    public static Localization empty() {
        return new CombinedLocalization(Collections.<Localization>emptyList());
    }

    /** The text of the key split at its commas into a list of texts, e.g. "Mon, Tue" gives {"Mon", "Tue"}. */
    public static String[] getStrings(Localization localization, String key) {
        // String.split drops trailing empty strings, so "Mon, Tue," gives two texts, while an
        // empty entry in the middle stays as "".
        String[] strings = localization.getString(key).split(",");
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].trim();
        }
        return strings;
    }

    private abstract static class AbstractLocalization implements Localization {
        public String getString(String key) {
            return getString(Locale.getDefault(), key);
        }

        public String formatMessage(String key, Object... arguments) {
            String pattern = getString(key);
            // With a null argument array the pattern still goes through MessageFormat, so quotes
            // are resolved the same way as with arguments.
            return arguments == null ? MessageFormat.format(pattern, new Object[0]) : new MessageFormat(pattern, Locale.getDefault()).format(arguments);
        }
    }

    private static class BundleLocalization extends AbstractLocalization {
        private final String bundleName;
        private final ClassLoader loader;

        BundleLocalization(String bundleName, ClassLoader loader) {
            this.bundleName = bundleName;
            this.loader = loader;
        }

        public String getString(Locale locale, String key) {
            // A missing bundle also throws MissingResourceException, which CombinedLocalization
            // treats like a missing key.
            return ResourceBundle.getBundle(bundleName, locale, loader).getString(key);
        }

        public String toString() {
            return "Localization[" + bundleName + "]";
        }
    }

    private static class CombinedLocalization extends AbstractLocalization {
        private final List<Localization> localizations;

        CombinedLocalization(List<Localization> localizations) {
            this.localizations = localizations;
        }

        public String getString(Locale locale, String key) {
            for (Localization localization : localizations) {
                try {
                    // The first localization holding the key wins, so earlier ones override later
                    // ones.
                    return localization.getString(locale, key);
                } catch (MissingResourceException e) {
                    // try the next one
                }
            }
            // Also reached when the list is empty, which is how empty() has no key.
            throw new MissingResourceException("Can't find resource for key " + key, getClass().getName(), key);
        }

        public String toString() {
            return "Localization" + localizations;
        }
    }
}
